// Stand-in for androidx.activity's ActivityResultContracts (AAR only): the permission request
// contract.
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class ActivityResultContracts {

    private ActivityResultContracts() {
    }

    /**
     * Only the constants are kept here; the library's RequestMultiplePermissions is itself a
     * contract, with createIntent and parseResult over an array of permissions.
     */
    public static final class RequestMultiplePermissions {
        public static final String ACTION_REQUEST_PERMISSIONS =
                "androidx.activity.result.contract.action.REQUEST_PERMISSIONS";
        public static final String EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
        public static final String EXTRA_PERMISSION_GRANT_RESULTS =
                "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";

        private RequestMultiplePermissions() {
        }
    }

    public static final class RequestPermission extends ActivityResultContract<String, Boolean> {

        @Override
        public Intent createIntent(Context context, String input) {
            return new Intent(RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS)
                    .putExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS, new String[] {input});
        }

        @Override
        public Boolean parseResult(int resultCode, Intent intent) {
            if (intent == null || resultCode != android.app.Activity.RESULT_OK) {
                return false;
            }
            int[] grantResults = intent.getIntArrayExtra(RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS);
            return grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }
}
