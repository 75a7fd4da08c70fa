package unnamed;

// Stand-in for the Flutter engine's plugin interface: the engine attaches and detaches the plugin.
public interface kb {
   void q(w0 binding);

   void m(w0 binding);
}
