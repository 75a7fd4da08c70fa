package unnamed;

import java.util.Map;

/**
 * Stand-in for two Flutter engine classes. As the plugin binding, f is the Context and g the
 * messenger; as a method call, f is the method name and g the arguments (a Map or null).
 */
public final class w0 {
   public final Object f;
   public final Object g;

   public w0(Object f, Object g) {
      this.f = f;
      this.g = g;
   }

   public Object y(String key) {
      return g == null ? null : ((Map<?, ?>)g).get(key);
   }
}
