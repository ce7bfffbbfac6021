/*
 * Holds fixed int arrays of attribute identifiers grouped by name. Each array's order fixes the
 * index at which each id appears, and buttonAttrs shares its first id with viewAttrs.
 */
package styleable;

public abstract class StyleableAttrs {
    public static final int[] viewAttrs = {16843173, 16843551, 16844359, 2130968627, 2130969340};
    public static final int[] ratingAttrs = {2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236};
    public static final int[] toolbarAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969228, 2130969237, 2130969238,
            2130969239, 2130970031};
    public static final int[] textAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051};
    public static final int[] buttonAttrs = {16843173, 16844052};
}
