package app.sync;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AndroidRuntimeException;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.FragmentActivity;

import app.account2.SyncSession;
import app.dialog.AlertDialogBuilder;
import com.scottyab.rootbeer.Const;
import app.core.CurrencyListItem;
import app.core.PreloadDefaults;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import app.auth.DialogClickListener;
import app.log.AppResourceHolder;
import com.google.android.gms.common.GoogleApiAvailability;
import com.scottyab.rootbeer.util.QLog;
import app.visibility.VisibilityToggle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.maps.model.LatLng;
import com.scottyab.rootbeer.RootBeer;
import com.scottyab.rootbeer.RootBeerNative;

import de.quasania.quasania.MenuActivity;
import de.quasania.quasania.R;
import de.quasania.quasania.commercial.Ad;
import de.quasania.quasania.shared.BasicAppConfiguration;
import de.quasania.quasania.shared.Photo;
import de.quasania.quasania.syncservice.SyncIntentService;
import de.quasania.quasania.syncservice.SyncServiceStarter;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.spec.SecretKeySpec;

public final class AppUtils implements PreloadDefaults {

    /**
     * Application context taken from the login session when the singleton is built; every instance
     * method that reads resources, formats dates or queries system services works through it.
     */
    public final Context context;

    /**
     * Fixed yyyyMMdd pattern without an explicit locale; daysBetween parses both of its arguments
     * with this one shared object.
     */
    public final SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Filled by getInstance on first use and shared by all callers; static helpers that need
     * instance state, such as localizeDecimal and createPaddedLayout, also reach it through
     * getInstance.
     */
    public static AppUtils instance;

    /**
     * Null until isRooted runs once; afterwards it holds that result so the root probes run only
     * once per instance.
     */
    public Boolean rootedCache = null;
    /**
     * Records which ordering orderedUnitNames was built for, so getUnitLabels rebuilds the map
     * when a caller asks for the other ordering.
     */
    public boolean imperialUnitsCached = false;
    /**
     * Weak references let a finished activity be collected; getActivity and getMenuActivity then
     * return null.
     */
    public WeakReference activityRef = null;
    public WeakReference menuActivityRef = null;
    /**
     * These formatters are created on first use by formatDate, formatDateOnly and formatUpdateTime
     * and reused afterwards; a pattern chosen with the month-first answer of that moment stays in
     * place until the field is set back to null.
     */
    public SimpleDateFormat shortDateFormat;
    public SimpleDateFormat fullDateFormat;
    public SimpleDateFormat dateTimeFormat;
    public SimpleDateFormat updateTimeFormat;
    public SimpleDateFormat dateOnlyFormat;
    public SimpleDateFormat dayMonthFormat;
    private AtomicBoolean shortBrokenImageReloaded = new AtomicBoolean(false);
    private AtomicBoolean fullBrokenImageReloaded = new AtomicBoolean(false);
    /**
     * Maps unit and currency codes to display labels for getUnitLabel; built on the first call
     * with that call's context.
     */
    public HashMap unitNames;
    /**
     * Display label to unit code in picker order, rebuilt by getUnitLabels when missing or when
     * the imperial flag differs, and cleared by restartApp.
     */
    public LinkedHashMap orderedUnitNames;
    /**
     * Cached answer of usesDotDecimal; it is only reused while lastLocale still equals the current
     * default locale string.
     */
    public Boolean decimalDotCache = null;
    /**
     * Cached answer of isMonthFirst; null means not computed yet, and restartApp sets it back to
     * null.
     */
    public Boolean monthFirstCache = null;
    public String lastLocale;
    public SimpleDateFormat fileNameDateFormat;
    /**
     * Last display time in milliseconds per toast text, used by showToast to drop repeats; created
     * on the first showToast call.
     */
    public ConcurrentHashMap toastTimes;
    /**
     * The toast on screen, cancelled before the next one is shown so new messages replace the old
     * one; volatile so a write from one thread is seen by the others.
     */
    public volatile Toast currentToast;

    /**
     * AES key bytes, filled from getAesKeyString by readEncryptedObject whenever the field is null
     * or not 16 bytes long.
     */
    public byte[] aesKey = null;

    /**
     * Filled from PreloadDefaults.sectionNames on the first isSupportedCountry call.
     */
    public List supportedCountries = null;
    /**
     * Set after the first direct permission request in checkNotificationPermission; it lives only
     * in this object, so a new process starts again with a direct request.
     */
    public boolean notificationPermissionAsked = false;

    /**
     * Reads the context at construction, so SyncSession.getLoginSession must already hold one when
     * the singleton is first created.
     */
    public AppUtils() {

        context = SyncSession.getLoginSession().getContext();

    }

    /**
     * Builds the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static AppUtils getInstance() {

        if (instance == null) {
            instance = new AppUtils();
        }

        return instance;

    }

    /**
     * Unix time in whole seconds, the unit that formatDate and the other date helpers multiply by
     * 1000 before building a Date.
     */
    public static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Splits on commas and drops empty parts at the end; a null string gives an empty list.
     */
    public static ArrayList splitComma(String s) {

        return splitString(s, ",", false);

    }

    /**
     * Returns an empty list for null input. The separator is quoted, so characters such as "." or
     * "|" are matched literally instead of as regular expression syntax.
     */
    public static ArrayList splitString(String s, String separator, boolean keepEmpty) {

        ArrayList resultList = new ArrayList();

        if (s != null) {

            // Without the separator the whole string is the only element; an empty string yields
            // an empty list unless keepEmpty is set, in which case it yields one empty element.
            if (!s.contains(separator)) {

                // nur ein Eintrag
                if (s.length() > 0 || keepEmpty == true) {
                    resultList.add(s);
                }

            } else {

                if (keepEmpty == true) {
                    // The limit of -1 keeps trailing empty parts: "a,,b," with "," gives ["a", "",
                    // "b", ""].
                    resultList.addAll(Arrays.asList(s.split(Pattern.quote(separator), -1)));
                } else {
                    // Without a limit Java drops trailing empty parts but keeps inner ones, so
                    // "a,,b," gives ["a", "", "b"].
                    resultList.addAll(Arrays.asList(s.split(Pattern.quote(separator))));
                }

            }

        }

        return resultList;
    }

    /**
     * True as soon as any of the listed paths exists; only File.exists is asked, nothing is
     * executed.
     */
    public static boolean hasSuBinary() {

        boolean result = false;
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }

