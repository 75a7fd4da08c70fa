package unnamed;

import java.util.Collections;
import java.util.List;

// Stand-in for the Kotlin standard library's empty List.
public final class g8 {
   public static final List e = Collections.emptyList();
}
