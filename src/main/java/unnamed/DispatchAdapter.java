/*
 * Flow collector whose emit depends on kind: 0 passes each value to the l4 target's accept, 1
 * calls c7.d on the c7 target unless state.l.y() is a w9, and any other kind stores the value and
 * ends collection. Kinds 0 and 1 return Unit unless suspension is reported.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.AbortFlowException;

public final class DispatchAdapter implements FlowCollector {
   public final int kind;
   public final Object target;

   public DispatchAdapter(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object emit(Object value, Continuation continuation) {
      int kind = this.kind;
      Object unit = Unit.INSTANCE;
      Object target = this.target;
      switch (kind) {
         case 0:
            ((l4)target).accept(value);
            return unit;
         case 1: {
            c7 state = (c7)target;
            if (!(state.l.y() instanceof w9)) {
               Object outcome = c7.d(state, true, continuation);
               // Only the suspension marker is passed back, so the caller suspends; any other
               // outcome from c7.d is replaced by Unit.
               if (outcome == CoroutineSingletons.COROUTINE_SUSPENDED) {
                  unit = outcome;
               }
            }

            return unit;
         }
         default:
            // Store the value, then abort the collection.
            ((Ref.ObjectRef)target).element = value;
            throw new AbortFlowException(this);
      }
   }
}
