/*
 * Lazily created singleton that hands out the results of a background preload. Each getter checks
 * that preloadTask exists, blocks on the task's result once, caches it in result, and returns one
 * field of it. The Android context comes from the current login session and is fetched again if
 * the field has been cleared. Constants from PreloadDefaults are inherited by implementing that
 * interface.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;

import app.auth.BackgroundTask2;
import app.account2.SyncSession;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public final class CurrencyPreloader implements PreloadDefaults {

  /**
   * Shared instance, created on the first getInstance call; later calls return the same object.
   */
  public static CurrencyPreloader instance = null;
  public Context appContext;
  public PreloadResult result;
  public BackgroundTask2 preloadTask;

  public CurrencyPreloader () {
    this.appContext = SyncSession.getLoginSession ().getContext ();
  }

  public static CurrencyPreloader getInstance () {
    if (instance == null) {
      instance = new CurrencyPreloader ();
    }
    return instance;
  }

  /**
   * Refills appContext from the login session when it is null, so callers still get a context
   * after the field was cleared.
   */
  public static Context getAppContext (CurrencyPreloader preloader) {
    if (preloader.appContext == null) {
      preloader.appContext = SyncSession.getLoginSession ().getContext ();
    }
    return preloader.appContext;
  }

  public final HashMap getIndexMap () throws IllegalAccessException, InterruptedException, ExecutionException {
    BackgroundTask2 task = this.preloadTask;
    // With no task there is nothing to wait for, so the caller gets IllegalAccessException rather
    // than a null map.
    if (task == null) {
      throw new IllegalAccessException ("Preloading has not been started yet.");
    }
    if (result == null) {
      // Blocks the calling thread until the task finishes. If the task failed, ExecutionException
      // propagates, result stays null, and the next getter call waits on the task again; once a
      // result is cached, later calls skip get().
      result = (PreloadResult) task.get ();
    }
    return result.indexMap;
  }

  public final HashMap getLabelMap () throws IllegalAccessException, InterruptedException, ExecutionException {
    BackgroundTask2 task = this.preloadTask;
    if (task == null) {
      throw new IllegalAccessException ("Preloading has not been started yet.");
    }
    if (result == null) {
      result = (PreloadResult) task.get ();
    }
    return result.labelMap;
  }

  public final Bitmap getLargeIcon () throws IllegalAccessException, InterruptedException, ExecutionException {
    BackgroundTask2 task = this.preloadTask;
    if (task == null) {
      throw new IllegalAccessException ("Preloading has not been started yet.");
    }
    if (result == null) {
      result = (PreloadResult) task.get ();
    }
    return result.largeIcon;
  }

  public final Bitmap getThumbnail () throws IllegalAccessException, InterruptedException, ExecutionException {
    BackgroundTask2 task = this.preloadTask;
    if (task == null) {
      throw new IllegalAccessException ("Preloading has not been started yet.");
    }
    if (result == null) {
      result = (PreloadResult) task.get ();
    }
    return result.thumbnail;
  }
}
