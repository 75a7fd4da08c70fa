package unnamed;

import java.util.Collections;
import java.util.Set;

// Stand-in for the Kotlin standard library's empty Set.
public final class i8 {
   public static final Set e = Collections.emptySet();
}
