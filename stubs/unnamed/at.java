package unnamed;

// Stand-in for the Kotlin standard library's Unit.
public final class at {
   public static final at a = new at();
}
