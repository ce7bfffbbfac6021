// Stands in for the card-view library's shadow geometry: the padding that keeps a card's content
// inside its shadow and rounded corners.
package card;

public final class CardMetrics {
    public static final double cos45 = Math.cos(Math.toRadians(45));
    /**
     * The shadow grows by this factor at the top and bottom.
     */
    public static final float shadowMultiplier = 1.5f;
    public static int baseInset;

    private CardMetrics() {
    }

    public static float verticalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) (maxShadowSize * shadowMultiplier + (1 - cos45) * cornerRadius);
        }
        return maxShadowSize * shadowMultiplier;
    }
}
