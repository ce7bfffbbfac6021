/*
 * Platform-neutral view of committed input content; getInfo exposes the underlying object untyped.
 */
package input.commit;

import android.content.ClipDescription;
import android.net.Uri;

public interface InputContentSource {

  void requestPermission ();

  Uri getLinkUri ();

  ClipDescription getDescription ();

  Object getInfo ();

  Uri getContentUri ();
}
