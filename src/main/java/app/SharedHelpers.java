/*
 * Gathers many unrelated helper implementations into one class. It implements factory, cache,
 * loader, transcoder and callback interfaces, mostly with stateless or empty bodies, and adds
 * static utilities for SQLite argument binding, UTF-8 validation and line paths. Its state is held
 * in lazily filled static caches: a reflected View.setFrame method, the View mViewFlags field and
 * a shared LoginLogger, each looked up on first use and then reused. The location handler checks
 * the connected service's features and either sends a callback-based request or reads the reply at
 * once, completing the given CompletionSource. Card padding updates first sync the ShadowDrawable
 * state and then derive the shadow insets from it.
 */
package app;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginLogger;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.zzj;
import com.google.android.gms.internal.play_billing.f1_2;
import com.google.android.gms.location.LastLocationRequest;

import bitmaps.BitmapSource;

import card.CardMetrics;
import card.ShadowDrawable;

import app.checks.ComparisonUtils;

import convert.ValueMapper;

import diskcache.FileCache;

import engine.CacheWriter;
import engine.LoadedResource;
import engine.ReusableResource;

import app.views.AppRequestManager;

import gmsclient.ServiceClient;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;

import keys.KeyUpdater;
import keys.LoadOptions;

import kotlin.coroutines.CoroutineContext;

import loaders.DataLoader;
import loaders.LoaderFactory;
import loaders.LoaderRegistry;
import loaders.UnitLoader;

import locationfeatures.LocationFeatures;

import org.json.JSONObject;

import app.dialog2.SessionTokenStore;
import app.dialog2.ResultCallback;

import pool.PoolFactory;

import recycle.BitmapRecycler;

import remote.ClientCall;

import requests.ManagerFactory;

import sdkcore.ProfileStore;
import sdkcore.SdkConfig;

import sqlite.OpenHelper;
import sqlite.OpenHelperConfig;
import sqlite.OpenHelperFactory;
import sqlite.SqliteProgram;

import tasks.CompletionSource;

import text.DirectionAlgorithm;
import text.DirectionHeuristic;
import text.DirectionHeuristics;

import transcode.Transcoder;


import app.log.MultiTypeAdapter;

public class SharedHelpers implements ViewModelProvider.Factory, OpenHelperFactory, PoolFactory, ValueMapper, ResultCallback, ClientCall, ManagerFactory, BitmapSource, FileCache, KeyUpdater, DirectionAlgorithm, BitmapRecycler, CoroutineContext.Key, LoaderFactory, Transcoder {
    /**
     * Created lazily by getLoginManager and then shared by every instance of this class.
     */
    public static LoginLogger loginManager;
    /**
     * setFrameMethod and setFrameMethodFetched form a once-only cache for setFrame. The flag is
     * set after the first lookup even when that lookup failed, so a missing method is never
     * searched for again.
     */
    public static Method setFrameMethod;
    public static boolean setFrameMethodFetched;
    /**
     * viewFlagsField and viewFlagsFieldFetched form the same once-only cache, used by
     * setViewFlags.
     */
    public static Field viewFlagsField;
    public static boolean viewFlagsFieldFetched;
    public static final SharedHelpers defaultInstance = new SharedHelpers();
    public static final SharedHelpers secondaryInstance = new SharedHelpers();
    public static final SharedHelpers tertiaryInstance = new SharedHelpers();
    public static final SharedHelpers quaternaryInstance = new SharedHelpers();
    public static final SharedHelpers quinaryInstance = new SharedHelpers();
    public static final SharedHelpers senaryInstance = new SharedHelpers();
    public static final SharedHelpers septenaryInstance = new SharedHelpers();
    public static final SharedHelpers octonaryInstance = new SharedHelpers();
    public static final SharedHelpers nonaryInstance = new SharedHelpers();
    public static final SharedHelpers decenaryInstance = new SharedHelpers();
    public static final SharedHelpers undenaryInstance = new SharedHelpers();
    public static final SharedHelpers duodenaryInstance = new SharedHelpers();
    public static final SessionTokenStore zeroCounter = new SessionTokenStore(0);

