package app.core;

/**
 * Loads the map marker and cluster icons for the preloader in the background and hands them back
 * as one PreloadResult, or null when an icon could not be built.
 */
public interface MarkerIconLoader {

    PreloadResult loadMarkerIcons(CurrencyPreloader... params);
}
