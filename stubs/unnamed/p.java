package unnamed;

// Stand-in for a resolvable future's fields: e its value, f its listeners, g its waiters.
public class p {
   public volatile Object e;
   public volatile l f;
   public volatile o g;
}