    /**
     * Sets the referrer flag in the SDK's app-event preferences. apply writes asynchronously, so
     * this returns before the value reaches disk.
     */
    public static final void markReferrerUpdated() {
        SdkConfig.getApplicationContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0).edit().putBoolean("is_referrer_updated", true).apply();
    }

    public SharedHelpers() {
    }

    public SharedHelpers(Object ignored) {
    }

    /**
     * Binds args in order to placeholders 1..n, and a null array binds nothing. Floats widen to
     * double, while all integral types and booleans (as 1 or 0) bind as long. An unsupported type
     * throws, and the placeholders before it stay bound. For example, {null, 5, "a"} binds null at
     * 1, long 5 at 2 and a string at 3.
     */
    public static void bindArgs(SqliteProgram program, Object[] args) {
        if (args == null) {
            return;
        }
        // SQLite bind indices start at 1.
        int index = 0;
        for (Object arg : args) {
            index++;
            if (arg == null) {
                program.bindNull(index);
            } else if (arg instanceof byte[]) {
                program.bindBlob(index, (byte[]) arg);
            } else if (arg instanceof Float) {
                program.bindDouble(index, ((Number) arg).floatValue());
            } else if (arg instanceof Double) {
                program.bindDouble(index, ((Number) arg).doubleValue());
            } else if (arg instanceof Long) {
                program.bindLong(index, ((Number) arg).longValue());
            } else if (arg instanceof Integer) {
                program.bindLong(index, ((Number) arg).intValue());
            } else if (arg instanceof Short) {
                program.bindLong(index, ((Number) arg).shortValue());
            } else if (arg instanceof Byte) {
                program.bindLong(index, ((Number) arg).byteValue());
            } else if (arg instanceof String) {
                program.bindString(index, (String) arg);
            } else {
                if (!(arg instanceof Boolean)) {
                    throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index + " Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String");
                }
                program.bindLong(index, ((Boolean) arg).booleanValue() ? 1L : 0L);
            }
        }
    }

    /**
     * Builds a path holding a single straight segment from the start point to the end point.
     */
    public static Path createLinePath(float startX, float startY, float endX, float endY) {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        return path;
    }

    /**
     * Returns the wrapper kept in refHolder.target while it wraps an equal database, so repeated
     * calls for one database share one wrapper. A different database gets a new wrapper, which
     * replaces the stored one.
     */
    public static FrameworkSQLiteDatabase getWrapperDatabase(MultiTypeAdapter refHolder, SQLiteDatabase sqLiteDatabase) {
        ComparisonUtils.checkNotNull(refHolder, "refHolder");
        ComparisonUtils.checkNotNull(sqLiteDatabase, "sqLiteDatabase");
        FrameworkSQLiteDatabase cached = (FrameworkSQLiteDatabase) refHolder.target;
        if (cached != null && ComparisonUtils.areEqual(cached.delegate, sqLiteDatabase)) {
            return cached;
        }
        FrameworkSQLiteDatabase wrapper = new FrameworkSQLiteDatabase(sqLiteDatabase);
        refHolder.target = wrapper;
        return wrapper;
    }

    @Override
    public OpenHelper create(OpenHelperConfig config) {
        return new FrameworkSQLiteOpenHelper(config.context, config.name, config.callback, config.useNoBackupDirectory, config.allowDataLossOnRecovery);
    }

    @Override
    public void putFile(Key key, CacheWriter writer) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {
    }

    @Override
    public void trimMemory(int level) {
    }

    /**
     * Answers a last-location call for the connected client. In the request-based path the result
     * reaches completion later through the c_2 callback binder. In the fallback path the reply is
     * read here and completion gets the Location, or null. Any throwable, checked or not, is
     * rethrown unchanged through rethrow.
     */
    @Override
    public void accept(ServiceClient client, Object source) {
        try {
            ServiceClient locationClient = (com.google.android.gms.internal.location.d_2) client;
            CompletionSource completion = (CompletionSource) source;
            LastLocationRequest request = new LastLocationRequest(Long.MAX_VALUE, 0, false, null, null);
            Feature requiredFeature = LocationFeatures.lastLocationWithRequest;
            zzj connectionInfo = locationClient.connectionInfo;
            Parcelable noLocation = null;
            Feature[] features;
            // With no connection info there is no feature list, and that counts as unsupported.
            if (connectionInfo == null) {
                features = null;
            } else {
                features = connectionInfo.s;
            }
            // The request-based call is only used when the service offers a new enough version of it.
            boolean supported;
            if (features != null) {
                Feature feature = null;
                for (Feature candidate : features) {
                    if ("get_last_location_with_request".equals(candidate.getName())) {
                        feature = candidate;
                        break;
                    }
                }
                supported = feature != null && feature.getVersion() >= requiredFeature.getVersion();
            } else {
                supported = false;
            }
            if (supported) {
                com.google.android.gms.internal.location.h_2 service = (com.google.android.gms.internal.location.h_2) locationClient.getService();
                com.google.android.gms.internal.location.c_2 callback = new com.google.android.gms.internal.location.c_2(completion);
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.google.android.gms.location.internal.IGoogleLocationManagerService");
                int ignored = com.google.android.gms.internal.location.b_2.a;
                // The 1 marks a non-null request, and its fields are written right after it.
                data.writeInt(1);
                request.writeToParcel(data, 0);
                data.writeStrongBinder(callback);
                Parcel reply = Parcel.obtain();
                // Both parcels are recycled even when the transaction or readException throws.
                try {
                    service.b.transact(82, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            } else {
                com.google.android.gms.internal.location.h_2 service = (com.google.android.gms.internal.location.h_2) locationClient.getService();
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.google.android.gms.location.internal.IGoogleLocationManagerService");
                Parcel reply = Parcel.obtain();
                try {
                    service.b.transact(7, data, reply, 0);
                    reply.readException();
                } catch (RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                Parcelable.Creator<Location> creator = Location.CREATOR;
                int ignored = com.google.android.gms.internal.location.b_2.a;
                // A flag int of 0 means the service sent no location, so null becomes the result.
                Location location = (Location) (reply.readInt() != 0 ? (Parcelable) creator.createFromParcel(reply)
                        : noLocation);
                reply.recycle();
                completion.setResult(location);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Checks bytes[index, limit) as UTF-8 using signed byte values. Continuation bytes 0x80..0xBF
     * are -128..-65, so a test of <= -65 means "is a continuation". The first loop skips the ASCII
     * prefix cheaply. For example, with C3 A9 the lead -61 is below -32 and not below -62, and the
     * continuation -87 passes, so the pair is accepted.
     */
    public static boolean isValidUtf8(final byte[] bytes, int index, int limit) {
        while (index < limit && bytes[index] >= 0) {
            index++;
        }
        if (index >= limit) {
            return true;
        }
        while (index < limit) {
            int next = index + 1;
            int lead = bytes[index];
            if (lead < 0) {
                if (lead < -32) {
                    // Two-byte sequence.
                    if (next >= limit) {
                        return false;
                    }
                    // Leads C0 and C1 (-64 and -63) could only encode overlong forms, so they fall
                    // through to false.
                    if (lead >= -62) {
                        index = next + 1;
                        if (bytes[next] <= -65) {
                            continue;
                        }
                    }
                } else if (lead < -16) {
                    // Three-byte sequence; rejects overlong forms and surrogates.
                    if (next >= limit - 1) {
                        // A three-byte sequence cut short by limit is handed to f1_2.a, and only a
                        // zero result counts as valid.
                        return f1_2.a(bytes, next, limit) == 0;
                    }
                    int thirdIndex = next + 1;
                    byte second = bytes[next];
                    // After lead E0 (-32) the second byte must be at least A0 (-96), or the form
                    // is overlong. After ED (-19) it must be below A0, which excludes surrogates.
                    if (second <= -65 && ((lead != -32 || second >= -96) && (lead != -19 || second < -96))) {
                        index = thirdIndex + 1;
                        if (bytes[thirdIndex] <= -65) {
                            continue;
                        }
                    }
                } else {
                    // Four-byte sequence; rejects overlong forms and code points above U+10FFFF.
                    if (next >= limit - 2) {
                        // A four-byte sequence cut short by limit is also handed to f1_2.a, with
                        // zero meaning valid.
                        return f1_2.a(bytes, next, limit) == 0;
                    }
                    int thirdIndex = next + 1;
                    byte second = bytes[next];
                    // The shift combines the lead's low bits with second minus 0x90, and a zero
                    // after >> 30 accepts only valid pairs. For example, F0 90 gives 0 and is
                    // accepted. F0 8F gives -1 and is rejected as overlong. F4 90 gives 1 and is
                    // rejected as above U+10FFFF.
                    if (second <= -65 && (((lead << 28) + (second + 112)) >> 30) == 0) {
                        int fourthIndex = thirdIndex + 1;
                        if (bytes[thirdIndex] <= -65) {
                            index = fourthIndex + 1;
                            if (bytes[fourthIndex] <= -65) {
                                continue;
                            }
                        }
                    }
                }
                return false;
            }
            index = next;
        }
        return true;
    }

    @Override
    public void onError(FacebookException facebookException) {
        Parcelable.Creator<Profile> creator = Profile.CREATOR;
        Log.e("Profile", ComparisonUtils.withPrefix(facebookException, "Got unexpected exception: "));
    }

    @Override
    public void onSuccess(JSONObject object) {
        String id = object == null ? null : object.optString("id");
        if (id == null) {
            Log.w("Profile", "No user ID returned on Me request");
            return;
        }
        String link = object.optString("link");
        String picture = object.optString("profile_picture", null);
        Profile profile = new Profile(id, object.optString("first_name"), object.optString("middle_name"), object.optString("last_name"), object.optString("name"), link != null ? Uri.parse(link) : null, picture != null ? Uri.parse(picture) : null);
        ProfileStore.companion.getManager().setCurrentProfile(profile, true);
    }

    // Returns 0 for right-to-left, 1 for left-to-right and 2 when no strong direction is found.
    @Override
    public int checkRtl(CharSequence charSequence, int count) {
        int result = 2;
        // Scans from the start while no direction is set, so the first strong character decides.
        // L, LRE and LRO give 1. R, AL, RLE and RLO give 0. Every other class keeps the scan
        // going. For example, "12אב" passes over the digits and then returns 0 at the Hebrew
        // letter. count must not exceed the sequence length.
        for (int index = 0; index < count + 0 && result == 2; index++) {
            byte directionality = Character.getDirectionality(charSequence.charAt(index));
            DirectionHeuristic heuristic = DirectionHeuristics.defaultHeuristic;
            if (directionality != 0) {
                if (directionality == 1 || directionality == 2) {
                    result = 0;
                    continue;
                }
                switch (directionality) {
                    case 14:
                    case 15:
                        break;
                    case 16:
                    case 17:
                        result = 0;
                        continue;
                    default:
                        result = 2;
                        continue;
                }
            }
            result = 1;
        }
        return result;
    }

    /**
     * Throws thrown without wrapping it; the unchecked cast lets checked exceptions escape
     * undeclared. It never returns, and the RuntimeException return type only lets callers write
     * throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public ViewModel create(Class modelClass) {
        return new StoreViewModel();
    }

    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public Bitmap getDirty(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void clearMemory() {
    }

    @Override
    public Object newInstance() {
        return new ReusableResource();
    }

    /**
     * The first call's context creates the shared LoginLogger, using the application context when
     * activity is null. Later calls return that logger and ignore their activity.
     */
    public synchronized LoginLogger getLoginManager(Activity activity) {
        Context context = activity;
        if (activity == null) {
            context = SdkConfig.getApplicationContext();
        }
        if (loginManager == null) {
            loginManager = new LoginLogger(context, SdkConfig.getApplicationId());
        }
        return loginManager;
    }

    @Override
    public LoadedResource transcode(LoadedResource resource, LoadOptions options) {
        return resource;
    }

    @Override
    public File getFile(Key key) {
        return null;
    }

    @Override
    public DataLoader buildLoader(LoaderRegistry registry) {
        return UnitLoader.instance;
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        return create(modelClass);
    }

    @Override
    public RequestManager buildManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        return new AppRequestManager(glide, lifecycle, treeNode, context);
    }

    /**
     * Calls the hidden View.setFrame through reflection, looking it up only once. If the lookup
     * failed, the call is skipped silently, and access errors are swallowed. An exception thrown
     * inside setFrame is rethrown as a RuntimeException that wraps its cause.
     */
    public void setFrame(View view, int left, int top, int right, int bottom) {
        if (!setFrameMethodFetched) {
            try {
                Method declaredMethod = View.class.getDeclaredMethod("setFrame", Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE);
                setFrameMethod = declaredMethod;
                declaredMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.i("ViewUtilsBase", "Failed to retrieve setFrame method", e);
            }
            setFrameMethodFetched = true;
        }
        Method method = setFrameMethod;
        if (method != null) {
            try {
                method.invoke(view, Integer.valueOf(left), Integer.valueOf(top), Integer.valueOf(right), Integer.valueOf(bottom));
            } catch (IllegalAccessException unused) {
            } catch (InvocationTargetException e2) {
                throw new RuntimeException(e2.getCause());
            }
        }
    }

    @Override
    public Object apply(Object value) {
        byte[] bytes = (byte[]) value;
        return null;
    }

    @Override
    public void put(Bitmap bitmap) {
        // Recycles the bitmap at once instead of pooling it, so the caller must not draw it after
        // passing it here.
        bitmap.recycle();
    }

    /**
     * Writes visibility directly into the hidden mViewFlags field, with the same once-only lookup
     * and silent skip as setFrame.
     */
    public void setViewFlags(View view, int visibility) {
        if (!viewFlagsFieldFetched) {
            try {
                Field declaredField = View.class.getDeclaredField("mViewFlags");
                viewFlagsField = declaredField;
                declaredField.setAccessible(true);
            } catch (NoSuchFieldException unused) {
                Log.i("ViewUtilsBase", "fetchViewFlagsField: ");
            }
            viewFlagsFieldFetched = true;
        }
        Field field = viewFlagsField;
        if (field != null) {
            try {
                // -13 is ~0xC, so bits 0x4 and 0x8 are cleared before visibility is ORed in. For
                // example, flags 0x1C with visibility 0x4 give 0x14.
                int flags = field.getInt(view);
                // Replace only the visibility bits of the current flags.
                viewFlagsField.setInt(view, visibility | (flags & (-13)));
            } catch (IllegalAccessException unused2) {
            }
        }
    }

    /**
     * Syncs the card's ShadowDrawable with the elevation and the CardView flags, recomputing
     * bounds and invalidating only when a value changed. It then sets the shadow padding from the
     * drawable, or zero padding when compat padding is off.
     */
    public void updateCardPadding(app.log.BillingEventLogger billingEventLogger, float elevation) {
        ShadowDrawable background = (ShadowDrawable) ((Drawable) billingEventLogger.cardBackground);
        boolean useCompatPadding = ((CardView) billingEventLogger.cardView).getUseCompatPadding();
        boolean preventCornerOverlap = ((CardView) billingEventLogger.cardView).getPreventCornerOverlap();
        if (elevation != background.padding || background.useCompatPadding != useCompatPadding || background.preventCornerOverlap != preventCornerOverlap) {
            background.padding = elevation;
            background.useCompatPadding = useCompatPadding;
            background.preventCornerOverlap = preventCornerOverlap;
            background.updateBounds(null);
            background.invalidateSelf();
        }
        if (!((CardView) billingEventLogger.cardView).getUseCompatPadding()) {
            billingEventLogger.setShadowPadding(0, 0, 0, 0);
            return;
        }
        ShadowDrawable current = (ShadowDrawable) ((Drawable) billingEventLogger.cardBackground);
        float padding = current.padding;
        float radius = current.radius;
        float horizontal;
        if (((CardView) billingEventLogger.cardView).getPreventCornerOverlap()) {
            // Preventing corner overlap adds the part of the radius the inset does not cover. For
            // example, if cos45 holds 0.7071, padding 4 and radius 8 give 4 + 0.2929 × 8 = 6.34.
            horizontal = (float) ((1.0 - CardMetrics.cos45) * radius + padding);
        } else {
            int baseInset = CardMetrics.baseInset;
            horizontal = padding;
        }
        // Both values are rounded up, so 6.34 becomes 7, and each value is applied to both
        // opposite sides.
        int horizontalPadding = (int) Math.ceil(horizontal);
        int verticalPadding = (int) Math.ceil(CardMetrics.verticalPadding(padding, radius, ((CardView) billingEventLogger.cardView).getPreventCornerOverlap()));
        billingEventLogger.setShadowPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }
}
