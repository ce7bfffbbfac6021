/*
 * Handles taps in the sewing-diary grid, with the action chosen by DiaryViewHolder: 0 for the add
 * tile, any other value for a photo. Action 0 opens SwipableProjectActivity with the
 * "newDiaryItem" flag. Other actions copy the fragment's visible items, minus the add tile, into
 * SwipableDiaryItemsActivity.pendingDiaryItems. They then open that activity at the tapped
 * position, expecting a result under the fragment's editRequestCode.
 */
package de.quasania.quasania.projects;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.sync.AppUtils;
import de.quasania.quasania.R;
import app.log.AppResourceHolder;

import java.util.ArrayList;

public final class DiaryItemClickListener implements View.OnClickListener {
    public final DiaryViewHolder holder;
    public final int action;

    public DiaryItemClickListener(DiaryViewHolder holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        DiaryViewHolder context = this.holder;
        UsersSewingDiaryFragment fragment = context.fragment;

        switch (action) {
            case 0:
                try {
                    Intent intentSwipe = new Intent(fragment.getActivity(), SwipableProjectActivity.class);
                    intentSwipe.putExtra("newDiaryItem", true);

                    fragment.startActivity(intentSwipe);
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
                return;
            default:
                try {
                    // Another user's diary, where otherUsersId is set, can only be opened online.
                    // Offline, a toast is shown and nothing opens. The user's own diary items open
                    // regardless of connectivity.
                    if (fragment.otherUsersId != null && !AppUtils.getInstance().isOnline()) {
                        boolean online = AppUtils.getInstance().isOnline();
                        if (!online) {
                            Toast.makeText(fragment.getContext(), R.string.fail_no_internet_try_again, Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    Intent intent = new Intent(fragment.getContext(), SwipableDiaryItemsActivity.class);
                    ArrayList items = new ArrayList();

                    ArrayList<SewingItemSource> tmpArr = fragment.visibleItems;
                    for (SewingItemSource tmp : tmpArr) {
                        if (!(tmp instanceof UsersSewingDiaryFragment.AddDiaryItemView)) {
                            items.add(tmp);
                        }
                    }

                    // The items are handed over through a static list rather than the intent.
                    // Clearing it first drops whatever a previous launch left there.
                    SwipableDiaryItemsActivity.pendingDiaryItems.clear();
                    SwipableDiaryItemsActivity.pendingDiaryItems.addAll(items);

                    // The holder's layout position in the adapter is what gets sent as "position".
                    int position = context.getLayoutPosition();

                    intent.putExtra("position", position);
                    int reqCodeEdit = fragment.editRequestCode;
                    fragment.startActivityForResult(intent, reqCodeEdit);
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
                return;
        }
    }
}
