package unnamed;

import java.util.Arrays;
import java.util.List;

// Stand-in for the Kotlin standard library's asList of an array.
public final class r3 {
   public static List A(Object[] items) {
      return Arrays.asList(items);
   }
}
