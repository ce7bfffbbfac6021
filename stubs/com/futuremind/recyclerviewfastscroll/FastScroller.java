// Stand-in for recyclerview-fastscroll's FastScroller (com.futuremind.recyclerfastscroll:
// fastscroll, an AAR): the scroll bar beside a RecyclerView. The app's own animation classes use
// only the view itself.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FastScroller extends LinearLayout {

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
