package unnamed;

// Stand-in for the Flutter engine's method-call handler of a channel.
public interface xh {
   void j(w0 call, wh result);
}
