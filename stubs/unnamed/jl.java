package unnamed;

// Stand-in for the Kotlin standard library's ObjectRef: a holder of one value.
public final class jl {
   public Object e;
}
