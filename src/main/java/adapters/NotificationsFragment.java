/*
 * Shows the notification list and refreshes it from a timer while the fragment is resumed.
 * onCreateView builds the list with a MultiTypeListAdapter around a shared ArrayList and adds a
 * ListLayoutChangeListener. onResume replaces any earlier timer and schedules a ChatRefreshTask
 * for this fragment, and onStop cancels that timer.
 */
package adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ListLayoutChangeListener;
import androidx.fragment.app.Fragment;

import app.sync.SyncManager;

import app.core.PreloadDefaults;

import de.quasania.quasania.R;

import tasks.ChatRefreshTask;

import app.ui.widgets.MultiTypeListAdapter;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Fragment für die Benachrichtigungs-Übersicht.
 */
public class NotificationsFragment extends Fragment implements PreloadDefaults {

    public TextView infoText;
    public ListView notificationList;

    public Timer refreshTimer;

    /**
     * Raw list backing adapter, which is created with this fragment as its source and this list as
     * its data.
     */
    public ArrayList notifications;
    public MultiTypeListAdapter adapter;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // ========
        // Layout
        // ========

        final View rootView = inflater.inflate(R.layout.fragment_notifications_overview, container, false);

        notificationList = (ListView) rootView.findViewById(R.id.notification_list);
        infoText = (TextView) rootView.findViewById(R.id.notification_list_info);

        // default: notifications
        notifications = new ArrayList();
        adapter = new MultiTypeListAdapter(this, getActivity(), notifications, 3);

        notificationList.setAdapter(adapter);
        notificationList.addOnLayoutChangeListener(new ListLayoutChangeListener(2, this));

        return rootView;
    }

    @Override
    public final void onResume() {

        super.onResume();

        // init timer
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        } else {
            // A cancelled Timer accepts no new tasks, so each resume replaces it with a fresh one.
            refreshTimer.cancel();
            refreshTimer = new Timer();
        }

        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            // seconds to ms
            long offInterval = SyncManager.getInstance().getLongPref(300L, "notff") * 1000L;
            // default = 300s
            if (offInterval < 1000L) {
                // The notff preference is in seconds, with a default of 300. A value under one
                // second, such as 0, gives 0 ms and falls back to 300000 ms.
                offInterval = 300L * 1000L;
            }

            // The first run starts at once, and later runs follow at the fixed period on the
            // timer's thread.
            refreshTimer.scheduleAtFixedRate(new ChatRefreshTask(5, this),
                    0L, offInterval);
        }
    }

    @Override
    public final void onStop() {
        if (refreshTimer != null) {
            try {
                refreshTimer.cancel();
            } catch (final Exception ignored) {
            }
        }
        super.onStop();
    }
}
