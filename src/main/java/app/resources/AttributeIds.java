/*
 * Holds constant int arrays of attribute ids as public static fields of an abstract class, which
 * cannot itself be instantiated. Several fields are empty arrays and the rest hold one to
 * twenty-seven ids. Within each non-empty array the ids are in ascending numeric order, and some
 * ids appear in more than one array: 2130968683 is in groups H and I, 16844159 and 2130969430 are
 * in S and T, 2130969487 is in G and V, and 16842804 is in T and E2.
 */
package app.resources;

/**
 * Attribute id arrays used when reading styled view attributes.
 */
public abstract class AttributeIds {
  public static final int[] noAttrs = {};
  /**
   * When adding ids to any group, keep them in ascending order, as every current array does.
   */
  public static final int[] attrsGroupB = {
      2130969421,
      2130969422,
      2130969423,
    };
  /**
   * The empty arrays match no attributes, so reading with them yields nothing.
   */
  public static final int[] noAttrsC = {};
  public static final int[] noAttrsD = {};
  public static final int[] noAttrsE = {};
  public static final int[] attrsGroupF = {
      2130968859,
      2130968862,
    };
  public static final int[] attrsGroupG = {
      2130968860,
      2130969487,
      2130969720,
    };
  public static final int[] attrsGroupH = {
      2130968683,
      2130968684,
    };
  public static final int[] attrsGroupI = {
      2130968683,
    };
  public static final int[] attrsGroupJ = {
      16843017,
      16843264,
      2130969242,
    };
  public static final int[] attrsGroupK = {
      16843296,
      16843916,
      2130969748,
      2130969749,
      2130969750,
      2130969751,
    };
  public static final int[] noAttrsL = {};
  public static final int[] attrsGroupM = {
      16842766,
      2130968817,
      2130969719,
      2130969755,
    };
  public static final int[] noAttrsN = {};
  public static final int[] noAttrsO = {};
  public static final int[] noAttrsP = {};
  public static final int[] attrsGroupQ = {
      2130968733,
      2130970056,
    };
  public static final int[] attrsGroupR = {
      2130969722,
      2130969730,
    };
  public static final int[] attrsGroupS = {
      16843958,
      16844159,
      2130969430,
    };
  public static final int[] attrsGroupT = {
      16842804,
      16844159,
      2130969430,
    };
  public static final int[] attrsGroupU = {
      2130969450,
      2130969452,
      2130969579,
      2130969839,
      2130969983,
    };
  public static final int[] attrsGroupV = {
      2130969487,
    };
  public static final int[] attrsGroupW = {
      2130968690,
    };
  public static final int[] attrsGroupX = {
      2130968987,
      2130968988,
      2130968989,
      2130968990,
      2130968991,
      2130968993,
      2130968994,
      2130968995,
      2130968996,
      2130968997,
    };
  public static final int[] noAttrsY = {};
  public static final int[] noAttrsZ = {};
  /**
   * Twenty-seven ids form a mostly consecutive run; 2130969880 and 2130969883 are absent, so
   * positions after them are shifted by one and then two.
   */
  public static final int[] attrsGroupLarge = {
      2130969858,
      2130969859,
      2130969860,
      2130969861,
      2130969862,
      2130969863,
      2130969864,
      2130969865,
      2130969866,
      2130969867,
      2130969868,
      2130969869,
      2130969870,
      2130969871,
      2130969872,
      2130969873,
      2130969874,
      2130969875,
      2130969876,
      2130969877,
      2130969878,
      2130969879,
      2130969881,
      2130969882,
      2130969884,
      2130969885,
      2130969886,
    };
  public static final int[] noAttrsB2 = {};
  public static final int[] attrsGroupC2 = {
      2130969941,
    };
  public static final int[] noAttrsD2 = {};
  public static final int[] attrsGroupE2 = {
      16842804,
      2130969139,
      2130969140,
    };
}
