package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for the Kotlin standard library's mapOf: pairs into a Map that keeps their order.
public final class mh {
   public static Map P(si... pairs) {
      Map<String, Object> map = new LinkedHashMap<>();
      for (si pair : pairs) {
         map.put(pair.first, pair.second);
      }

      return map;
   }
}
