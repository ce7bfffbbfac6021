/*
 * Holds an empty attribute-id array and an array of fifteen consecutive resource ids in ascending
 * order.
 */
package ui.scroll;

public abstract class ThemeAttrs
{
  public static final int[] emptyAttrs = {};
  public static final int[] attrIds = new int[] { 2130969757,
      2130969758, 2130969759, 2130969760, 2130969761,
      2130969762, 2130969763, 2130969764, 2130969765,
      2130969766, 2130969767, 2130969768,
      2130969769, 2130969770, 2130969771 };
}
