// Stands in for the Facebook SDK's request factory that the first commit's AsyncActionTask names
// util.ComparisonUtils: it makes the request that uploads a local file to the staging area of a
// web dialog. Sign-in is not available here, so the upload cannot be made and reports an error.
package util;

import android.net.Uri;

import com.facebook.AccessToken;

import network.RequestTask;

public final class ComparisonUtils {

    private ComparisonUtils() {
    }

    public static RequestTask newUploadRequest(AccessToken accessToken, Uri file, RequestTask.Callback callback) {
        String failure = accessToken == null
                ? "No access token: cannot stage " + file
                : "Staging uploads are not available: cannot stage " + file;
        return new RequestTask(failure, callback);
    }
}
