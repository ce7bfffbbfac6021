package tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.TimerTask;

import adapters.LoadMessagesTask;
import adapters.MessengerFragment;
import adapters.NotificationsFragment;
import app.dialog.MainActivityHandler;
import app.log.AppResourceHolder;
import app.sync.SyncManager;
import de.quasania.quasania.messaging.ChatActivity;
import de.quasania.quasania.projects.PublicSewingDiaryFragment;

/**
 * The app's timer tasks, chosen by kind; target is the screen that scheduled it. They run on the
 * timer's thread and hand everything that touches views to the UI thread.
 * 1: the start screen's handler opens the menu. 2: the menu polls the chat overview, which
 * updates its chat icon. 3: an open chat loads new messages. 4: the messenger list reloads the
 * chat overview. 5: the notification list reloads the notification overview. 6: the public diary
 * list reloads its items after a designer was picked.
 */
public final class ChatRefreshTask extends TimerTask {

    public final int kind;
    public final Object target;

    public ChatRefreshTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        try {
            switch (kind) {
                case 1: {
                    final MainActivityHandler handler = (MainActivityHandler) target;
                    handler.post(handler::launchMenu);
                    break;
                }
                case 2:
                    SyncManager.getInstance().getChatMessages(true, false, true);
                    break;
                case 3: {
                    final ChatActivity activity = (ChatActivity) target;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        activity.runOnUiThread(() ->
                                new LoadMessagesTask(activity, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
                    }
                    break;
                }
                case 4: {
                    final MessengerFragment fragment = (MessengerFragment) target;
                    final ArrayList list = SyncManager.getInstance().getChatMessages(false, true, false);
                    Activity activity = fragment.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(() -> {
                            if (list != null) {
                                fragment.messages.clear();
                                fragment.messages.addAll(list);
                                fragment.messageAdapter.notifyDataSetChanged();
                            }
                            fragment.infoText.setVisibility(fragment.messages.isEmpty() ? View.VISIBLE : View.GONE);
                        });
                    }
                    break;
                }
                case 5: {
                    final NotificationsFragment fragment = (NotificationsFragment) target;
                    final ArrayList list = SyncManager.getInstance().getNotificationOverview();
                    Activity activity = fragment.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(() -> {
                            if (list != null) {
                                fragment.notifications.clear();
                                fragment.notifications.addAll(list);
                                fragment.adapter.notifyDataSetChanged();
                            }
                            fragment.infoText.setVisibility(fragment.notifications.isEmpty() ? View.VISIBLE : View.GONE);
                        });
                    }
                    break;
                }
                default: {
                    final PublicSewingDiaryFragment fragment = (PublicSewingDiaryFragment) target;
                    Activity activity = fragment.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(fragment::reloadItems);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }
}
