/*
 * Copies the half-open range startIndex to endIndex of source into other, starting at
 * resultOffset.
 */
package unnamed;

public abstract class ArrayUtils extends sv {
   public static final void copyRange(Object[] source, Object[] other, int resultOffset, int startIndex, int endIndex) {
      System.arraycopy(source, startIndex, other, resultOffset, endIndex - startIndex);
   }
}
