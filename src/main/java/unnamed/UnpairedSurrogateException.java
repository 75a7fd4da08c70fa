/*
 * Invalid-argument error reporting a lone UTF-16 surrogate's index and the total size.
 */
package unnamed;

public final class UnpairedSurrogateException extends IllegalArgumentException {
   public UnpairedSurrogateException(int index, int size) {
      super("Unpaired surrogate at index " + index + " of " + size);
   }
}
