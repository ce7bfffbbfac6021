/*
 * Holds one shared zero-length attribute-id array.
 */
package res.attrs;

public abstract class ResourceAttrs {
  public static final int[] emptyAttrs = {};
}
