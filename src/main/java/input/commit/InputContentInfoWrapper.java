/*
 * Adapts the platform InputContentInfo to InputContentSource, with each interface method
 * forwarding to the wrapped object; getInfo returns that object itself.
 */
package input.commit;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoWrapper implements InputContentSource {
  public final InputContentInfo info;

  @Override
  public final void requestPermission () {
    this.info.requestPermission ();
  }

  @Override
  public final Uri getLinkUri () {
    return this.info.getLinkUri ();
  }

  @Override
  public final ClipDescription getDescription () {
    return this.info.getDescription ();
  }

  @Override
  public final Object getInfo () {
    return this.info;
  }

  @Override
  public final Uri getContentUri () {
    return this.info.getContentUri ();
  }

  public InputContentInfoWrapper (Object inputContentInfo) {
    // Throws ClassCastException when the argument is not an InputContentInfo.
    this.info = (InputContentInfo) inputContentInfo;
  }

  public InputContentInfoWrapper (Uri contentUri, ClipDescription description, Uri linkUri) {
    // Runs ContentInfoFactory.verifyApi before the factory builds the platform object from the
    // content URI, description and link URI.
    ContentInfoFactory.verifyApi ();
    this.info = ContentInfoFactory.create (contentUri, description, linkUri);
  }
}
