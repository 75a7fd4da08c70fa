package unnamed;

// Stand-in for a future's listener node; b is the tombstone that marks the list as done.
public final class l {
   public static final l b = new l();
}
