package unnamed;

import java.util.function.Function;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * Stand-in for the data store behind DispatchAdapter's kind 1: l is its in-memory cache, and d
 * reads the data again into it. The reader gets the continuation and may answer
 * COROUTINE_SUSPENDED, which d passes on with the cache left as it was.
 */
public final class c7 {
   public final Cache l = new Cache();
   private final Function<Continuation, Object> reader;

   public c7(Function<Continuation, Object> reader) {
      this.reader = reader;
   }

   public static Object d(c7 store, boolean requireLock, Continuation continuation) {
      if (!requireLock) {
         return store.read(continuation);
      }

      synchronized (store) {
         return store.read(continuation);
      }
   }

   private Object read(Continuation continuation) {
      Object data = reader.apply(continuation);
      if (data == CoroutineSingletons.COROUTINE_SUSPENDED) {
         return data;
      }

      l.state = data;
      return Unit.INSTANCE;
   }

   /** The cache; y() is the current state, a w9 once the store is final. */
   public static final class Cache {
      public volatile Object state;

      public Object y() {
         return state;
      }
   }
}
