package unnamed;

// Stand-in for the Flutter engine's standard method codec; calls pass as objects, nothing is encoded.
public final class iq {
   public static final iq e = new iq();
}
