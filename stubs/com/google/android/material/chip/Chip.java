// Stand-in for material's Chip (AAR only): a check box with a close icon and its accessibility
// helper (only the members the project calls).
package com.google.android.material.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import androidx.appcompat.widget.AppCompatCheckBox;
import touchhelper.AccessHelperHost;

public class Chip extends AppCompatCheckBox {

    public View.OnClickListener onCloseIconClickListener;
    public final AccessHelperHost touchHelper;
    public boolean touchHelperEnabled;

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchHelper = new AccessHelperHost(this);
    }
}
