// Stands in for emoji2's FontRequestEmojiCompatConfig (only the loader member the project calls).
// No downloadable font provider exists here, so a reload has nothing to fetch.
package androidx.emoji2.text;

public class FontRequestEmojiCompatConfig {
    public static class FontRequestMetadataLoader {
        /**
         * Starts loading the emoji font again after the font provider reported a change.
         */
        public void loadInternal() {
        }
    }
}
