// Stands in for the input-method support library's factory of platform InputContentInfo objects.
package input.commit;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

public final class ContentInfoFactory {
    private ContentInfoFactory() {
    }

    /**
     * InputContentInfo exists from API 25 on.
     */
    public static void verifyApi() {
        if (Build.VERSION.SDK_INT < 25) {
            throw new UnsupportedOperationException("InputContentInfo needs API 25");
        }
    }

    public static InputContentInfo create(Uri contentUri, ClipDescription description, Uri linkUri) {
        return new InputContentInfo(contentUri, description, linkUri);
    }
}
