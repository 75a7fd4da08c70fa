package unnamed;

// Stand-in for the Kotlin standard library's Continuation of a suspended call.
public interface t4 {
}
