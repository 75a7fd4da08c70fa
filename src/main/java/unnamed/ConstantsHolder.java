/*
 * Exposes lu.a to implementing classes as the constant defaults.
 */
package unnamed;

public interface ConstantsHolder {
   lu defaults = lu.a;
}
