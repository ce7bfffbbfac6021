// Stand-in for the Dropbox Chooser (com.dropbox.chooser:dropbox-chooser, an AAR): asks the
// Dropbox app to let the user pick a file and hands the result to onActivityResult. Without the
// Dropbox app nothing is started.
package com.dropbox.chooser.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class DbxChooser {

    public enum ResultType {
        PREVIEW_LINK("preview"), DIRECT_LINK("direct"), FILE_CONTENT("file");

        final String action;

        ResultType(String action) {
            this.action = action;
        }
    }

    private final String appKey;
    private ResultType resultType = ResultType.FILE_CONTENT;

    public DbxChooser(String appKey) {
        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("An app key must be supplied.");
        }
        this.appKey = appKey;
    }

    public DbxChooser forResultType(ResultType resultType) {
        if (resultType == null) {
            throw new IllegalArgumentException("An app key must be supplied.");
        }
        this.resultType = resultType;
        return this;
    }

    public void launch(Activity activity, int requestCode) throws ActivityNotFoundException {
        Intent intent = new Intent("com.dropbox.android.intent.action.GET_CONTENT")
                .putExtra("EXTRA_APP_KEY", appKey)
                .putExtra("EXTRA_RESULT_TYPE", resultType.action);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
