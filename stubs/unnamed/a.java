package unnamed;

import java.util.concurrent.CancellationException;

// Stand-in for kotlinx.coroutines' AbortFlowException: thrown to stop a flow, naming its owner.
public final class a extends CancellationException {
   public final Object owner;

   public a(Object owner) {
      super("flow collection aborted");
      this.owner = owner;
   }
}
