package unnamed;

// Stand-in for the Kotlin standard library's Pair.
public final class si {
   public final String first;
   public final Object second;

   public si(String first, Object second) {
      this.first = first;
      this.second = second;
   }
}
