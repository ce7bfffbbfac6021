/*
 * Base type that binds a holder to the view it was created with.
 */
package ui.scroll;

import android.view.View;

public abstract class ViewHolder {
  public final View view;

  public ViewHolder (View view) {
    this.view = view;
  }
}
