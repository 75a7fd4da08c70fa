package unnamed;

// Stand-in for a consumer of one value, as kotlinx.coroutines hands it on.
public interface l4 {
   void accept(Object value);
}
