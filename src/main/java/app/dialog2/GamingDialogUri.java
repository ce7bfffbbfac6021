package app.dialog2;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.internal.GamingAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.checks.ComparisonUtils;
import app.sdk.SdkSettings;
import app.shared.Companion;
import app.text.StringBuilderHelper;

/**
 * Holds the URI of a dialog.
 * Gaming actions get a URI on the "fb.gg" host, all other actions are built by the shared builder.
 */
public class GamingDialogUri {

    /**
     * Builds the URI for actions that are not gaming actions.
     */
    public static final Companion uriBuilder = new Companion(5, 0);

    /**
     * The URI associated with the dialog.
     */
    public Uri uri;

    /**
     * Constructs a {@code GamingDialogUri} instance with the specified action and parameters.
     * If the action is one of the gaming actions, it constructs a URI using a
     * specific host and path. Otherwise, it uses a generic builder to construct the URI.
     *
     * @param params The parameters of the dialog.
     *               If null, an empty {@code Bundle} will be used.
     * @param action The action associated with the dialog.
     */
    public GamingDialogUri(Bundle params, String action) {
        // Null params become an empty bundle, so neither URI builder receives null.
        if (params == null) {
            params = new Bundle();
        }

        // Create a list of gaming actions from the enum
        GamingAction[] gamingActions = GamingAction.values();
        // The gaming action names are rebuilt from the enum on every construction.
        List<String> actionList = new ArrayList<>(gamingActions.length);
        for (GamingAction gamingAction : gamingActions) {
            actionList.add(gamingAction.getRawValue());
        }

        // Determine if the action is a gaming action
        Uri generatedUri;
        // Matching is exact and case-sensitive. A null or unknown action goes to the generic
        // builder.
        if (actionList.contains(action)) {
            // Build URI for gaming actions
            Object[] args = new Object[1];
            HashSet hashSet = SdkSettings.enabledEntries;
            args[0] = "fb.gg";
            // Formatting "%s" with "fb.gg" gives the authority "fb.gg".
            String authority = StringBuilderHelper.format(args, 1, "%s", "java.lang.String.format(format, *args)");
            // The path joins "/dialog/" with the action name.
            String path = ComparisonUtils.concat(action, "/dialog/"); // Path of the dialog for the action

            // Construct URI using the utility method
            generatedUri = MagazineConfirmListener.buildUri(params, authority, path);
        } else {
            Bundle bundle = params;  // Store reference to the Bundle
            // Construct URI for generic actions using the URI builder
            Companion someBuilderObj = uriBuilder;
            generatedUri = someBuilderObj.buildUri(bundle, action);
        }
        // Assign the constructed URI to the instance variable
        this.uri = generatedUri;
    }
}
