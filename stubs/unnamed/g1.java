package unnamed;

// Stand-in for the Flutter engine's method channel: a name on a messenger.
public final class g1 {
   private final y1 messenger;
   private final String name;

   public g1(y1 messenger, String name, iq codec) {
      this.messenger = messenger;
      this.name = name;
   }

   /** Sets the channel's handler; null removes it. */
   public void E(xh handler) {
      messenger.setHandler(name, handler);
   }
}
