package unnamed;

/** The compare-and-set operations of a future's fields, which CasFieldUpdater implements. */
public abstract class ke {
   public abstract boolean f(p future, l expect);

   public abstract boolean g(p future, Object expect, Object update);

   public abstract boolean h(p future, o expect, o update);

   public abstract void u(o waiter, o update);

   public abstract void v(o waiter, Thread update);
}
