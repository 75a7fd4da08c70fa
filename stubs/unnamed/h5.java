package unnamed;

// Stand-in for the Kotlin standard library's coroutine markers; COROUTINE_SUSPENDED says a call suspended.
public enum h5 {
   COROUTINE_SUSPENDED
}
