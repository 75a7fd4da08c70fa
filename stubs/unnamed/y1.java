package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's binary messenger: one handler per channel name. The host's side
 * sends a call to a channel and gets the handler's answer, or not implemented where none is set.
 */
public final class y1 {
   private final Map<String, xh> handlers = new HashMap<>();

   void setHandler(String channel, xh handler) {
      if (handler == null) {
         handlers.remove(channel);
      } else {
         handlers.put(channel, handler);
      }
   }

   public void send(String channel, String method, Object arguments, wh result) {
      xh handler = handlers.get(channel);
      if (handler == null) {
         result.b();
      } else {
         handler.j(new w0(method, arguments), result);
      }
   }
}
