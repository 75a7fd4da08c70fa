package unnamed;

// Stand-in for the data store's final state: once the cache holds it, nothing is read again.
public final class w9 {
}
