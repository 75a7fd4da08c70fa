package unnamed;

// Stand-in for the Kotlin standard library's superclass of its array helpers.
public abstract class sv {
}
