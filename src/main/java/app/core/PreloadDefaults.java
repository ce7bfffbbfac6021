/*
 * Constant pool shared by the classes that implement it, such as CurrencyPreloader: string arrays,
 * a default float size, a JSON content type, log tags, key prefixes computed by static helper
 * methods, names of private files and folders, and a list of country codes. Every field is
 * implicitly public static final and is initialized once, in declaration order, when the interface
 * is first initialized.
 */
package app.core;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.entity.ContentType;

import java.util.Collections;
import java.util.List;

public interface PreloadDefaults {
  /**
   * The arrays are final references, but any code that can reach them can still reassign their
   * elements.
   */
  String[] sectionNames = new String[] { "", "", "", "" };
  /**
   * Parsed from text once; defaultWidth and defaultHeight below unbox this same Float, so both
   * always hold the same value.
   */
  Float defaultFloat = Float.valueOf ("6.2");
  float defaultWidth = defaultFloat;
  float defaultHeight = defaultFloat;
  String[] fallbackNames = new String[] { "", "", "" };
  /**
   * Collections.singletonList gives a fixed list of exactly one element that throws
   * UnsupportedOperationException on add or remove.
   */
  List emptyList = Collections.singletonList ("");
  String[] placeholderUrls = new String[] { "","","","","","" };
  /**
   * TAG and LOG_TAG copy this value, so it has to be declared above them.
   */
  String keyPrefixD = initKeyPrefixD ();
  // the log tag, read under these names as well
  String TAG = keyPrefixD;
  String LOG_TAG = keyPrefixD;
  String keyPrefixE = initKeyPrefixE ();
  String keyPrefixF = initKeyPrefixF ();
  String[] sampleUrls = new String[] { "","","","","","","","","","" };
  /**
   * Shared reference to the HTTP client library's predefined JSON ContentType constant.
   */
  ContentType jsonContentType = ContentType.APPLICATION_JSON;
  String keyPrefixJ = initKeyPrefixJ ();
  String keyPrefixK = initKeyPrefixK ();
  String keyPrefixL = initKeyPrefixL ();
  String keyPrefixM = initKeyPrefixM ();
  String keyPrefixN = initKeyPrefixN ();
  String keyPrefixO = initKeyPrefixO ();
  String keyPrefixP = initKeyPrefixP ();
  String keyPrefixQ = initKeyPrefixQ ();
  String keyPrefixR = initKeyPrefixR ();
  String keyPrefixT = initKeyPrefixT ();
  String keyPrefixU = initKeyPrefixU ();
  String keyPrefixV = initKeyPrefixV ();
  String keyPrefixW = initKeyPrefixW ();
  String keyPrefixX = initKeyPrefixX ();
  String keyPrefixY = initKeyPrefixY ();
  String keyPrefixZ = initKeyPrefixZ ();
  // names of the app's private files and folders
  String appConfigurationFile = "appConfiguration";
  String chatMessagesFile = "chatMessages";
  String marketsFileKey = "markets";
  String storesFile = "stores";
  String usersFile = "users";
  String ndFileKey = "notificationOverview";
  String legacyPhotosFile = "photos";
  String photoDirName = "photos";
  String cacheDirName = "cache";
  String tempDirName = "temp";
  // countries whose users get imperial units by default
  String[] imperialUnitCountries = new String[] { "US", "LR", "MM" };

  /**
   * Each initKeyPrefix helper returns a constant string for the field with the matching letter; as
   * static interface methods they run without an instance.
   */
  static String initKeyPrefixD () {
    return "";
  }

  static String initKeyPrefixE () {
    return "";
  }

  static String initKeyPrefixF () {
    return "";
  }

  static String initKeyPrefixJ () {
    return "";
  }

  static String initKeyPrefixK () {
    return "";
  }

  static String initKeyPrefixL () {
    return "";
  }

  static String initKeyPrefixM () {
    return "";
  }

  static String initKeyPrefixN () {
    return "";
  }

  static String initKeyPrefixO () {
    return "";
  }

  static String initKeyPrefixP () {
    return "";
  }

  static String initKeyPrefixQ () {
    return "";
  }

  static String initKeyPrefixR () {
    return "";
  }

  static String initKeyPrefixT () {
    return "";
  }

  static String initKeyPrefixU () {
    return "";
  }

  static String initKeyPrefixV () {
    return "";
  }

  static String initKeyPrefixW () {
    return "";
  }

  static String initKeyPrefixX () {
    return "";
  }

  static String initKeyPrefixY () {
    return "";
  }

  static String initKeyPrefixZ () {
    return "";
  }
}
