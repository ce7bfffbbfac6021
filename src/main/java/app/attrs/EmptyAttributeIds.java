/*
 * Holds a single shared empty attribute-id array.
 */
package app.attrs;

public abstract class EmptyAttributeIds {
  public static final int[] noAttrs = {};
}
