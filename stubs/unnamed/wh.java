package unnamed;

// Stand-in for the Flutter engine's result of a method call: success, error or not implemented.
public interface wh {
   void d(Object value);

   void a(String code, String message, Object details);

   void b();
}
