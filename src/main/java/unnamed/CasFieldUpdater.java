/*
 * Each compare method locks the future object, compares one of its fields by reference against
 * expect and writes only on a match, returning whether it wrote; f always writes l.b. The setters
 * u and v assign waiter fields without taking any lock.
 */
package unnamed;

// Compare-and-set operations guarded by the owner's monitor.
public final class CasFieldUpdater extends ke {
   @Override
   public final boolean f(p future, l expect) {
      l tombstone = l.b;
      synchronized (future) {
         if (future.f != expect) {
            return false;
         }

         future.f = tombstone;
      }

      return true;
   }

   @Override
   public final boolean g(p future, Object expect, Object update) {
      synchronized (future) {
         if (future.e != expect) {
            return false;
         }

         future.e = update;
      }

      return true;
   }

   @Override
   public final boolean h(p future, o expect, o update) {
      synchronized (future) {
         if (future.g != expect) {
            return false;
         }

         future.g = update;
      }

      return true;
   }

   @Override
   public final void u(o waiter, o update) {
      waiter.b = update;
   }

   @Override
   public final void v(o waiter, Thread update) {
      waiter.a = update;
   }
}
