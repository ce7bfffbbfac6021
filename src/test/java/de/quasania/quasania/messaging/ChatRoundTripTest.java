/*
 * Drives two accounts through one chat under Robolectric. The sender signs in, opens the
 * receiver's profile and sends two messages from the chat screen. The device then switches to the
 * receiver, whose retrieval alarm posts a notification; its saved intent opens the messaging list,
 * which starts the chat where the receiver answers. A chat deleted on the backend store must then
 * drop out of the receiver's local chats after a refetch. The static helpers for syncing, id
 * lookup and reading view texts are reused by other tests, and the id lookup works only after a
 * sync has filled the SyncManager's users.
 */
package de.quasania.quasania.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import adapters.MessengerFragment;
import app.sync.SyncManager;
import app.sync.SyncManagerHolder;
import backend.StoreAccess;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import de.quasania.quasania.auth.LoginActivity;
import de.quasania.quasania.syncservice.SyncIntentService;
import de.quasania.quasania.user.User;
import de.quasania.quasania.user.UserAccountActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A writes to B from B's profile; B's chat retrieval posts the notification, B's chat list shows both, B answers and deletes the chat elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoundTripTest {

    /**
     * Every account in this test uses this password, and switchTo relies on that when it logs the
     * second user in.
     */
    private static final String PASSWORD = "Secret123!";

    /** Runs the sync as MainActivity starts it after log-in. */
    public static void sync() {
        // Calls onHandleIntent directly on the calling thread rather than sending the intent
        // through the service's queue.
        Robolectric.buildService(SyncIntentService.class).create().get().onHandleIntent(new Intent().putExtra("method", "MA"));
    }

    /** The user's id as the synced users list holds it. */
    public static int userId(String username) {
        // Scans the synced users one by one and returns the id of the first user whose username is
        // equal.
        for (User user : SyncManager.getInstance().getUsers().values()) {
            if (username.equals(user.getUsername())) {
                return user.getUserId();
            }
        }
        // An unknown username fails the test instead of falling back to a default id.
        throw new AssertionError(username + " not synced");
    }

    /** Logs in another user on the same device: the log-in screen warns of the account there, and yes goes on. */
    public static void switchTo(String username) {
        // Opens the log-in screen in add-account mode for the app's account type.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()
                .putExtra("ACCOUNT_TYPE", "de.quasania.user").putExtra("IS_ADDING_ACCOUNT", true)).setup().get();
        login.accountNameInput.setText(username);
        login.passwordInput.setText(PASSWORD);
        login.loginButton.performClick();
        // The positive button of the latest alert dialog answers the warning about the account
        // already on the device.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new account is loaded into the sync manager only after the log-in screen finishes,
        // and the sync that follows fills the users and chats for the new user.
        AppHost.waitFor(login::isFinishing);
        SyncManagerHolder.getInstance().loadAccountUser(new Account(username, "de.quasania.user"));
        sync();
    }

    /** The texts a view shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only visible text views add their text; a hidden text view adds nothing, and a view that
        // is neither a TextView nor a ViewGroup also adds nothing.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // Children are walked depth-first in child order, so a row holding a name view and
            // then a group with text and time views yields [name, text, time].
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** A message of today shows its time. */
    static boolean isTime(String text) {
        // Matches one or two digits, a colon and two digits at the start, such as "9:05" or
        // "14:30", with anything allowed after them.
        return text.matches("\\d{1,2}:\\d{2}.*");
    }

    @Test
    public void chatRoundTripWithNotification() throws Exception {
        AppHost.account("anna", PASSWORD);
        AppHost.account("berta", PASSWORD);
        AppHost.signIn("anna", PASSWORD);
        sync();
        int berta = userId("berta");

        UserAccountActivity profile = Robolectric.buildActivity(UserAccountActivity.class,
                new Intent().putExtra("userId", berta)).setup().get();
        AppHost.waitFor(() -> profile.profileLoaded);
        profile.messageView.performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        // The chat list must already have a height greater than zero after setup.
        assertTrue(chat.findViewById(R.id.chat_list).getHeight() > 0);
        // Sending with an empty input must show the empty-message toast instead of adding a
        // message.
        chat.sendButton.performClick();
        assertEquals(chat.getString(R.string.chat_message_empty), ShadowToast.getTextOfLatestToast());
        chat.messageInput.setText("Hello Berta");
        chat.sendButton.performClick();
        // Each send waits until the message list has grown by one before the next is typed, so the
        // two messages are stored in order.
        AppHost.waitFor(() -> chat.messages.size() == 1);
        chat.messageInput.setText("Shall we sew?");
        chat.sendButton.performClick();
        AppHost.waitFor(() -> chat.messages.size() == 2);
        // Both screens are closed before the account switch.
        chat.finish();
        profile.finish();

        switchTo("berta");
        Application context = RuntimeEnvironment.getApplication();
        // Fires the retrieval alarm by hand in the receiver's context; exactly one notification
        // must appear, and its content text must hold the sender's username.
        new ChatMessageRetrievalAlarm().onReceive(context, new Intent());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(shadowOf(notification).getContentText().toString().contains("anna"));

        // The notification's extras reach the messaging screen as the menu hands them on.
        Intent handedOn = new Intent(context, MessagingActivity.class)
                .putExtras(shadowOf(notification.contentIntent).getSavedIntent());
        MessagingActivity messaging = Robolectric.buildActivity(MessagingActivity.class, handedOn).setup().get();
        MessengerFragment list = messaging.messagesFragment;
        // Both messages from the sender make up a single row, which must show the sender's name,
        // the later text and a time.
        assertEquals(1, list.messageAdapter.getCount());
        List<String> row = texts(list.messageAdapter.getView(0, null, list.messageList));
        assertTrue(row.toString(), row.contains("anna") && row.contains("Shall we sew?") && row.stream().anyMatch(ChatRoundTripTest::isTime));

        // The messaging screen, given the notification's extras, has itself started the chat, and
        // that started intent opens the answer screen.
        ChatActivity answer = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(messaging).getNextStartedActivity()).setup().get();
        AppHost.waitFor(() -> answer.messages.size() == 2);
        // Measures and lays out the list at a fixed size so its child rows exist before their
        // texts are read.
        answer.chatList.measure(1080, 4000);
        answer.chatList.layout(0, 0, 1080, 4000);
        List<String> shown = texts(answer.chatList);
        assertTrue(shown.toString(), shown.contains("Hello Berta") && shown.contains("Shall we sew?")
                && shown.stream().filter(ChatRoundTripTest::isTime).count() == 2);
        // The first row's partner picture opens a profile whose userId extra is the sender's id;
        // -1 would mean the extra is missing.
        answer.chatList.getChildAt(0).findViewById(R.id.chat_msg_you_picture).performClick();
        assertEquals(userId("anna"), shadowOf(answer).getNextStartedActivity().getIntExtra("userId", -1));
        answer.messageInput.setText("Yes, tomorrow");
        answer.sendButton.performClick();
        AppHost.waitFor(() -> answer.messages.size() == 3);
        // The answer is the third message, and having no link, its text comes back unchanged.
        assertEquals("Yes, tomorrow", answer.messages.get(2).getTextWithoutUrl());

        // Berta deletes the chat on another device: her next chat fetch here drops it too.
        StoreAccess.deleteChat(AppHost.backend().store(), "berta", userId("anna"), System.currentTimeMillis() / 1000L);
        // Sets the preference us_chtOvLocalTs to 0 before fetching chat messages again.
        SyncManager.getInstance().putPrefForUser(0L, "us_chtOvLocalTs");
        SyncManager.getInstance().getChatMessages(false, false, true);
        // chatMessages is keyed first by the account's user id and then by the partner's id, so
        // the sender's key must be gone under the receiver's map.
        assertFalse(SyncManager.getInstance().chatMessages.get(userId("berta")).containsKey(userId("anna")));
    }
}
