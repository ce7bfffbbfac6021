/*
 * Holds two shared int arrays: a two-entry attribute id list and an empty one.
 */
package app.dialog;

public abstract class StyleIds
{
    public static final int[] attributeIds =
    {
        2130969283,
        2130969290
    };

    public static final int[] noIds = new int[0];
}
