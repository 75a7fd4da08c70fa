package unnamed;

// Stand-in for a library constant whose shared instance is a.
public final class lu {
   public static final lu a = new lu();
}
