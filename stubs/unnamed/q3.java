package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// Stand-in for the Kotlin standard library's toList (E) and toMutableSet (F) of an Iterable.
public final class q3 {
   public static List E(Iterable items) {
      List copy = new ArrayList<>();
      items.forEach(copy::add);
      return copy;
   }

   public static Set F(Iterable items) {
      Set copy = new LinkedHashSet<>();
      items.forEach(copy::add);
      return copy;
   }
}
