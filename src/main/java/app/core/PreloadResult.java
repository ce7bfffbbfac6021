/*
 * Plain mutable holder filled by the preload task; CurrencyPreloader caches one and reads its four
 * fields.
 */
package app.core;

import android.graphics.Bitmap;

import java.util.HashMap;

public final class PreloadResult {
  public HashMap indexMap;
  public HashMap labelMap;
  public Bitmap largeIcon;
  public Bitmap thumbnail;

  public PreloadResult () {
  }
}
