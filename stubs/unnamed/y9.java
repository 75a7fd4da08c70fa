package unnamed;

// Stand-in for kotlinx.coroutines' FlowCollector: emits one value.
public interface y9 {
   Object i(Object value, t4 continuation);
}
