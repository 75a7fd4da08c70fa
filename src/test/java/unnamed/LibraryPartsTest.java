/*
 * Checks library pieces one at a time through their observable effects. These are
 * DispatchAdapter.emit for each dispatch kind, CasFieldUpdater's swaps on the fields of p and o,
 * ArrayUtils.copyRange, the message of UnpairedSurrogateException and ConstantsHolder.defaults.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.flow.internal.AbortFlowException;

public class LibraryPartsTest {
   /**
    * The continuation has an empty context and ignores resumption, so only the value emit returns
    * directly is checked.
    */
   private final Continuation<Unit> continuation = new Continuation<>() {
      @Override
      public CoroutineContext getContext() {
         return EmptyCoroutineContext.INSTANCE;
      }

      @Override
      public void resumeWith(Object result) {
      }
   };

   @Test
   public void dispatchKindZeroHandsTheValueToTheConsumer() {
      List<Object> received = new ArrayList<>();
      // Kind 0 passes the value to the consumer once and returns Unit at once.
      assertSame(Unit.INSTANCE, new DispatchAdapter(0, (l4)received::add).emit("v", continuation));
      assertEquals(List.of("v"), received);
   }

   @Test
   public void dispatchKindOneRereadsTheStoreUnlessItsCacheIsFinal() {
      List<Continuation> reads = new ArrayList<>();
      // The reader records each continuation it receives, which counts how many times the store is
      // re-read.
      c7 store = new c7(cont -> {
         reads.add(cont);
         return "data";
      });
      assertSame(Unit.INSTANCE, new DispatchAdapter(1, store).emit("v", continuation));
      assertEquals(List.of(continuation), reads);
      assertEquals("data", store.l.y());

      // Once the cache state is replaced by a w9, a second emit returns Unit without calling the
      // reader, so reads stays at one.
      store.l.state = new w9();
      assertSame(Unit.INSTANCE, new DispatchAdapter(1, store).emit("v", continuation));
      assertEquals(1, reads.size());

      // A reader answering COROUTINE_SUSPENDED makes emit return that marker unchanged.
      c7 suspending = new c7(cont -> CoroutineSingletons.COROUTINE_SUSPENDED);
      assertSame(CoroutineSingletons.COROUTINE_SUSPENDED, new DispatchAdapter(1, suspending).emit("v", continuation));
   }

   @Test
   public void dispatchOtherKindsStoreTheValueAndAbort() {
      Ref.ObjectRef<Object> holder = new Ref.ObjectRef<>();
      DispatchAdapter adapter = new DispatchAdapter(2, holder);
      // Any other kind stores the value in holder.element and then throws AbortFlowException, with
      // the adapter as its owner.
      AbortFlowException abort = assertThrows(AbortFlowException.class, () -> adapter.emit("v", continuation));
      assertSame(adapter, abort.owner);
      assertEquals("v", holder.element);
   }

   @Test
   public void casSwapsOnlyFromTheExpectedValue() {
      CasFieldUpdater updater = new CasFieldUpdater();
      p future = new p();
      l listener = new l();
      future.f = listener;
      // f swaps only when f holds the expected listener, and on success it sets f to l.b. A fresh
      // l fails even though it has the same type.
      assertFalse(updater.f(future, new l()));
      assertSame(listener, future.f);
      assertTrue(updater.f(future, listener));
      assertSame(l.b, future.f);

      assertFalse(updater.g(future, "stale", "new"));
      // g swaps from a null value; the expected value "stale" fails because e is still null.
      assertTrue(updater.g(future, null, "new"));
      assertEquals("new", future.e);

      o waiter = new o();
      // h fails here because g is null rather than the given waiter.
      assertFalse(updater.h(future, waiter, new o()));
      assertTrue(updater.h(future, null, waiter));
      assertSame(waiter, future.g);

      o next = new o();
      // u and v write a waiter's next and thread fields without any expected value.
      updater.u(waiter, next);
      updater.v(waiter, Thread.currentThread());
      assertSame(next, waiter.b);
      assertSame(Thread.currentThread(), waiter.a);
   }

   @Test
   public void copyRangeCopiesTheEndExclusiveRange() {
      Object[] other = new Object[4];
      // Copies source indices 2 through 4 into other from index 1, giving {null, 2, 3, 4}. Index 0
      // is untouched.
      ArrayUtils.copyRange(new Object[]{0, 1, 2, 3, 4, 5}, other, 1, 2, 5);
      assertArrayEquals(new Object[]{null, 2, 3, 4}, other);
   }

   @Test
   public void unpairedSurrogateMessageAndDefaults() {
      assertEquals("Unpaired surrogate at index 3 of 10", new UnpairedSurrogateException(3, 10).getMessage());
      assertSame(lu.a, ConstantsHolder.defaults);
   }
}
