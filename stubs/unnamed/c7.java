package unnamed;

import java.util.function.Function;

/**
 * Stand-in for the data store behind DispatchAdapter's kind 1: l is its in-memory cache, and d
 * reads the data again into it. The reader gets the continuation and may answer
 * COROUTINE_SUSPENDED, which d passes on with the cache left as it was.
 */
public final class c7 {
   public final Cache l = new Cache();
   private final Function<t4, Object> reader;

   public c7(Function<t4, Object> reader) {
      this.reader = reader;
   }

   public static Object d(c7 store, boolean requireLock, t4 continuation) {
      if (!requireLock) {
         return store.read(continuation);
      }

      synchronized (store) {
         return store.read(continuation);
      }
   }

   private Object read(t4 continuation) {
      Object data = reader.apply(continuation);
      if (data == h5.COROUTINE_SUSPENDED) {
         return data;
      }

      l.state = data;
      return at.a;
   }

   /** The cache; y() is the current state, a w9 once the store is final. */
   public static final class Cache {
      public volatile Object state;

      public Object y() {
         return state;
      }
   }
}
