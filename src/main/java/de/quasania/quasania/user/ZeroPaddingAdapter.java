/*
 * Uses FontSpinnerAdapter's views, but getView sets left and right padding to zero and keeps top
 * and bottom; other views are left as they are.
 */
package de.quasania.quasania.user;

import android.view.View;
import android.view.ViewGroup;

import app.views.FontSpinnerAdapter;
import androidx.fragment.app.FragmentActivity;

public final class ZeroPaddingAdapter extends FontSpinnerAdapter {
    public ZeroPaddingAdapter(FragmentActivity context) {
        super(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
        return view;
    }
}
