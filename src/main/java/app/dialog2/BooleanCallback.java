/*
 * Callback interface that receives a single boolean result.
 */
package app.dialog2;

public interface BooleanCallback {
    void onResult(boolean result);
}
