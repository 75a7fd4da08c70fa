package unnamed;

// Stand-in for a future's waiter node: a the waiting thread, b the next waiter.
public final class o {
   public volatile Thread a;
   public volatile o b;
}