        return result;

    }
    
    /**
     * Compares build properties against markers of common emulator images; one match among the
     * alternatives is enough, so a real device carrying any of these values also counts as an
     * emulator.
     */
    public static boolean isEmulator() {

        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish");

    }

    /**
     * Goes through joinList, so a null or empty list yields null, whereas joinWithComma yields ""
     * for the same input.
     */
    public static String joinComma(ArrayList as) {

        return joinList(",", as);

    }

    public static String joinWithComma(Collection s) {

        return joinWithSeparator(s, ",");

    }

    /**
     * Returns "" for a null or empty collection. Non-String elements are appended through
     * StringBuilder.append(Object), so a null element shows up as "null".
     */
    public static String joinWithSeparator(Collection s, String sepr) {

        String result = null;

        if (s == null || s.size() == 0) {
            return "";
        } else {

            StringBuilder sb = new StringBuilder();

            for (Object intS : s) {

                if (intS instanceof String) {
                    sb.append(sepr).append((String) intS);
                } else {
                    sb.append(sepr).append(intS);
                }

            }

            // Every element was written with a leading separator, so the first sepr.length()
            // characters are cut: ["a", "b"] with "," builds ",a,b" and returns "a,b".
            result = sb.length() != 0 ? sb.substring(sepr.length()) : "";

        }

        return result;

    }

    /**
     * Returns null, not "", for a null or empty list; a single element comes back as
     * String.valueOf of that element.
     */
    public static String joinList(String separator, AbstractList s) {

        String result = null;

        if (s == null || s.size() == 0) {
            return null;
        } else if (s.size() == 1) {
            return String.valueOf(s.get(0));
        } else {

            StringBuilder sb = new StringBuilder();
            sb.append(s.get(0));

            for (int i = 1; i < s.size(); i++) {
                sb.append(separator).append(s.get(i));
            }

            result = sb.toString();

        }

        return result;

    }

    /**
     * Depth-first: children are deleted before their parent because File.delete fails on a
     * directory that still has entries; failed deletions are not reported.
     */
    public static void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory()) {

            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }

        }

        fileOrDirectory.delete();

    }

    /**
     * BigInteger(1, bytes) reads the array as an unsigned number and the width of two digits per
     * byte restores leading zeros, so {0x00, 0x0F} gives "000F".
     */
    public static String toHexUpper(byte[] bytes) {

        return String.format("%0" + (bytes.length * 2) + "X", new BigInteger(1, bytes));

    }

    /**
     * Truncates instead of rounding: 3 of 8 gives 100 / 8 = 12.5, then 3 * 12.5 = 37.5, returned
     * as 37. A completedValue of 0 makes the factor infinite, so the cast gives Integer.MAX_VALUE
     * for a positive completingValue and 0 when completingValue is also 0.
     */
    public static int percentOf(int completingValue, int completedValue) {

        // Prozentsatz berechnen: ganze Zahl ohne Komma

        double percentConstant = 100 / Integer.valueOf(completedValue).doubleValue();
        double result = Integer.valueOf(completingValue).doubleValue() * percentConstant;

        return (int) result;

    }

    /**
     * Extracts each entry of the archive below dir. Any IOException, such as a file entry whose
     * parent folder does not exist yet, ends the whole extraction and is only logged; files
     * written up to then stay on disk.
     */
    public static void unzip(File dir, File zip) {

        try {

            InputStream is = new FileInputStream(zip);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            try {

            while ((ze = zis.getNextEntry()) != null) {

                String filename = ze.getName();
                // Canonical paths resolve ".." and links; an entry such as "../x" whose result
                // does not lie below dir plus a separator is logged as a SecurityException and
                // skipped, and the loop continues with the next entry.
                File file = new File(dir, filename);

                // Some extra security checks
                if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    Exception ex = new SecurityException("Forbidden ZIP entries found.");
                    AppResourceHolder.getInstance().logException(ex);
                    continue;
                }

                // Directory entries only create folders; mkdirs also creates any missing parents.
                if (ze.isDirectory()) {
                    file.mkdirs();
                    continue;
                }

                // Each file entry is copied in 1 KB chunks until the stream reports the end of
                // that entry, and the output is closed even when a write fails.
                FileOutputStream fout = new FileOutputStream(file);

                try {
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
                zis.closeEntry();

            }

            } finally {
                zis.close();
            }

        } catch (IOException e) {
            AppResourceHolder.getInstance().logException(e);
        }

    }

    /**
     * Strong means a score of at least 2 from passwordStrength.
     */
    public static boolean hasStrongPassword(String password) {

        return passwordStrength(password) >= 2;

    }

    /**
     * Scores range from 0 to 3; null and anything shorter than 8 characters score 0.
     */
    public static int passwordStrength(String password) {

        int result = 0;

        if (password == null) {
            result = 0;
        } else {

            if (password.length() < 8) {

                result = 0;

            } else {

                // The start value is 3 when this first call returns true and 2 when it returns
                // false; each of the two later calls that returns false then takes one point off.
                // Start 3 with both later calls false ends at 1, start 2 with both true stays at
                // 2.
                if (androidx.activity.e_2.y(password, ".*[a-zA-Z].*")) {
                    result = 3;
                } else {
                    result = 2;
                }

                if (!androidx.activity.e_2.y(password, ".*\\d.*")) {
                    result--;
                }

                if (!androidx.activity.e_2.y(password, ".*[^a-zA-Z\\d].*")) {
                    result--;
                }

            }

        }

        return result;

    }

    /**
     * Linear search comparing each adapter item as a String; returns -1 when nothing matches, and
     * an adapter holding non-String items throws ClassCastException.
     */
    public static int getSpinnerPosition(AppCompatSpinner spinner, String s) {

        Adapter adapter = spinner.getAdapter();

        for (int i = 0, n = adapter.getCount(); i < n; i++) {
            if (((String) adapter.getItem(i)).equals(s)) {
                return i;
            }
        }

        return -1;

    }

    /**
     * upperCase false draws from 36 lowercase letters and digits, true from 62 mixed-case letters
     * and digits; each character is picked independently with java.util.Random, so repeats occur
     * and size 0 gives "".
     */
    public static String randomString(int size, boolean upperCase) {

        char[] chars = "abcdefghijklmnopqrstuvwxyz".toCharArray();

        if (upperCase == false) {
            chars = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
        } else if (upperCase == true) {
            chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
        }

        StringBuilder sb = new StringBuilder();
        Random random = new Random();

        for (int i = 0; i < size; i++) {

            int x = random.nextInt(chars.length);

            sb.append(chars[x]);

        }

        String output = sb.toString();

        return output;

    }

    /**
     * Returns the MD5 digest of the file as uppercase hex through toHex, or null when the file
     * cannot be read; the stream is closed in every case.
     */
    public static String md5OfFile(String filename) {

        InputStream is = null;
        String fileMD5 = null;

        try {

            is = new FileInputStream(filename);
            byte[] buffer = new byte[1024];
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");

            int numRead = 0;

            // read returns -1 at end of file, which ends the loop; only positive counts feed the
            // digest.
            while (numRead != -1) {

                numRead = is.read(buffer);

                if (numRead > 0) {
                    md5Digest.update(buffer, 0, numRead);
                }

            }

            byte[] bytes = md5Digest.digest();
            fileMD5 = toHex(bytes);

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        } finally {

            try {

                if (is != null) {
                    is.close();
                }

            } catch (Exception ex) {
            }

        }

        return fileMD5;

    }

    /**
     * Locale.toString form such as "de_DE"; null only when the lookup throws.
     */
    public static String getLocaleString() {

        String result = null;

        try {

            Locale locale = Locale.getDefault();
            result = locale.toString();

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        return result;

    }

    /**
     * Falls back to "--_--" when no locale string is available, so callers always receive a
     * non-empty value.
     */
    public static String getLocaleOrDefault() {

        String result = getLocaleString();

        if (TextUtils.isEmpty(result)) {
            result = "--_--";
        }

        return result;

    }

    /**
     * Maps the four listed country names, spelled in German, to a prefix; any other name gives "".
     * The comparison is exact and case-sensitive, and a null country throws.
     */
    public static String countryPrefix(String country) {

        String result = "";

        if (country.equals("Österreich")) {
            result = "A-";
        } else if (country.equals("Deutschland")) {
            result = "D-";
        } else if (country.equals("Schweiz")) {
            result = "CH-";
        } else if (country.equals("Italien")) {
            result = "IT-";
        }

        return result;

    }

    /**
     * Puts one space after every character and trims the last one: "abc" becomes "a b c"; null and
     * "" come back unchanged.
     */
    public static String spaceBetweenChars(String s) {

        String result = s;

        try {

            if (s == null || s.length() == 0) {
                result = s;
            } else {
                StringBuilder sb = new StringBuilder();

                char[] chars = s.toCharArray();

                for (char aChar : chars) {
                    sb.append(aChar).append(" ");
                }

                result = sb.toString().trim();
            }

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        return result;

    }

    /**
     * Each byte is written as two lowercase hex digits and the whole string is uppercased at the
     * end, so the output matches toHexUpper for the same bytes.
     */
    public static String toHex(byte[] bytes) {

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) keeps the last two, which
            // preserves a leading zero: byte 0x0A becomes "10a" and then "0a".
            sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString().toUpperCase();

    }

    /**
     * "4.7.1" yields {4, 6, 1}: the middle part is reduced by one. Fewer than three parts,
     * non-numeric parts or null return null, and parts after the third are ignored.
     */
    public static Integer[] parseVersion(AppUtils au, String version) {

        Integer[] result = null;

        try {

            String[] parts = version.split("\\.");

            result = new Integer[]{
                    Integer.valueOf(parts[0]),
                    Integer.valueOf(parts[1]) - 1,
                    Integer.valueOf(parts[2]),
            };

        } catch (Exception ex) {
        }

        return result;

    }

    public static String stripPrefix(String s) {

        String result;

        if (s == null) {
            result = "";
        } else {

            if (s.contains("~@")) {
                result = s.substring(s.lastIndexOf("~@") + 2);
            } else {
                result = s;
            }

        }

        return result;

    }

    /**
     * Types 1 to 8 map to localized piece names; any other value returns null.
     */
    public static String getSewingPieceTypeName(Context context, int type) {

        String result = null;

        switch (type) {
            case 1:
                result = context.getString(R.string.project_sewing_piece_type_top);
                break;
            case 2:
                result = context.getString(R.string.project_sewing_piece_type_jacket);
                break;
            case 3:
                result = context.getString(R.string.project_sewing_piece_type_pants);
                break;
            case 4:
                result = context.getString(R.string.project_sewing_piece_type_skirt);
                break;
            case 5:
                result = context.getString(R.string.project_sewing_piece_type_dress);
                break;
            case 6:
                result = context.getString(R.string.project_sewing_piece_type_baby);
                break;
            case 7:
                result = context.getString(R.string.project_sewing_piece_type_accessoire);
                break;
            case 8:
                result = context.getString(R.string.project_sewing_piece_type_other);
                break;
        }

        return result;

    }

    /**
     * Returns the first key in insertion order whose value equals needleValue, or null;
     * containsValue rules out a miss before the loop. Values are cast to String, and the key found
     * is cast to String as well.
     */
    public static String getKeyForValue(LinkedHashMap valueMap, String needleValue) {

        if (valueMap == null || !valueMap.containsValue(needleValue)) {
            return null;
        } else {

            for (Object key : valueMap.keySet()) {

                Object value = valueMap.get(key);

                if (((String) value).equals(needleValue)) {
                    return (String) key;
                }

            }

        }

        return null;

    }

    /**
     * Copies the current configuration before setting the locale, so the context's own resources
     * keep their language; only the returned Resources use the new locale.
     */
    public static Resources getResourcesForLocale(Context context, Locale locale) {

        Configuration defaultConfiguration = context.getResources().getConfiguration();
        Configuration newConfiguration = new Configuration(defaultConfiguration);
        newConfiguration.setLocale(locale);

        Context newConfigurationContext = context.createConfigurationContext(newConfiguration);
        return newConfigurationContext.getResources();

    }

    /**
     * Hashes the string's bytes in the platform default charset with SHA-256 and returns 64
     * uppercase hex characters through toHexUpper; any failure, a null input included, is logged
     * and gives null.
     */
    public static String sha256Hex(String pwd) {

        String result = null;

        try {

            MessageDigest md = null;

            try {
                md = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException ex) {
                AppResourceHolder.getInstance().logException(ex);
            }

            // If SHA-256 were unavailable md would still be null here; the resulting exception is
            // caught by the outer catch and the method returns null.
            md.reset();
            result = toHexUpper(md.digest(pwd.getBytes()));

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        return result;

    }

    /**
     * Asks the content resolver for the "_data" column of the URI and checks whether that path
     * exists as a file. Returns false when the cursor is null or empty, and null only when
     * something throws.
     */
    public static Boolean fileExists(FragmentActivity activity, Uri uri) {

        Boolean result = null;
        Cursor cursor = null;

        try {

            String[] proj = { "_data" };
            cursor = activity.getContentResolver().query(uri, proj, null, null, null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    // Index 0 is the only column requested in the projection.
                    int column_index = 0;
                    String selectedImagePath = cursor.getString(column_index);

                    File file = new File(selectedImagePath);

                    if (file.exists()) {
                        result = true;
                    } else {
                        result = false;
                    }

                    cursor.close();

                } else {
                    cursor.close();
                    result = false;
                }

            } else {
                result = false;
            }

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;

    }

    /**
     * Parses comma-separated integers with surrounding spaces trimmed; bad items are logged and
     * skipped, so "1, x ,3" gives [1, 3]. Null or blank input gives an empty list.
     */
    public static ArrayList parseIntList(String s) {

        ArrayList result = new ArrayList();

        try {

            if (s.trim().length() > 0) {

                // A value without commas is parsed as a whole; if that fails the outer catch logs
                // it and the list stays empty.
                if (s.contains(",")) {

                    String[] ls = s.split(",");

                    for (String items : ls) {

                        try {
                            result.add(Integer.valueOf(items.trim()));
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }

                    }

                } else {
                    result.add(Integer.valueOf(s.trim()));
                }

            }

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        return result;

    }

    /**
     * Sizes below 1024 bytes are printed as they are ("512 B" with suffix). Larger sizes are
     * divided by the power of 1024 that fits their magnitude, and the prefix letter is taken from
     * position exp - 1 of "KMGTPE". Any failure is logged and gives "".
     */
    public static String formatFileSize(long bytes, boolean withSuffix, Long maxByteToShow) {

        String result = "";

        try {

            if (bytes < 1024) {

                result = bytes + (withSuffix == true ? " B" : "");

            } else {

                double longBytes = bytes;

                // maxByteToShow picks the unit instead of bytes, so a group of sizes can share the
                // unit of the largest: with 5 MB as the maximum, 2048 bytes prints as "0.0 MB". A
                // maximum below 1024 gives exp 0, so charAt(-1) throws and "" is returned.
                if (maxByteToShow != null) {
                    longBytes = (maxByteToShow.longValue());
                }

                // log(x) / log(1024) is the base-1024 logarithm, truncated to the unit index:
                // 1,572,864 bytes gives about 2.06, so exp is 2 and the prefix is "M".
                int exp = (int) (Math.log(longBytes) / Math.log(1024));
                String pre = ("KMGTPE").charAt(exp - 1) + "";

                // KB get no decimals, MB one and larger units two: 1,572,864 bytes gives "1.5 MB"
                // and 2048 gives "2 KB". String.format uses the default locale, so the decimal
                // mark may be a comma.
                int decPlaces = 2;

                if (exp == 1) {
                    decPlaces = 0;
                } else if (exp == 2) {
                    decPlaces = 1;
                }

                if (withSuffix == true) {

                    result = String.format("%." + decPlaces + "f %sB", bytes / Math.pow(1024, exp), pre);

                } else {

                    result = String.format("%." + decPlaces + "f", bytes / Math.pow(1024, exp));

                }

            }

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        return result;

    }

    /**
     * Tabs always become single spaces. Unless keepWhitespace is set, spaces beside line breaks
     * are removed, runs of spaces shrink to one, runs of three or more line breaks shrink to two
     * and both ends are trimmed. The input must not be null.
     */
    public static String normalizeWhitespace(String s, boolean keepWhitespace) {

        String result = s.replace("\t", " ");

        if (keepWhitespace == false) {

            // The order matters: spaces around line breaks are removed first so the breaks can
            // merge into one run. "a \n \n \n b" becomes "a\n\n\n b", then "a\n\n\nb", and the
            // last pair of patterns ends at "a\n\nb".
            String[] search = new String[]{" \n", "\n ", "  ", "\n\n\n"};
            String[] replace = new String[]{"\n", "\n", " ", "\n\n"};

            for (int i = 0; i < search.length; i++) {

                // One replace pass can leave new matches, so each pattern repeats until none
                // remains: three spaces become two after the first pass and one after the second.
                while (result.contains(search[i])) {
                    result = result.replace(search[i], replace[i]);
                }

            }

            result = result.trim();

        }

        return result;

    }

    /**
     * Only the listed lowercase accented letters and ß are replaced: "Straße" becomes "Strasse",
     * while uppercase accented letters and others such as ü stay as they are. A null input throws.
     */
    public static String removeAccents(String s) {

        String result = s
                .replace("é", "e").replace("ê", "e").replace("è", "e")
                .replace("á", "a").replace("â", "a").replace("à", "a")
                .replace("ú", "u").replace("û", "u").replace("ù", "u")
                .replace("ó", "o").replace("ô", "o").replace("ò", "o")
                .replace("ß", "ss");

        return result;

    }

    /**
     * Only BitmapDrawable content is scaled; any other drawable type returns null.
     */
    public static Bitmap drawableToScaledBitmap(int width, int height, Drawable drawable) {

        return drawable instanceof BitmapDrawable ? scaleBitmap(((BitmapDrawable) drawable).getBitmap(), width, height, true) : null;

    }

    /**
     * Keeps the aspect ratio by matching the longer side to its requested size and deriving the
     * other: a 400x200 bitmap with 100x100 requested becomes 100x50. Square bitmaps use width and
     * height as given, and a null bitmap is caught and returned as null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {

        try {

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // Seitenverhältnis beibehalten
            if (bitmapWidth > bitmapHeight) {
                // 200 / (400 / 100f) = 50: the source height divided by the factor by which the
                // width shrinks.
                height = (int) (bitmapHeight / ((float) bitmapWidth / width));
            } else if (bitmapHeight > bitmapWidth) {
                width = (int) (bitmapWidth / ((float) bitmapHeight / height));
            }

            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, filter);

        } catch (NullPointerException e) {
        }

        return bitmap;

    }

    /**
     * Keeps the text after the last "/" and then after the last "\", so both separator styles
     * work: "dir\a.jpg" and "dir/a.jpg" both give "a.jpg". Null stays null.
     */
    public static String fileNameFromPath(String s) {

        String result = s;

        if (result != null) {

            if (result.contains("/")) {
                result = result.substring(result.lastIndexOf("/") + 1);
            }

            if (result.contains("\\")) {
                result = result.substring(result.lastIndexOf("\\") + 1);
            }

        }

        return result;

    }

    /**
     * Vertical, horizontally centred layout with only left and right padding set.
     */
    public static LinearLayout createPaddedLayout(FragmentActivity activity) {

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        // From API 22 the theme's dialogPreferredPadding is read and converted to pixels; if that
        // lookup fails 24 dp is used, and before API 22 a fixed 20 dp.
        if (Build.VERSION.SDK_INT >= 22) {

            try {

                TypedValue alertViewPadding = new TypedValue();
                activity.getTheme().resolveAttribute(android.R.attr.dialogPreferredPadding, alertViewPadding, true);
                int defaultPadding = TypedValue.complexToDimensionPixelSize(alertViewPadding.data, activity.getResources().getDisplayMetrics());

                layout.setPadding(defaultPadding, 0, defaultPadding, 0);

            } catch (Exception e) {

                layout.setPadding(AppUtils.getInstance().dpToPx(24), 0, AppUtils.getInstance().dpToPx(24), 0);

                AppResourceHolder.getInstance().logException(e);
            }

        } else {
            layout.setPadding(AppUtils.getInstance().dpToPx(20), 0, AppUtils.getInstance().dpToPx(20), 0);
        }

        return layout;

    }

    /**
     * The input is opened before the try, so a missing source throws before any output is created;
     * if opening dst fails, the finally block still closes the input.
     */
    public static void copyFile(File src, File dst) throws IOException {

        InputStream in = new FileInputStream(src);
        OutputStream out = null;

        try {

            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;

            // Stops at the first read that returns 0 or -1.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

        } finally {

            in.close();

            if (out != null) {
                out.close();
            }

        }

    }

    /**
     * Parses a yyyyMMddHHmm string as wall-clock time in Europe/Berlin and returns epoch
     * milliseconds, so the zone's daylight-saving rules apply; unparseable input is logged and
     * gives null.
     */
    public static Long parseBerlinDate(String dateTime) {

        Long result = null;
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmm", Locale.GERMANY);
        df.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));

        try {
            result = df.parse(dateTime).getTime();
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        return result;

    }

    public static String todayString() {

        String result = null;

        try {

            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            int month = (Calendar.getInstance().get(Calendar.MONTH));
            int year = Calendar.getInstance().get(Calendar.YEAR);

            // Calendar.MONTH is zero-based, so month + 1 is printed and the zero pad applies while
            // month < 9: index 8 prints "09", index 9 prints "10". The result has the form
            // dd.MM.yyyy.
            result = (day < 10 ? "0" + day : String.valueOf(day)) + "." + (!(month < 9) ? String.valueOf(month + 1) : "0" + (month + 1)) + "." + year;

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        return result;

    }

    /**
     * Decodes the five predefined XML entities; null stays null, and other entities, numeric ones
     * included, are left as they are.
     */
    public static String unescapeXml(String result) {

        if (result == null) {
            return null;
        } else {

            // &amp; is replaced last so the ampersands it produces are not decoded again:
            // "&amp;lt;" becomes "&lt;", not "<".
            result = result
                    .replace("&quot;", "\"")
                    .replace("&apos;", "\'")
                    .replace("&lt;", "<")
                    .replace("&gt;", ">")
                    .replace("&amp;", "&");

        }

        return result;

    }

    /**
     * Swaps the decimal mark to the one usesDotDecimal reports: "1.5" becomes "1,5" on a comma
     * locale and "1,5" becomes "1.5" on a dot locale. Every occurrence of the mark in the string
     * is replaced; null stays null.
     */
    public static String localizeDecimal(String s) {

        String result = s;

        if (result != null) {

            try {

                if (result.contains(".") && !getInstance().usesDotDecimal()) {
                    result = result.replace(".", ",");
                } else if (result.contains(",") && getInstance().usesDotDecimal()) {
                    result = result.replace(",", ".");
                }

            } catch (Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
            }

        }

        return result;

    }

    /**
     * Returns display label to unit code in picker order: imperial units first when imperial is
     * set and metric first otherwise, pieces last among the units, then one entry per currency.
     * The map is cached on this instance and rebuilt only when missing or when the imperial flag
     * differs.
     */
    public LinkedHashMap getUnitLabels(FragmentActivity activity, boolean imperial) {

        if (orderedUnitNames == null || imperialUnitsCached != imperial) {

            // Labels are the keys, so two units sharing a label keep only the code written later.
            orderedUnitNames = new LinkedHashMap<>();
            imperialUnitsCached = imperial;

            if (imperial) {

                orderedUnitNames.put(activity.getString(R.string.unit_yd), "yd");
                orderedUnitNames.put(activity.getString(R.string.unit_ft), "ft");
                orderedUnitNames.put(activity.getString(R.string.unit_in), "in");
                orderedUnitNames.put(activity.getString(R.string.unit_oz_yd2), "ozyd2");
                orderedUnitNames.put(activity.getString(R.string.unit_m), "m");
                orderedUnitNames.put(activity.getString(R.string.unit_cm), "cm");
                orderedUnitNames.put(activity.getString(R.string.unit_mm), "mm");

                orderedUnitNames.put(activity.getString(R.string.unit_g), "g");
                orderedUnitNames.put(activity.getString(R.string.unit_g_m2), "gm2");
                orderedUnitNames.put(activity.getString(R.string.unit_g_lfm), "glfm");
                orderedUnitNames.put(activity.getString(R.string.unit_gsm), "UNIT_GSM");
                orderedUnitNames.put(activity.getString(R.string.unit_pieces), "pieces");

            } else {

                orderedUnitNames.put(activity.getString(R.string.unit_m), "m");
                orderedUnitNames.put(activity.getString(R.string.unit_cm), "cm");
                orderedUnitNames.put(activity.getString(R.string.unit_mm), "mm");

                orderedUnitNames.put(activity.getString(R.string.unit_g), "g");
                orderedUnitNames.put(activity.getString(R.string.unit_g_m2), "gm2");
                orderedUnitNames.put(activity.getString(R.string.unit_g_lfm), "glfm");
                orderedUnitNames.put(activity.getString(R.string.unit_gsm), "UNIT_GSM");

                orderedUnitNames.put(activity.getString(R.string.unit_yd), "yd");
                orderedUnitNames.put(activity.getString(R.string.unit_ft), "ft");
                orderedUnitNames.put(activity.getString(R.string.unit_in), "in");
                orderedUnitNames.put(activity.getString(R.string.unit_oz_yd2), "ozyd2");
                orderedUnitNames.put(activity.getString(R.string.unit_pieces), "pieces");

            }

            // Each non-null CurrencyListItem among the values of c_2.j() adds its symbol as label
            // and its code as value; a symbol equal to an earlier label replaces that entry's code
            // while the entry keeps its position.
            for (Object value : com.bumptech.glide.c_2.j().values()) {
                CurrencyListItem item = (CurrencyListItem) value;

                if (item != null) {
                    orderedUnitNames.put(item.currencySymbol, item.currencyCode);
                }

            }

        }

        return orderedUnitNames;

    }

    /**
     * "DE" only when isGerman returns true, "EN" for every other language.
     */
    public static String getLanguageCode() {

        return isGerman() == true ? "DE" : "EN";

    }

    /**
     * Built anew on each call from the "us_useImperialUnits" preference: imperial lengths first
     * when it is set, metric first otherwise, with mm included only when includeMm is set. Unlike
     * getUnitLabels nothing is cached here.
     */
    public static LinkedHashMap getUnitMap(Context context, boolean includeMm) {

        LinkedHashMap units = new LinkedHashMap();

        boolean imperialUnits = SyncManager.getInstance().getBooleanPref("us_useImperialUnits", false);

        if (imperialUnits) {

            units.put(context.getString(R.string.unit_yd), "yd");
            units.put(context.getString(R.string.unit_ft), "ft");
            units.put(context.getString(R.string.unit_in), "in");
            units.put(context.getString(R.string.unit_m), "m");
            units.put(context.getString(R.string.unit_cm), "cm");

            if (includeMm) {
                units.put(context.getString(R.string.unit_mm), "mm");
            }

        } else {

            units.put(context.getString(R.string.unit_m), "m");
            units.put(context.getString(R.string.unit_cm), "cm");

            if (includeMm) {
                units.put(context.getString(R.string.unit_mm), "mm");
            }

            units.put(context.getString(R.string.unit_yd), "yd");
            units.put(context.getString(R.string.unit_ft), "ft");
            units.put(context.getString(R.string.unit_in), "in");

        }

        return units;

    }

    /**
     * getDisplayLanguage names the language in the default locale itself, so a German default
     * locale reports "Deutsch" and every other locale gives false.
     */
    public static boolean isGerman() {

        boolean result = false;

        String language = Locale.getDefault().getDisplayLanguage();

        if ("Deutsch".equals(language)) {
            result = true;
        }

        return result;

    }

    /**
     * Zero-pads to at least two digits: 5 gives "05" and 123 stays "123"; null gives "NaN".
     */
    public static String twoDigits(Integer val) {

        String result;

        try {

            result = val == null ? "NaN" : String.format("%02d", val);

        } catch (Exception ex) {
            result = String.valueOf(val);
        }

        return result;

    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371 km; latitudes and longitude
     * differences are converted from degrees to radians before the sines and cosines are taken.
     */
    public static double distanceKm(LatLng StartP, LatLng EndP) {

        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double R = 6371; // km
        double dLat = (lat2 - lat1) * Math.PI / 180.0;
        double dLon = (lon2 - lon1) * Math.PI / 180.0;
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1 * Math.PI / 180.0) * Math.cos(lat2 * Math.PI / 180.0) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = R * c;

        return d;

    }

    public static String mapToString(String separator, AbstractMap flatMap) {

        String result = "";

        if (TextUtils.isEmpty(separator)) {
            separator = "~@";
        }

        if (flatMap == null) {
            result = "";
        } else {

            StringBuilder sb = new StringBuilder();

            for (Object key : flatMap.keySet()) {
                sb.append(separator).append(key.toString()).append(separator).append((flatMap.get(key)).toString());
            }

            result = sb.toString();

        }

        return result;

    }

    /**
     * Same format as mapToString with the default "~@" separator.
     */
    public static String concurrentMapToString(ConcurrentHashMap flatMap) {

        return mapToString(null, flatMap);

    }

    public static LinkedHashMap parseKeyValueString(String s, String prefix) throws Exception {

        if (TextUtils.isEmpty(prefix)) {
            prefix = "~@";
        }

        if (s == null || s.trim().length() == 0) {
            return new LinkedHashMap();
        } else if (!s.startsWith(prefix)) {
            throw (new Exception("Unsupported string format: " + s));
        } else if (s.length() > prefix.length()) {

            LinkedHashMap flatLinkedMap = new LinkedHashMap();

            // split reads the prefix with regular expression syntax, so a custom prefix containing
            // characters such as "." or "|" keeps their regex meaning. split also drops trailing
            // empty parts, so "~@a~@" yields only ["a"].
            ArrayList preCheck = new ArrayList(Arrays.asList(s.substring(prefix.length()).split(prefix)));

            // An odd count means the last key lost its empty value; padding with "" restores it:
            // "~@a~@1~@b" gives {a=1, b=""}.
            if (preCheck.size() % 2 == 1) {
                preCheck.add("");
            }

            // Duplicate keys keep the value of the last pair in the position of the first.
            for (int i = 0; i < preCheck.size(); i += 2) {

                String key = (String) preCheck.get(i);
                String value = (String) preCheck.get(i + 1);

                flatLinkedMap.put(key, value);

            }

            return flatLinkedMap;

        }

        return null;

    }

    /**
     * Picks among the configured banners the ad with the smallest non-null value from
     * SyncManager.getAdValue; the strict comparison keeps the first ad of a tie. An ad whose
     * lookup throws is logged and skipped, and a missing configuration or no banners gives null.
     */
    public Ad findNearestAd(Boolean defaultOnly) {

        BasicAppConfiguration configuration = SyncManager.getInstance().appConfiguration;
        Ad result = null;

        if (configuration != null && SyncManager.getInstance().appConfiguration.getBanners() != null && SyncManager.getInstance().appConfiguration.getBanners().size() > 0) {

            long nearest = Long.MAX_VALUE;

            for (Object ad : SyncManager.getInstance().appConfiguration.getBanners().values()) {
                Ad adItem = (Ad) ad;

                try {

                    Long value = SyncManager.getInstance().getAdValue(context, adItem, defaultOnly);

                    if (value != null && value.longValue() < nearest) {
                        nearest = value.longValue();
                        result = adItem;
                    }

                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }

            }

        }

        return result;

    }

    /**
     * Colours the first occurrence of needle only. ForegroundColorSpan takes a colour value, so
     * colorId must be a resolved colour int. Missing arguments or text without the needle leave
     * the view untouched.
     */
    public static void highlightText(TextView textField, String needle, int colorId) {

        try {

            if (textField != null && needle != null && textField.getText() != null && textField.getText().toString().contains(needle)) {

                // Setting the text again with BufferType.SPANNABLE makes getText return a
                // Spannable, which the cast on the next line relies on.
                textField.setText(textField.getText(), TextView.BufferType.SPANNABLE);

                Spannable s = (Spannable) textField.getText();
                int start = textField.getText().toString().indexOf(needle);
                int end = start + needle.length();
                s.setSpan(new ForegroundColorSpan(colorId), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

    }

    /**
     * Null when no activity has been set or the referenced one has been collected.
     */
    public FragmentActivity getActivity() {

        Reference reference = activityRef;

        if (reference == null) {
            return null;
        }

        return (FragmentActivity) reference.get();

    }

    public MenuActivity getMenuActivity() {

        Reference reference = menuActivityRef;

        if (reference == null) {
            return null;
        }

        return (MenuActivity) reference.get();

    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 24 dp at density 2.625 is 63.0 and
     * gives 63, and 10 dp at density 1.33 is 13.3 and gives 13.
     */
    public int dpToPx(int dp) {

        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);

    }

    /**
     * Always replaces the general reference; the menu reference changes only when the new activity
     * is a MenuActivity, so otherwise it keeps pointing at the last one.
     */
    public void setActivity(FragmentActivity activity) {

        try {

            activityRef = new WeakReference<>(activity);

            if (activity instanceof MenuActivity) {
                menuActivityRef = new WeakReference<>((MenuActivity) activity);
            }

        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

    }

    /**
     * Hashes the first signing certificate of the package named by PreloadDefaults.keyPrefixE with
     * "SHA", the SHA-1 digest, and returns it in Base64; flag 0 is Base64.DEFAULT, whose output
     * ends with a line break. A missing package or algorithm gives null, and other exceptions
     * propagate.
     */
    public String getAppSignatureHash() {

        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(PreloadDefaults.keyPrefixE, PackageManager.GET_SIGNATURES);

            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(packageInfo.signatures[0].toByteArray());
            return Base64.encodeToString(md.digest(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            AppResourceHolder.getInstance().logException(e);
        } catch (NoSuchAlgorithmException e) {
            AppResourceHolder.getInstance().logException(e);
        }

        return null;

    }

    /**
     * True only when the app runs under the package name the code expects and the signature of
     * that package can be read. Without an expected package name nothing matches, so the answer
     * is false.
     */
    public boolean isAppGenuine() {

        try {

            String expectedPackage = PreloadDefaults.keyPrefixE;

            if (TextUtils.isEmpty(expectedPackage) || !expectedPackage.equals(context.getPackageName())) {
                return false;
            }

            return getAppSignatureHash() != null;

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        return false;

    }

    /**
     * The start screen shows its login header.
     */
    public boolean isLoginHeaderEnabled() {
        return true;
    }

    /**
     * The check for an outdated app database stays on.
     */
    public boolean isOutdatedCheckDisabled() {
        return false;
    }

    /**
     * The screen about who is behind the app may be offered; the caller limits it to once, after
     * the eighth run.
     */
    public static boolean shouldAskToFollow() {
        return true;
    }

    /**
     * True when the installer package name starts with "com.android.vending"; a null installer
     * gives false. If the lookup throws, the initial true is returned.
     */
    public boolean isInstalledFromPlayStore() {

        boolean result = true;

        try {

            Context context1 = context;
            String installer = context1.getPackageManager().getInstallerPackageName(context1.getPackageName());

            if (installer != null && installer.startsWith("com.android.vending")) {
                return true;
            } else {
                return false;
            }

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        return result;

    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
     * leaves the result false.
     */
    public boolean isPackageInstalled(String packageName) {

        boolean result = false;

        try {

            Context context1 = context;
            context1.getPackageManager().getApplicationInfo(packageName, 0);
            result = true;

        } catch (PackageManager.NameNotFoundException e) {
        }

        return result;

    }

    /**
     * Builds one text record: device identifiers and display metrics separated by "@", then a
     * series of flags written as "1@" or "0@", each preceded by a letter tag from "A$" to "T$"
     * that marks its slot. The tags fix the position of every flag, so adding or reordering checks
     * changes the format. Any exception gives "".
     */
    public String getRootCheckInfo() {

        String result;
        Context context1 = context;

        try {

            // Fields before the flags: Android ID, SDK level, the Play services version constant
            // of the library the app was built with, language, manufacturer, model, width and
            // height in pixels, and density.
            StringBuilder builder = new StringBuilder()
                    .append(Settings.Secure.getString(context1.getContentResolver(), "android_id")).append("@")
                    .append(Build.VERSION.SDK_INT).append("@").append(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE).append("@")
                    .append(Locale.getDefault().getLanguage()).append("@").append(Build.MANUFACTURER).append("@")
                    .append(Build.MODEL).append("@").append(context1.getResources().getDisplayMetrics().widthPixels)
                    .append("@").append(context1.getResources().getDisplayMetrics().heightPixels).append("@")
                    .append(context1.getResources().getDisplayMetrics().density).append("@A$");

            RootBeer rootChecker = new RootBeer(context1);
            boolean whichSuFound = false;
            // Setting QLog.LOGGING_LEVEL changes a static field, so RootBeer logging is silenced
            // for the whole process, not only for this checker.
            rootChecker.setLogging(false);
            QLog.LOGGING_LEVEL = QLog.NONE;

            // A$ and B$ both hold rootChecker.isRooted(); C$ holds whether RootBeer reports its
            // native library as loaded.
            builder.append(rootChecker.isRooted() ? "1@" : "0@").append("B$").append(rootChecker.isRooted() ? "1@" : "0@")
                    .append("C$");

            boolean nativeLibraryLoaded = RootBeerNative.wasNativeLibraryLoaded();

            builder.append(nativeLibraryLoaded ? "1@" : "0@").append("D$")
                    .append(rootChecker.checkForBinary("busybox") ? "1@" : "0@").append("E$")
                    .append(rootChecker.checkForDangerousProps() ? "1@" : "0@").append("F$")
                    .append(rootChecker.checkForBinary("magisk") ? "1@" : "0@").append("G$");

            RootBeerNative nativeCheck = new RootBeerNative();
            boolean nativeAvailable = false;

            // setLogDebugMessages is a native call; an UnsatisfiedLinkError means the native part
            // cannot be used and leaves the G$ flag at 0.
            try {
                nativeCheck.setLogDebugMessages(false);
                nativeAvailable = true;
            } catch (UnsatisfiedLinkError e) {
            }

            builder.append(nativeAvailable ? "1@" : "0@").append("H$").append(rootChecker.detectTestKeys() ? "1@" : "0@")
                    .append("I$").append(rootChecker.checkForRWPaths() ? "1@" : "0@").append("J$")
                    .append(rootChecker.checkForBinary("su") ? "1@" : "0@").append("K$")
                    .append(rootChecker.checkSuExists() ? "1@" : "0@").append("L$");

            ArrayList rootPackages = new ArrayList<>();
            rootPackages.addAll(Arrays.asList(Const.knownRootAppsPackages));
            builder.append(rootChecker.isAnyPackageFromListInstalled(rootPackages) ? "1@" : "0@").append("M$");

            boolean cloakingFound;

            // Cloaking is reported when a known cloaking package is installed, or when the native
            // library counts as loaded but a native call still fails.
            if (!rootChecker.isAnyPackageFromListInstalled(new ArrayList<>(Arrays.asList(Const.knownRootCloakingPackages)))) {

                if (nativeLibraryLoaded) {

                    RootBeerNative nativeCheck2 = new RootBeerNative();
                    boolean nativeAvailable2 = false;

                    try {
                        nativeCheck2.setLogDebugMessages(false);
                        nativeAvailable2 = true;
                    } catch (UnsatisfiedLinkError e) {
                    }

                    cloakingFound = !nativeAvailable2;

                } else {
                    cloakingFound = false;
                }

            } else {
                cloakingFound = true;
            }

            builder.append(cloakingFound ? "1@" : "0@").append("N$");
            builder.append(rootChecker.isAnyPackageFromListInstalled(new ArrayList<>(Arrays.asList(Const.knownDangerousAppsPackages))) ? "1@" : "0@").append("O$");

            // O$ and P$ both test Build.TAGS for "test-keys".
            String tags = Build.TAGS;
            builder.append(tags != null && tags.contains("test-keys") ? "1@" : "0@").append("P$");

            String tags2 = Build.TAGS;
            builder.append(tags2 != null && tags2.contains("test-keys") ? "1@" : "0@")
                    .append("Q$").append(hasSuBinary() ? "1@" : "0@").append("R$");

            Process process = null;

            try {

                // Runs "which su" from /system/xbin; any line of output counts as found, and every
                // failure, a missing binary included, is swallowed. The process is destroyed in
                // finally so it does not outlive the check.
                process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                if (reader.readLine() != null) {
                    whichSuFound = true;
                }

            } catch (Throwable e) {
            } finally {

                if (process != null) {
                    process.destroy();
                }

            }

            result = builder.append(whichSuFound ? "1@" : "0@").append("S$").append(isEmulator() ? "1@" : "0@").append("T$")
                    .append(isInstalledFromPlayStore() ? "1@" : "0@").toString();

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
            result = "";
        }

        return result;

    }

    /**
     * Builds a semicolon-separated client description: "6.2", Android ID, SDK level, Play services
     * version constant, language, manufacturer and model, screen metrics, current Unix seconds,
     * the rooted, emulator and store-install flags, a SHA-256 of the signature hash, and the
     * battery optimization state as "1", "0" or "u" when unknown.
     */
    public String getUserAgent() {

        String result = null;
        Context context1 = context;

        try {

            Boolean ignoreBatteryOptimizations = isIgnoringBatteryOptimizations(context1);

            StringBuilder agentBuilder = new StringBuilder();
            agentBuilder.append("6.2;")
                    .append(Settings.Secure.getString(context1.getContentResolver(), Settings.Secure.ANDROID_ID) + ";")
                    .append(Build.VERSION.SDK_INT + ";")
                    .append(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE + ";")
                    .append(Locale.getDefault().getLanguage() + ";")
                    .append(Build.MANUFACTURER + " ")
                    .append(Build.MODEL + ";")
                    .append(context1.getResources().getDisplayMetrics().widthPixels + ";")
                    .append(context1.getResources().getDisplayMetrics().heightPixels + ";")
                    .append(context1.getResources().getDisplayMetrics().density + ";")
                    .append(nowSeconds() + ";")
                    .append(isRooted() == true ? "1;" : "0;")
                    .append(isEmulator() == true ? "1;" : "0;")
                    .append(isInstalledFromPlayStore() == true ? "1;" : "0;");

            String signatureHash = getAppSignatureHash();
            MessageDigest md = null;

            try {
                md = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException ex) {
                AppResourceHolder.getInstance().logException(ex);
            }

            md.reset();
            // When getAppSignatureHash returned null this line throws NullPointerException, and
            // the catch below produces the short form instead.
            String pwdHashed = toHexUpper(md.digest(signatureHash.getBytes()));

            agentBuilder.append(pwdHashed + ";")
                    .append(ignoreBatteryOptimizations == null ? "u" : (ignoreBatteryOptimizations == true ? "1" : "0"));

            result = agentBuilder.toString();

        } catch (NullPointerException ex) {
            // Short form with only "6.2" and the Android ID, used for a NullPointerException only;
            // any other exception reaches the caller.
            result = "6.2;" + Settings.Secure.getString(context1.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return result;

    }

    /**
     * Maps a unit or currency code to its label, the reverse of getUnitLabels; unknown keys give
     * null. The map is filled on the first call with that call's context and reused afterwards.
     */
    public String getUnitLabel(Context context, String key) {

        if (unitNames == null) {

            unitNames = new HashMap();
            unitNames.put("m", context.getString(R.string.unit_m));
            unitNames.put("cm", context.getString(R.string.unit_cm));
            unitNames.put("mm", context.getString(R.string.unit_mm));
            unitNames.put("pieces", context.getString(R.string.unit_pieces));
            unitNames.put("g", context.getString(R.string.unit_g));
            unitNames.put("gm2", context.getString(R.string.unit_g_m2));
            unitNames.put("glfm", context.getString(R.string.unit_g_lfm));
            unitNames.put("UNIT_GSM", context.getString(R.string.unit_gsm));
            unitNames.put("in", context.getString(R.string.unit_in));
            unitNames.put("ft", context.getString(R.string.unit_ft));
            unitNames.put("yd", context.getString(R.string.unit_yd));
            unitNames.put("ozyd2", context.getString(R.string.unit_oz_yd2));

            // For currencies the code is the key and the symbol the label; a code equal to one of
            // the unit keys replaces that unit's label.
            for (Object value : com.bumptech.glide.c_2.j().values()) {
                CurrencyListItem item = (CurrencyListItem) value;

                if (item != null) {
                    unitNames.put(item.currencyCode, item.currencySymbol);
                }

            }

        }

        return (String) unitNames.get(key);

    }

    /**
     * With every flag false this ends in the full date pattern with text month and time.
     */
    public String formatDateDefault(long value) {

        return formatDate(value, false, false, false, false, false);

    }

    /**
     * value is Unix seconds. fileFormat takes precedence over every other flag. With
     * showTimeLessDate a timestamp from today shows only the update time, and an earlier one a
     * short date, or "yesterday" when withShortYear and checkYesterday are set; without
     * withShortYear the year is dropped for dates in the current year. When nothing was produced,
     * the full pattern with or without time words is used. All formatters are built from string
     * resources with Locale.GERMAN symbols and cached in fields.
     */
    public String formatDate(long value, boolean addTimeWithWords, boolean showTimeLessDate, boolean fileFormat, boolean checkYesterday, boolean withShortYear) {

        String result = null;

        Context context1 = context;

        if (fileFormat) {

            if (fileNameDateFormat == null) {
                fileNameDateFormat = new SimpleDateFormat(context1.getString(R.string.date_format_for_filename), Locale.GERMAN);
            }

            result = fileNameDateFormat.format(new Date(value * 1000L));

        } else {

            if (showTimeLessDate) {

                try {

                    long current = nowSeconds();
                    long targetDay = value;

                    // Today is found by comparing the date-only strings of now and value, so it
                    // follows the calendar day in the default time zone rather than a 24-hour
                    // window.
                    if (formatDateOnly(current).equals(formatDateOnly(targetDay))) {

                        if (updateTimeFormat == null) {
                            updateTimeFormat = new SimpleDateFormat(context1.getString(R.string.latest_update_time_format), Locale.GERMAN);
                        }

                        result = updateTimeFormat.format(new Date(value * 1000L));

                    } else {

                        int dateFormatId = R.string.date_format_day_month_short_year_no_time_no_words;

                        if (withShortYear == true) {

                            if (checkYesterday && context1 != null) {

                                String value1 = formatDateOnly(value);
                                // Yesterday is found by formatting now minus 86400 seconds and
                                // comparing date-only strings.
                                String value2 = formatDateOnly(System.currentTimeMillis() / 1000L - 86400L);

                                if (value2 != null && value2.equals(value1)) {
                                    result = context1.getString(R.string.yesterday);
                                } else {

                                    if (shortDateFormat == null) {
                                        shortDateFormat = new SimpleDateFormat(context1.getString(isMonthFirst() == true ? R.string.date_format_day_month_short_year_no_time_no_words_month_first : dateFormatId), Locale.GERMAN);
                                    }

                                    result = shortDateFormat.format(new Date(value * 1000L));

                                }

                            } else {

                                if (shortDateFormat == null) {
                                    shortDateFormat = new SimpleDateFormat(context1.getString(isMonthFirst() == true ? R.string.date_format_day_month_short_year_no_time_no_words_month_first : dateFormatId), Locale.GERMAN);
                                }

                                result = shortDateFormat.format(new Date(value * 1000L));

                            }

                        } else {

                            // gleiches Jahr: ohne Jahresangabe
                            if (formatDateOnly(nowSeconds()).substring(6).equals(formatDateOnly(targetDay).substring(6))) {

                                // Reached when the date-only strings of now and value agree from
                                // index 6 on, which assumes the year starts at that position in
                                // the date-only pattern; dates in the current year then show day
                                // and month only.
                                if (dayMonthFormat == null) {
                                    dayMonthFormat = new SimpleDateFormat(context1.getString((isMonthFirst() == true ? R.string.date_format_day_month_no_year_time_no_words_month_first :
                                            R.string.date_format_day_month_no_year_time_no_words)), Locale.GERMAN);
                                }

                                result = dayMonthFormat.format(new Date(value * 1000L));

                            } else {

                                if (shortDateFormat == null) {
                                    shortDateFormat = new SimpleDateFormat(context1.getString(isMonthFirst() == true ? R.string.date_format_day_month_short_year_no_time_no_words_month_first : dateFormatId), Locale.GERMAN);
                                }

                                result = shortDateFormat.format(new Date(value * 1000L));

                            }

                        }

                    }

                } catch (Exception ex) {
                    // A failure in this branch is logged and leaves result null, so the full
                    // pattern below is used instead.
                    AppResourceHolder.getInstance().logException(ex);
                }

            }

            // Also reached with showTimeLessDate set when the branch above threw.
            if (result == null) {

                if (addTimeWithWords) {

                    if (dateTimeFormat == null) {
                        dateTimeFormat = new SimpleDateFormat(context1.getString(isMonthFirst() == true ? R.string.date_format_day_month_year_time_with_words_month_first :
                                R.string.date_format_day_month_year_time_with_words), Locale.GERMAN);
                    }

                    result = dateTimeFormat.format(new Date(value * 1000L));

                } else {

                    if (fullDateFormat == null) {
                        fullDateFormat = new SimpleDateFormat(context1.getString(isMonthFirst() == true ? R.string.date_format_day_text_month_year_time_with_words_month_first :
                                R.string.date_format_day_text_month_year_time_with_words), Locale.GERMAN);
                    }

                    result = fullDateFormat.format(new Date(value * 1000L));

                }

            }

        }

        return result;

    }

    /**
     * Looks up the CurrencyListItem stored in c_2.I under the "us_country" preference and uses its
     * enabled flag; the answer is cached in monthFirstCache. A thrown exception is logged and
     * gives false without caching.
     */
    public boolean isMonthFirst() {

        boolean result;

        try {

            Boolean cached = monthFirstCache;

            if (cached != null) {
                result = cached;
            } else {

                String country = SyncManager.getInstance().getStringPref("us_country", "--");
                Boolean monthFirst;

                if (country != null) {

                    // c_2.f() is called whenever c_2.I is null or its size is not 243.
                    if (com.bumptech.glide.c_2.I == null || com.bumptech.glide.c_2.I.size() != 243) {
                        com.bumptech.glide.c_2.f();
                    }

                    if (com.bumptech.glide.c_2.I.containsKey(country)) {
                        monthFirst = ((CurrencyListItem) com.bumptech.glide.c_2.I.get(country)).enabled;
                    } else {
                        monthFirst = null;
                    }

                } else {
                    monthFirst = null;
                }

                monthFirstCache = monthFirst;
                result = monthFirst;

            }

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
            result = false;
        }

        return result;

    }

    /**
     * The pattern is chosen with isMonthFirst on the first call and kept in dateOnlyFormat; value
     * is Unix seconds.
     */
    public String formatDateOnly(long value) {

        String result = null;

        Context context1 = context;

        if (dateOnlyFormat == null) {
            dateOnlyFormat = new SimpleDateFormat(context1.getString(isMonthFirst() == true ? R.string.date_format_date_only_month_first : R.string.date_format_date_only), Locale.GERMAN);
        }

        result = dateOnlyFormat.format(new Date(value * 1000L));

        return result;

    }

    /**
     * Retries formatDateOnly once after a logged failure; a second failure reaches the caller.
     */
    public String formatDateSafe(long value, FragmentActivity activity) {

        String result = null;

        try {
            result = formatDateOnly(value);
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
            result = formatDateOnly(value);
        }

        return result;

    }

    /**
     * Uses the latest_update_time_format resource and shares updateTimeFormat with the today
     * branch of formatDate.
     */
    public String formatUpdateTime(long value) {

        String result = null;
        Context context1 = context;

        if (updateTimeFormat == null) {
            updateTimeFormat = new SimpleDateFormat(context1.getString(R.string.latest_update_time_format), Locale.GERMAN);
        }

        result = updateTimeFormat.format(new Date(value * 1000L));

        return result;

    }

    /**
     * Asks the default NumberFormat for its decimal separator first; the country lookup runs only
     * when the formatter is not a DecimalFormat or its separator is neither '.' nor ','. The
     * answer is cached together with the locale string it was computed for.
     */
    public boolean usesDotDecimal() {

        // A changed default locale makes the cache miss, so a locale switch at runtime is picked
        // up on the next call.
        if (decimalDotCache != null && lastLocale != null && lastLocale.equals(getLocaleString())) {
            return decimalDotCache;
        }

        lastLocale = getLocaleString();

        try {

            NumberFormat formatter = NumberFormat.getInstance();

            if (formatter instanceof DecimalFormat) {

                char decimalSeparator = (((DecimalFormat) formatter).getDecimalFormatSymbols()).getDecimalSeparator();

                if (decimalSeparator != '.' && decimalSeparator != ',') {
                    // Thrown only to reach the catch below, which logs it and lets the country
                    // lookup run.
                    throw new UnsupportedEncodingException("Decimal Separator is: " + decimalSeparator);
                }

                decimalDotCache = decimalSeparator == '.' ? true : false;

                return decimalDotCache;

            }

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        boolean result;

        try {

            String country = SyncManager.getInstance().getStringPref("us_country", "--");
            Boolean dotDecimal;

            if (country != null) {

                // Same table and refresh condition as isMonthFirst, here reading the item's
                // hasSymbol flag as the dot answer.
                if (com.bumptech.glide.c_2.I == null || com.bumptech.glide.c_2.I.size() != 243) {
                    com.bumptech.glide.c_2.f();
                }

                if (com.bumptech.glide.c_2.I.containsKey(country)) {
                    dotDecimal = ((CurrencyListItem) com.bumptech.glide.c_2.I.get(country)).hasSymbol;
                } else {
                    dotDecimal = null;
                }

            } else {
                dotDecimal = null;
            }

            decimalDotCache = dotDecimal;
            result = dotDecimal;

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
            result = isGerman();
        }

        return result;

    }

    /**
     * Doubles the Android ID and keeps the first 16 characters, which getBytes turns into the 16
     * bytes of an AES-128 key when every character is single-byte; repeated calls give the same
     * key as long as the ID stays the same.
     */
    public String getAesKeyString() {

        Context context1 = context;

        String aKey = new StringBuilder().append(
                    Settings.Secure.getString(context1.getContentResolver(), Settings.Secure.ANDROID_ID) +
                            Settings.Secure.getString(context1.getContentResolver(), Settings.Secure.ANDROID_ID)).substring(0, 16).toString();

        if (aKey == null || aKey.length() != 16){
            aKey = new StringBuilder(String.valueOf(Math.PI).replace(".", "").substring(0, 16)).reverse().toString();
        }

        return aKey;

    }

    /**
     * Decrypts the stream with AES in ECB mode with PKCS5 padding, reads one serialized
     * SealedObject from the plaintext and unseals it with the same cipher. Closing the
     * ObjectInputStream closes the whole chain, fis included. Cipher failures and an object that
     * is not a SealedObject propagate.
     */
    public Object readEncryptedObject(FileInputStream fis) throws IOException, ClassNotFoundException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // The key bytes are built once and reused from aesKey; they are rebuilt only when missing
        // or not 16 bytes long.
        if (aesKey == null || aesKey.length != 16){
            aesKey = getAesKeyString().getBytes();
        }

        SecretKeySpec sks = new SecretKeySpec(aesKey, "AES/ECB/PKCS5Padding");

        // decrypt
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, sks);
        BufferedInputStream bis = new BufferedInputStream(fis);

        CipherInputStream cis = new CipherInputStream(bis, cipher);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(cis);
        ObjectInputStream ois = new ObjectInputStream(bufferedInputStream);
        SealedObject sealedObject = (SealedObject) ois.readObject();
        ois.close();

        // Retrieve the decrypted object
        Object decryptedObj = sealedObject.getObject(cipher);

        return decryptedObj;

    }

    /**
     * Returns true when no request is needed: below API 33, or when POST_NOTIFICATIONS is already
     * granted (0 is PERMISSION_GRANTED). Otherwise it shows a dialog or launches the request and
     * returns false; the user's answer arrives later through the launcher or the dialog buttons.
     */
    public boolean checkNotificationPermission(Activity activity, ActivityResultLauncher launcher) {

        if (Build.VERSION.SDK_INT >= 33) {

            if (ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") == 0) {
                return true;
            }

            // When the system asks for a rationale, an explanation dialog comes first; its yes
            // button is handled by a listener that receives the launcher.
            if (activity.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {

                AlertDialogBuilder alert = new AlertDialogBuilder(activity);
                alert.setTitle(R.string.enable_notifications_title);
                alert.setMessage(R.string.enable_notifications_text);
                alert.setNegativeButton(R.string.no_button, new DialogButtonListener(this, 0));
                alert.setPositiveButton(R.string.yes_button, new com.facebook.login.d_2(1, launcher));
                alert.setCancelable(false);
                alert.show();

                return false;

            }

            // erst direkt anfragen, danach auf die Einstellungen verweisen
            if (!notificationPermissionAsked) {
                // With no rationale pending and no earlier request in this object, the system
                // permission dialog is launched directly.
                launcher.launch("android.permission.POST_NOTIFICATIONS");
                notificationPermissionAsked = true;
                return false;
            }

            // From then on a dialog is shown whose yes button is handled by DialogClickListener
            // with code 3 and whose no button by DialogButtonListener with code 1.
            AlertDialogBuilder alert = new AlertDialogBuilder(activity);
            alert.setTitle(R.string.enable_notifications_title);
            alert.setMessage(R.string.enable_notifications_text);
            alert.setNegativeButton(R.string.no_button, new DialogButtonListener(this, 1));
            alert.setPositiveButton(R.string.yes_button, new DialogClickListener(activity, 3));
            alert.setCancelable(false);
            alert.show();

            return false;

        }

        return true;

    }

    /**
     * A null context falls back to this object's context and then to the login session's. Null
     * means unknown: below API 23, no context found, or a failure.
     */
    public Boolean isIgnoringBatteryOptimizations(Context context1) {

        try {

            if (context1 == null && context != null) {
                context1 = context;
            }

            if (context1 == null && SyncSession.getLoginSession().hasContext() == true) {
                context1 = SyncSession.getLoginSession().getContext();
            }

            if (Build.VERSION.SDK_INT >= 23 && context1 != null) {

                PowerManager powerManager = (PowerManager) context1.getSystemService("power");
                return powerManager.isIgnoringBatteryOptimizations(context1.getPackageName());

            }

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        return null;

    }

    /**
     * Reports rooted only when every stage agrees: RootBeer's isRooted, the native library loaded,
     * dangerous props found, a working native call, then either test keys together with su found
     * or the su binary check, and finally one of the paths in hasSuBinary.
     */
    public boolean isRooted() {

        // Rootstatus wird zwischengespeichert
        if (rootedCache != null) {
            return rootedCache;
        }

        RootBeer rootChecker = new RootBeer(context);
        boolean isRooted = false;

        rootChecker.setLogging(false);
        QLog.LOGGING_LEVEL = QLog.NONE;

        if (rootChecker.isRooted()) {

            if (RootBeerNative.wasNativeLibraryLoaded() && rootChecker.checkForDangerousProps()) {

                RootBeerNative nativeCheck = new RootBeerNative();
                boolean nativeAvailable = false;

                try {
                    nativeCheck.setLogDebugMessages(false);
                    nativeAvailable = true;
                } catch (UnsatisfiedLinkError e) {
                }

                // && binds tighter than ||, so detectTestKeys and checkSuExists must both hold, or
                // checkForBinary("su") alone; hasSuBinary is required in either case.
                if (nativeAvailable && (rootChecker.detectTestKeys() && rootChecker.checkSuExists() || rootChecker.checkForBinary("su")) && hasSuBinary()) {
                    isRooted = true;
                }

            }

        }

        // Stored after the first run, so the probes are not repeated while this instance lives.
        rootedCache = isRooted;

        return isRooted;

    }

    /**
     * Exact, case-sensitive match against the cached list.
     */
    public boolean isSupportedCountry(String country) {

        if (supportedCountries == null) {
            supportedCountries = Arrays.asList(PreloadDefaults.sectionNames);
        }

        return supportedCountries.contains(country);

    }

    /**
     * 0 is ConnectionResult.SUCCESS; the minimum is the Play services version constant of the
     * library the app was built with.
     */
    public boolean isPlayServicesAvailable() {

        GoogleApiAvailability playServices = GoogleApiAvailability.getInstance();
        int minVersion = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;

        return playServices.isGooglePlayServicesAvailable(context, minVersion) == 0;

    }

    /**
     * Whether a user is signed in, that is whether SyncManager has a current user.
     */
    public boolean isLoggedIn() {
        return SyncManager.getInstance().getUserKey() != null;
    }

    /**
     * True when the active network is connected or still connecting; no active network, no
     * ConnectivityManager or a failure gives false. Whether the internet is actually reachable is
     * not tested.
     */
    public boolean isOnline() {

        boolean result = false;

        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");

            if (connectivityManager != null) {

                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                if (activeNetworkInfo != null) {

                    if (!activeNetworkInfo.isConnected() && !activeNetworkInfo.isConnectedOrConnecting()) {
                        return result;
                    }

                    result = true;

                }

            }

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        return result;

    }

    /**
     * Chooses the source for avatarId: a null id shows the no-image state and the placeholder, an
     * existing local file is loaded from disk, a positive id without a local file is loaded
     * through SyncManager.buildImageRequest, and zero or negative ids fall back to the
     * placeholder. The views in toHideAndShow switch to imageVisibility or noImageVisibility to
     * match, and afterLoad receives onPhotoLoaded(avatarId, success) either directly here or
     * through the Glide listeners.
     */
    public void loadImage(Activity activity, ImageView imageView, Integer avatarId, boolean isPrivateFile, boolean useFullImage, boolean centered,
                                 boolean rounded, Integer loadingPlaceholder, Integer errorPlaceholder, VisibilityToggle[] toHideAndShow, PhotoLoadCallback afterLoad) {

        try {

            if (avatarId == null) {

                if (toHideAndShow != null && toHideAndShow.length > 0) {

                    for (VisibilityToggle visibility : toHideAndShow) {

                        if (visibility.view != null) {
                            ((View) visibility.view).setVisibility(visibility.noImageVisibility);
                        }

                    }

                }

                // With a placeholder, ImageLoadCallback receives afterLoad, so the callback is
                // reported from Glide instead of here.
                if (loadingPlaceholder != null) {

                    try {

                        Glide.with(activity)
                                .load(loadingPlaceholder)
                                .listener(new ImageLoadCallback(afterLoad, avatarId))
                                .into(imageView);

                    } catch (Exception ex) {
                        AppResourceHolder.getInstance().logException(ex);
                    }

                } else if (afterLoad != null) {
                    afterLoad.onPhotoLoaded(avatarId, false);
                }

                return;

            }

            // Private photos use SyncManager.getPhotoLocalFile, public ones getPhotoFile.
            File toLoad = isPrivateFile ? SyncManager.getInstance().getPhotoLocalFile(avatarId.intValue(), false) : SyncManager.getInstance().getPhotoFile(avatarId.intValue(), false, false);

            // Offline, a missing private file is replaced by the public one when that exists on
            // disk.
            if (isPrivateFile && (toLoad == null || !toLoad.exists() || !toLoad.isFile()) && !isOnline()) {

                File publicFile = SyncManager.getInstance().getPhotoFile(avatarId, false, false);

                if (publicFile != null && publicFile.exists() && publicFile.isFile()) {
                    toLoad = publicFile;
                }

            }

            if (toLoad != null && toLoad.exists() && toLoad.isFile()) {

                try {

                    if (toHideAndShow != null && toHideAndShow.length > 0) {

                        for (VisibilityToggle visibility : toHideAndShow) {

                            if (visibility.view != null) {
                                ((View) visibility.view).setVisibility(visibility.imageVisibility);
                            }

                        }

                    }

                    // ConditionalViewCallback receives the placeholder, views and callback, so
                    // from here the outcome is reported from the Glide listener.
                    RequestBuilder builder = Glide.with(activity)
                            .load(toLoad)
                            .listener(new ConditionalViewCallback(loadingPlaceholder, toHideAndShow, afterLoad, avatarId, 0));

                    if (centered) {
                        builder = builder.apply(RequestOptions.centerInsideTransform());
                    }

                    if (rounded) {
                        builder = builder.apply(RequestOptions.centerCropTransform());
                    }

                    // The error placeholder is loaded as a drawable through Glide and is shown
                    // when the main request fails.
                    if (errorPlaceholder != null) {
                        RequestManager requestManager = Glide.with(activity);
                        builder = builder.error(requestManager.load(ContextCompat.getDrawable(activity, errorPlaceholder)));
                    }

                    // Initialisiere Bild mit Platzhalter
                    if (loadingPlaceholder != null) {
                        // The loading placeholder is drawn as a thumbnail while the file decodes.
                        builder = builder.thumbnail(Glide.with(activity).load(loadingPlaceholder).listener(new ViewVisibilityListener(toHideAndShow, afterLoad, avatarId, 0)));
                    }

                    builder.into(imageView);

                } catch (Exception ex) {

                    // If building the Glide request throws, the image is set without Glide: a
                    // circular RoundedBitmapDrawable when rounded is set, otherwise a bitmap from
                    // SyncManager or its broken image. Success reports true to afterLoad; a second
                    // failure shows the no-image state and the placeholder and reports false.
                    AppResourceHolder.getInstance().logException(ex);

                    try {

                        if (toHideAndShow != null && toHideAndShow.length > 0) {

                            for (VisibilityToggle visibility : toHideAndShow) {

                                if (visibility.view != null) {
                                    ((View) visibility.view).setVisibility(visibility.imageVisibility);
                                }

                            }

                        }

                        if (rounded == true) {

                            Resources resources = activity.getResources();
                            String path = toLoad.toString();
                            // decodes the file; a file that cannot be decoded gives an empty drawable
                            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(resources, path);

                            roundedDrawable.setCircular(true);
                            roundedDrawable.setAntiAlias(true);

                            imageView.setImageDrawable(roundedDrawable);

                        } else {

                            Bitmap bitmap;

                            // Private photos come from SyncManager.getPhotoBitmap; public ones
                            // decode the photo's private file path, with the broken image when the
                            // photo is unknown or decoding throws.
                            if (isPrivateFile) {
                                bitmap = SyncManager.getInstance().getPhotoBitmap(avatarId);
                            } else {

                                SyncManager syncManager = SyncManager.getInstance();
                                Photo photo = syncManager.getPhoto(avatarId);

                                if (photo != null) {

                                    try {
                                        bitmap = BitmapFactory.decodeFile(photo.getPrivateFile().getAbsolutePath());
                                    } catch (Exception ex2) {
                                        AppResourceHolder.getInstance().logException(ex2);
                                        bitmap = syncManager.getBrokenImage();
                                    }

                                } else {
                                    bitmap = syncManager.getBrokenImage();
                                }

                            }

                            imageView.setImageBitmap(bitmap);

                        }

                        if (afterLoad != null) {
                            afterLoad.onPhotoLoaded(avatarId, true);
                        }

                    } catch (Exception e) {

                        AppResourceHolder.getInstance().logException(e);

                        if (toHideAndShow != null && toHideAndShow.length > 0) {

                            for (VisibilityToggle visibility : toHideAndShow) {

                                if (visibility.view != null) {
                                    ((View) visibility.view).setVisibility(visibility.noImageVisibility);
                                }

                            }

                        }

                        if (loadingPlaceholder != null) {

                            try {

                                Glide.with(activity)
                                        .load(loadingPlaceholder)
                                        .listener(new ResourceLoadListener(this, 2))
                                        .into(imageView);

                            } catch (Exception ex2) {
                                AppResourceHolder.getInstance().logException(ex2);
                            }

                        }

                        if (afterLoad != null) {
                            afterLoad.onPhotoLoaded(avatarId, false);
                        }

                    }

                }

                return;

            }

            // No usable local file: positive ids are loaded through the request objects from
            // SyncManager.buildImageRequest.
            if (avatarId > 0) {

                try {

                    if (toHideAndShow != null && toHideAndShow.length > 0) {

                        for (VisibilityToggle visibility : toHideAndShow) {

                            if (visibility.view != null) {
                                ((View) visibility.view).setVisibility(visibility.imageVisibility);
                            }

                        }

                    }

                    // The main request asks for the private variant when isPrivateFile is set;
                    // ViewHideCallback handles its outcome.
                    RequestBuilder builder2 = Glide.with(activity).load(SyncManager.getInstance().buildImageRequest(avatarId, isPrivateFile));
                    builder2 = builder2.listener(new ViewHideCallback(isPrivateFile, loadingPlaceholder, toHideAndShow, afterLoad, avatarId));

                    if (centered == true) {
                        builder2 = builder2.apply(RequestOptions.centerInsideTransform());
                    }

                    if (rounded) {
                        builder2 = builder2.apply(RequestOptions.centerCropTransform());
                    }

                    // For public photos with useFullImage, a failed request falls back to the one
                    // built with true, which carries the error placeholder and, if given, the
                    // loading placeholder as thumbnail.
                    if (!isPrivateFile && useFullImage) {

                        RequestBuilder builder3 = Glide.with(activity).load(SyncManager.getInstance().buildImageRequest(avatarId, true));

                        if (errorPlaceholder != null) {
                            builder3 = builder3.error(Glide.with(activity).load(errorPlaceholder));
                        }

                        builder2 = builder2.error(loadingPlaceholder != null ? builder3.thumbnail(Glide.with(activity).load(loadingPlaceholder)) : builder3);

                    } else if (errorPlaceholder != null) {

                        RequestManager requestManager = Glide.with(activity);
                        builder2 = builder2.error(requestManager.load(ContextCompat.getDrawable(activity, errorPlaceholder)));

                    }

                    // For private photos the request built with false is shown as a thumbnail
                    // while the main one loads, with its own transforms and placeholder thumbnail;
                    // an error placeholder replaces the main request's error fallback.
                    if (isPrivateFile) {

                        RequestBuilder builder3 = Glide.with(activity).load(SyncManager.getInstance().buildImageRequest(avatarId, false)).listener(new ConditionalViewCallback(loadingPlaceholder, toHideAndShow, afterLoad, avatarId, 1));

                        if (centered == true) {
                            builder3 = builder3.apply(RequestOptions.centerInsideTransform());
                        }

                        if (rounded) {
                            builder3 = builder3.apply(RequestOptions.centerCropTransform());
                        }

                        if (errorPlaceholder != null) {
                            RequestManager requestManager = Glide.with(activity);
                            builder2 = builder2.error(requestManager.load(ContextCompat.getDrawable(activity, errorPlaceholder)));
                        }

                        if (loadingPlaceholder != null) {
                            builder3 = builder3.thumbnail(Glide.with(activity).load(loadingPlaceholder).listener(new ViewVisibilityListener(toHideAndShow, afterLoad, avatarId, 1)));
                        }

                        builder2 = builder2.thumbnail(builder3);

                    } else if (loadingPlaceholder != null && !useFullImage) {
                        // Public photos without useFullImage show the loading placeholder as a
                        // thumbnail.
                        builder2 = builder2.thumbnail(Glide.with(activity).load(loadingPlaceholder).listener(new ViewVisibilityListener(toHideAndShow, afterLoad, avatarId, 2)));
                    }

                    builder2.into(imageView);

                } catch (Exception ex) {

                    AppResourceHolder.getInstance().logException(ex);

                    if (toHideAndShow != null && toHideAndShow.length > 0) {

                        for (VisibilityToggle visibility : toHideAndShow) {

                            if (visibility.view != null) {
                                ((View) visibility.view).setVisibility(visibility.noImageVisibility);
                            }

                        }

                    }

                    // fehlertoleranter Fallback
                    if (loadingPlaceholder != null) {

                        try {
                            Glide.with(activity)
                                    .load(loadingPlaceholder)
                                    .listener(new ResourceLoadListener(this, 3)).into(imageView);
                        } catch (Exception ex2) {
                            AppResourceHolder.getInstance().logException(ex2);
                        }

                    }

                    if (afterLoad != null) {
                        afterLoad.onPhotoLoaded(avatarId, false);
                    }

                }

            } else {

                // Zero or negative ids have no image to load: the views switch to the no-image
                // state and the placeholder is shown.
                if (toHideAndShow != null && toHideAndShow.length > 0) {

                    for (VisibilityToggle visibility : toHideAndShow) {

                        if (visibility.view != null) {
                            ((View) visibility.view).setVisibility(visibility.noImageVisibility);
                        }

                    }

                }

                // Initialisiere Bild mit Platzhalter
                if (loadingPlaceholder != null) {

                    try {

                        Glide.with(activity)
                                .load(loadingPlaceholder)
                                .listener(new ResourceLoadListener(this, 0))
                                .into(imageView);

                    } catch (Exception ex2) {
                        AppResourceHolder.getInstance().logException(ex2);
                    }

                }

                if (afterLoad != null) {
                    afterLoad.onPhotoLoaded(avatarId, false);
                }

            }

        } catch (Exception ex) {

            // Any unexpected failure ends in the same no-image state with the placeholder, and
            // afterLoad receives false.
            AppResourceHolder.getInstance().logException(ex);

            try {

                if (toHideAndShow != null && toHideAndShow.length > 0) {

                    for (VisibilityToggle visibility : toHideAndShow) {

                        if (visibility.view != null) {
                            ((View) visibility.view).setVisibility(visibility.noImageVisibility);
                        }

                    }

                }

                if (loadingPlaceholder != null) {

                    try {
                        Glide.with(activity)
                                .load(loadingPlaceholder)
                                .listener(new ResourceLoadListener(this, 1)).into(imageView);
                    } catch (Exception ex2) {
                        AppResourceHolder.getInstance().logException(ex2);
                    }

                }

                if (afterLoad != null) {
                    afterLoad.onPhotoLoaded(avatarId, false);
                }

            } catch (Exception ex2) {
                AppResourceHolder.getInstance().logException(ex2);
            }

        }

    }

    /**
     * 0 is Monday through 6 Sunday, a Monday-first index; any other value gives null.
     */
    public String getDayName(int day) {

        String result = null;

        Context context1 = context;

        switch (day) {
            case 6:
                result = context1.getString(R.string.day_sunday);
                break;
            case 0:
                result = context1.getString(R.string.day_monday);
                break;
            case 1:
                result = context1.getString(R.string.day_tuesday);
                break;
            case 2:
                result = context1.getString(R.string.day_wednesday);
                break;
            case 3:
                result = context1.getString(R.string.day_thursday);
                break;
            case 4:
                result = context1.getString(R.string.day_friday);
                break;
            case 5:
                result = context1.getString(R.string.day_saturday);
                break;
        }

        return result;

    }

    /**
     * Parses both yyyyMMdd strings with apiDateFormat in the default time zone and returns the
     * whole days between them; a parse failure is logged and gives -1.
     */
    public long daysBetween(String startDate, String endDate) {

        long difference = -1;
        DateFormat dateFormat = apiDateFormat;

        try {

            Date startDateD = dateFormat.parse(startDate);
            Date endDateD = dateFormat.parse(endDate);
            long difference2 = endDateD.getTime() - startDateD.getTime();
            // 8.64E07 is the number of milliseconds in a day. Rounding absorbs daylight-saving
            // shifts: a span of 23 hours is 0.96 days and counts as 1.
            difference = Math.round(difference2 / 8.64E07);

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        return difference;

    }

    /**
     * A null context falls back to this object's; the view must be attached, since without a
     * window token nothing is hidden.
     */
    public void hideKeyboard(Context context, View view) {

        try {

            if (context == null) {
                context = this.context;
            }

            if (context != null && view != null && ((view.getApplicationWindowToken()) != null)) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

    }

    /**
     * Tries the store app first; when no app handles that intent it opens the web store page, and
     * when starting from this context throws AndroidRuntimeException it retries with
     * FLAG_ACTIVITY_NEW_TASK. Returns false only when a failure reaches the outer catch.
     */
    public boolean openPlayStore() {

        Context context1 = context;
        boolean result;

        try {

            String packageName = context1.getPackageName();
            result = true;

            try {
                context1.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                context1.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            } catch (AndroidRuntimeException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context1.startActivity(intent);
            }

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
            result = false;
        }

        return result;

    }

    /**
     * Clears SyncManager's cache and this object's month, decimal and unit-label caches, cancels
     * scheduled sync work, then starts the launch activity on a cleared task. The cached date
     * formatters and the root result are left as they are.
     */
    public void restartApp() {

        Context context1 = context;

        try {
            SyncManager.getInstance().clearCache();
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        monthFirstCache = null;
        orderedUnitNames = null;
        decimalDotCache = null;

        // Synchronisierung stoppen
        try {

            int sdkInt = Build.VERSION.SDK_INT;

            // On API 26+ with a sync marked as scheduled, the job is cancelled through
            // JobScheduler by its id; otherwise the alarm is cancelled, and AlarmManager only
            // cancels alarms whose PendingIntent matches this one by request code and intent.
            if (sdkInt >= 26 && SyncServiceStarter.syncScheduled.get()) {
                ((JobScheduler) context1.getSystemService(JobScheduler.class)).cancel(62441);
            } else {
                PendingIntent service = PendingIntent.getService(context1, 10123, new Intent(context1, SyncIntentService.class), 335544320);
                ((AlarmManager) context1.getSystemService("alarm")).cancel(service);
            }

            // The shared flag is cleared so it matches the cancelled state.
            SyncServiceStarter.syncScheduled.set(false);

            if (sdkInt >= 26) {

                AtomicBoolean extraJobScheduled = SyncServiceStarter.chatRetrievalScheduled;

                if (extraJobScheduled.get()) {
                    ((JobScheduler) context1.getSystemService(JobScheduler.class)).cancel(64137);
                    extraJobScheduled.set(false);
                }

            }

        } catch (Exception ex) {

            try {
                AppResourceHolder.getInstance().logException(ex);
            } catch (Exception ex2) {
            }

        }

        // getLaunchIntentForPackage returns null for a package without a launch activity, which
        // would throw here. CLEAR_TOP with NEW_TASK brings the start activity to the front and
        // finishes the activities above it.
        Intent launchIntent = context1.getPackageManager().getLaunchIntentForPackage(context1.getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context1.startActivity(launchIntent);

    }

    /**
     * Fills the ad bar once. availableWidth is in dp. Existing ImageView children are removed
     * first, so repeated calls do not stack arrows. With an ad it adds back and info arrows,
     * raises the ad counters and shows the ad as image or text; without one it hands over to
     * showAd in default-only mode.
     */
    public void setupAdLayout(final Activity activity, final RelativeLayout adBar, final String defaultTitle, Boolean defaultOnly, float availableWidth, final Ad selectedAd) {

        adBar.setBackgroundColor(activity.getResources().getColor(R.color.colorAccentTransparent));

        TextView textView = null;

        try {

            HashSet imgChildren = new HashSet();
            textView = null;

            for (int i = 0; i < adBar.getChildCount(); i++) {
                View childAt = adBar.getChildAt(i);

                if (childAt instanceof TextView && textView == null) {
                    textView = (TextView) childAt;
                } else if (childAt instanceof ImageView) {
                    imgChildren.add(childAt);
                }

            }

            if (imgChildren.size() > 0) {

                for (Object imgChild : imgChildren) {
                    adBar.removeView((View) imgChild);
                }

            }

            // The supporter text replaces the default ad text for subscribers or when the "us_dba"
            // preference is true, and only while the view still shows R.string.ad_text.
            if (textView != null && (SyncManager.getInstance().isSubscribed() || SyncManager.getInstance().hasPref("us_dba") && SyncManager.getInstance().getBooleanPref("us_dba", false))
                    && textView.getText().equals(activity.getString(R.string.ad_text))) {
                textView.setText(R.string.ad_text_supporter);
            }

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        // Below 320 dp the bar keeps its current height and visibility.
        if (availableWidth >= 320) {
            adBar.setMinimumHeight(dpToPx(60));
            adBar.setVisibility(View.VISIBLE);
        }

        if (selectedAd != null) {

            // Space left beside a 320 dp ad, capped at 120 dp: a 411 dp screen leaves 91, which
            // selects 5 dp padding and makes each arrow 45 dp wide.
            int maxWidth = (Float.valueOf(availableWidth).intValue() - 320);

            // limit size
            maxWidth = maxWidth > 120 ? 120 : maxWidth;

            int availablePadding = dpToPx(3);

            if (maxWidth > 100) {
                availablePadding = dpToPx(6);
            } else if (maxWidth > 90) {
                availablePadding = dpToPx(5);
            } else if (maxWidth > 80) {
                availablePadding = dpToPx(4);
            }

            // The back arrow sits at the start and the info arrow at the end, both 50 dp tall and
            // centred vertically.
            RelativeLayout.LayoutParams prevParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            prevParams.height = dpToPx(50);
            prevParams.width = dpToPx(maxWidth / 2);

            ImageView previous = new ImageView(activity);
            previous.setId(View.generateViewId());
            previous.setPadding(availablePadding, availablePadding * 2, availablePadding, availablePadding * 2);
            prevParams.addRule(RelativeLayout.CENTER_VERTICAL);

            previous.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(activity).load(R.drawable.ad_bar_back).into(previous);
            adBar.addView(previous, prevParams);

            RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nextParams.height = dpToPx(50);
            nextParams.width = dpToPx(maxWidth / 2);
            nextParams.addRule(RelativeLayout.CENTER_VERTICAL);
            nextParams.addRule(RelativeLayout.ALIGN_PARENT_END);

            ImageView next = new ImageView(activity);
            next.setId(View.generateViewId());
            next.setPadding(availablePadding, availablePadding * 2, availablePadding, availablePadding * 2);

            next.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(activity).load(R.drawable.ad_bar_info).into(next);
            adBar.addView(next, nextParams);

            // AdInfoClickListener gets code 0 for the info arrow and 1 for the back arrow.
            next.setOnClickListener(new AdInfoClickListener(activity, 0));

            previous.setOnClickListener(new AdInfoClickListener(activity, 1));

            // increase ad counters
            SyncManager.getInstance().putPrefForUser(SyncManager.getInstance().getIntPref(0, "us_advcnt_lst") + 1, "us_advcnt_lst");
            // Both per-user counters, us_advcnt_lst and us_advcnt, are read with 0 as default and
            // raised by one each time an ad is laid out.
            SyncManager.getInstance().putPrefForUser(SyncManager.getInstance().getIntPref(0, "us_advcnt") + 1, "us_advcnt");

            // Padding values from the ad replace only the sides they set; the other sides keep the
            // bar's current padding.
            if (selectedAd.getPaddingBottom() != null || selectedAd.getPaddingTop() != null || selectedAd.getPaddingEnd() != null || selectedAd.getPaddingStart() != null) {

                int top = selectedAd.getPaddingTop() != null ? selectedAd.getPaddingTop() : adBar.getPaddingTop();
                int bottom = selectedAd.getPaddingBottom() != null ? selectedAd.getPaddingBottom() : adBar.getPaddingBottom();
                int start = selectedAd.getPaddingStart() != null ? selectedAd.getPaddingStart() : adBar.getPaddingStart();
                int end = selectedAd.getPaddingEnd() != null ? selectedAd.getPaddingEnd() : adBar.getPaddingEnd();

                adBar.setPadding(start, top, end, bottom);

            }

            // Shrinks the bar to its content and centres it horizontally for RelativeLayout and
            // LinearLayout parents; other parent types are left alone.
            if (selectedAd.isForceWrapContent()) {

                try {

                    ViewGroup.LayoutParams params = adBar.getLayoutParams();

                    if (params instanceof RelativeLayout.LayoutParams) {

                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        adBar.setLayoutParams(params);

                    } else if (params instanceof LinearLayout.LayoutParams) {

                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
                        adBar.setLayoutParams(params);

                    }

                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }

            }

            // An image ad needs its file on disk; clicks move from the bar to the image view.
            if (selectedAd.getImgFile() != null && selectedAd.getImgFile().exists() && selectedAd.getImgFile().isFile()) {

                adBar.setOnClickListener(null);
                adBar.setClickable(false);

                ImageView imageView = new ImageView(activity);
                imageView.setOnClickListener(selectedAd.getOnClickListener(activity));

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                // Size defaults to 320x50 dp when the ad gives none or a non-positive value, plus
                // 5 dp of extra height and the bar's padding: 320 dp at density 2 with 8 px
                // padding on each side gives 656 px.
                int width = selectedAd.getWidth() != null && selectedAd.getWidth().intValue() > 0 ? selectedAd.getWidth().intValue() : 320;
                width = AppUtils.getInstance().dpToPx(width);
                width += adBar.getPaddingStart();
                width += adBar.getPaddingEnd();

                params.width = width;

                int height = selectedAd.getHeight() != null && selectedAd.getHeight().intValue() > 0 ? selectedAd.getHeight().intValue() : 50;
                height = AppUtils.getInstance().dpToPx(height);
                height += AppUtils.getInstance().dpToPx(5);
                height += adBar.getPaddingTop();
                height += adBar.getPaddingBottom();

                params.height = height;

                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(selectedAd.getBackgroundColor())) {

                    try {
                        adBar.setBackgroundColor(Color.parseColor("#" + selectedAd.getBackgroundColor().trim()));
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }

                }

                adBar.addView(imageView, params);

                // The signature keyed on the ad version makes Glide load the file again when the
                // version changes instead of serving a cached copy. The impression is recorded
                // only when the load starts without an IllegalArgumentException.
                try {

                    ((RequestBuilder) Glide.with(activity)
                            .load(selectedAd.getImgFile())
                            .signature(new ObjectKey(selectedAd.getVersion())))
                            .into(imageView);

                    SyncManager.getInstance().recordAdImpressionSync(selectedAd);

                } catch (IllegalArgumentException e) {
                }

            } else if (!TextUtils.isEmpty(selectedAd.getText()) && textView != null) {

                // Text ads make the whole bar clickable; colours are parsed as hex after a "#"
                // prefix, and a parse failure is logged and leaves the current colour.
                adBar.setClickable(true);
                adBar.setOnClickListener(selectedAd.getOnClickListener(activity));

                if (!TextUtils.isEmpty(selectedAd.getTextColor())) {

                    try {
                        textView.setTextColor(Color.parseColor("#" + selectedAd.getTextColor().trim()));
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }

                }

                textView.setVisibility(View.VISIBLE);
                textView.setText(selectedAd.getText());

                if (!TextUtils.isEmpty(selectedAd.getBackgroundColor())) {

                    try {
                        adBar.setBackgroundColor(Color.parseColor("#" + selectedAd.getBackgroundColor().trim()));
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }

                }

                // With room beside the ad, the text is placed between the two arrows.
                if (maxWidth > 0) {

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.END_OF, previous.getId());
                    params.addRule(RelativeLayout.START_OF, next.getId());
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    textView.setLayoutParams(params);

                }

                SyncManager.getInstance().recordAdImpressionSync(selectedAd);

            }

            // no ad available
        } else {

            // No ad: with defaultOnly null, which is what showAd passes here, showAd is called
            // again in default-only mode whether online or not; with true nothing more happens,
            // and with false only an online device calls it.
            if ((defaultOnly != null && defaultOnly == true) || isOnline() == false) {

                if(defaultOnly == null){
                    showAd(activity, adBar, defaultTitle, true);
                }

            } else {

                try {

                    adBar.setOnClickListener(null);
                    adBar.setClickable(false);
                    showAd(activity, adBar, defaultTitle, true);

                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }

            }

        }

    }

    /**
     * Passes defaultOnly as null, so only the checks inside showAd can force default-only mode.
     */
    public void showAdSimple(Activity activity, RelativeLayout adBar, String defaultTitle) {

        showAd(activity, adBar, defaultTitle, null);

    }

    /**
     * Decides whether and how the ad bar is filled. Subscribers without "us_showAds" get nothing.
     * Default-only mode is forced by the "us_dmo" preference, an empty title or a screen narrower
     * than 370 dp. With an ad, or in default-only mode, a Timer runs AdRefreshTask at once and
     * then every 30 seconds; otherwise setupAdLayout runs once with no ad. Failures hide the bar.
     */
    public void showAd(final Activity passedActivity, final RelativeLayout adBar, final String defaultTitle, Boolean defaultOnly) {

        if (adBar == null) {
            return;
        }

        try {

            if (SyncManager.getInstance().isSubscribed() == true && SyncManager.getInstance().getBooleanPref("us_showAds", false) == false) {
                return;
            }

            if (SyncManager.getInstance().hasPref("us_dmo") && SyncManager
                    .getInstance().getBooleanPref("us_dmo", false)) {
                defaultOnly = true;
            }

            if (TextUtils.isEmpty(defaultTitle)) {
                defaultOnly = true;
            }

            // Pixel width divided by density gives dp: 1080 px at density 2.625 is about 411 dp.
            float width = passedActivity.getResources().getDisplayMetrics().widthPixels / passedActivity.getResources().getDisplayMetrics().density;

            if (width < 370) {
                defaultOnly = true;
            }

            Ad selectedAd = findNearestAd(defaultOnly);

            if (selectedAd != null || (defaultOnly != null && defaultOnly == true)) {

                Ad[] adData = new Ad[] { selectedAd };

                Timer tasks = new Timer();

                // every 30s
                TimerTask timerTask = new AdRefreshTask(this, passedActivity, adBar, defaultTitle, width, adData);

                // A delay of 0 runs the first refresh immediately; scheduleAtFixedRate then
                // repeats it every 30,000 ms.
                tasks.scheduleAtFixedRate(timerTask, 0L, 30000L);

            } else {
                setupAdLayout(passedActivity, adBar, defaultTitle, null, width, selectedAd);
            }

        } catch (Exception e) {

            AppResourceHolder.getInstance().logException(e);
            adBar.setVisibility(View.GONE);

        }

    }

    /**
     * Turns the text field into a tap target: at most 10 characters, no key listener and not
     * focusable, so it cannot be typed into; taps go to DatePickerOnClickListener together with
     * all the flags.
     */
    public void setupDateField(final NoMultipleWhitespacesNoIllegalEditText expireDate, final Context context, boolean past, boolean showTime, boolean doneAddButton, final boolean
            isDob, boolean nextEditText) {

        expireDate.setMaxLength(10);

        try {
            expireDate.setKeyListener(null);
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        expireDate.setFocusable(false);

        expireDate.setOnClickListener(new DatePickerOnClickListener(this, expireDate, doneAddButton, context, isDob, nextEditText, past, showTime));

    }

    /**
     * For content URIs the resolver's "_display_name" column is used; otherwise, or when that
     * gives null, the last path segment. An empty result or any failure gives the localized
     * unknown-name string.
     */
    public String getFileName(Uri uri) {

        String result = null;
        Context context1 = context;

        try {

            if (uri.getScheme().equals("content")) {

                Cursor cursor = null;

                try {

                    cursor = context1.getContentResolver().query(uri, null, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        // getColumnIndex returns -1 when the column is absent, getString then
                        // throws, and the outer catch returns the unknown-name string.
                        result = cursor.getString(cursor.getColumnIndex("_display_name"));
                    }

                } finally {

                    if (cursor != null) {
                        cursor.close();
                    }

                }

            }

            if (result == null) {
                result = uri.getPath();
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }

            if (TextUtils.isEmpty(result)) {
                result = context1.getString(R.string.sewing_supply_fabrics_file_name_unknown);
            }

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
            result = context1.getString(R.string.sewing_supply_fabrics_file_name_unknown);
        }

        return result;

    }

    /**
     * The same text within 3 seconds of its last display is dropped; anything else cancels the
     * current toast and shows the new one. Times are kept per text for the life of this instance.
     */
    public void showToast(Context context, String s) {

        if (toastTimes == null) {
            toastTimes = new ConcurrentHashMap();
        }

        // dieselbe Meldung höchstens alle 3 Sekunden
        if (toastTimes.containsKey(s)) {

            // A text shown at time t is dropped at t + 2000 ms and shown again at t + 3000 ms,
            // which also starts a new window.
            if (((Long) toastTimes.get(s)).longValue() + 3000 <= System.currentTimeMillis()) {

                toastTimes.put(s, System.currentTimeMillis());

                if (currentToast != null) {
                    currentToast.cancel();
                }

                currentToast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
                currentToast.show();

            }

        } else {

            toastTimes.put(s, System.currentTimeMillis());

            if (currentToast != null) {
                currentToast.cancel();
            }

            currentToast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
            currentToast.show();

        }

    }

    /**
     * Expects dd.MM.yyyy: month-first turns it into MM/dd/yyyy by moving the parts, otherwise the
     * dots simply become slashes. Input too short for the substrings is logged and returned
     * unchanged, and null comes back as null.
     */
    public String formatDateForInput(String dateString) {

        String result = dateString;

        try {

            if (isMonthFirst()) {

                String month = result.substring(3, 5);
                String day = result.substring(0, 2);
                String year = result.substring(6);

                result = month + "/" + day + "/" + year;

            } else {
                result = result.replace(".", "/");
            }

        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        return result;

    }

}
