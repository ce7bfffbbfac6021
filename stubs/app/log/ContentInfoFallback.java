// Stands in for the input-method support library's content description used before API 25: the
// content and link URIs and the description, kept as given.
package app.log;

import android.content.ClipDescription;
import android.net.Uri;

import input.commit.InputContentSource;

public final class ContentInfoFallback implements InputContentSource {
    public final Uri contentUri;
    public final ClipDescription description;
    public final Uri linkUri;

    public ContentInfoFallback(Uri contentUri, ClipDescription description, Uri linkUri, int kind, int unused) {
        this.contentUri = contentUri;
        this.description = description;
        this.linkUri = linkUri;
    }

    @Override
    public void requestPermission() {
    }

    @Override
    public Uri getLinkUri() {
        return linkUri;
    }

    @Override
    public ClipDescription getDescription() {
        return description;
    }

    @Override
    public Object getInfo() {
        return null;
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }
}
