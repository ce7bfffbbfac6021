/*
 * Sends one chat message with its attached photos in the background and applies the server's
 * answer to the chat screen. doInBackground posts the first draft through SyncManager and returns
 * its text reply. onPostExecute acts only while the activity is still alive: it restores the
 * hidden controls and then branches on that reply. On success it records the photos, caches a new
 * ChatMessage, appends it to the activity's list, scrolls to it, deletes the local photo files and
 * clears the link. On failure it puts the draft text back and shows a toast or a blocking dialog.
 */
package adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import de.quasania.quasania.R;
import de.quasania.quasania.messaging.ChatActivity;
import de.quasania.quasania.messaging.ChatMessage;
import de.quasania.quasania.user.User;

import app.comments.BitmapSaveTask;
import app.comments.CommentDraft;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.BaseManager;
import app.sync.SyncManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import androidx.appcompat.app.AlertDialog;

public final class SendChatMessageTask extends AsyncTask {
    /**
     * The draft being sent, kept from doInBackground so its text can be put back into the input on
     * failure.
     */
    public CommentDraft request;
    /**
     * A weak reference does not keep the ChatActivity from being collected; onPostExecute checks
     * it before touching any view.
     */
    public final WeakReference activityRef;
    /**
     * Controls made visible again when the task finishes, whatever the reply.
     */
    public final ArrayList viewsToShow;
    /**
     * Status label that is hidden when the task finishes.
     */
    public final TextView progressView;
    /**
     * Set in doInBackground from the draft target's user id. It is then used as the chat partner
     * in the preference key, in the new message and in the block dialogs.
     */
    public int senderId;
    public String messageText;
    /**
     * Receives messages sent during the upload through the Messenger built in doInBackground.
     */
    public final Handler replyHandler;

    public SendChatMessageTask(ChatActivity view, TextView statusLabel, ArrayList hiddenViews, SyncStatusHandler replyHandler) {
        this.activityRef = new WeakReference(view);
        this.progressView = statusLabel;
        this.viewsToShow = hiddenViews;
        this.replyHandler = replyHandler;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Only the first draft is used, and its target must be a User or the cast throws.
        CommentDraft[] drafts = (CommentDraft[]) params;
        this.request = drafts[0];
        SyncManager syncManager = SyncManager.getInstance();
        this.senderId = ((User) drafts[0].target).getUserId();
        CommentDraft draft = drafts[0];
        this.messageText = draft.text;
        // A Messenger delivers messages to replyHandler on that handler's own thread, so the sync
        // call can report to it while it runs.
        Messenger messenger = new Messenger(this.replyHandler);
        // Returns the server reply text, or null, which onPostExecute treats as a connection
        // failure.
        return syncManager.postChatComment(this.senderId, this.messageText, draft.files, messenger, Boolean.FALSE);
    }

    @Override
    public final void onPostExecute(Object result) {
        String response = (String) result;
        super.onPostExecute(response);
        ChatActivity activity = (ChatActivity) this.activityRef.get();
        // If the activity is gone, finishing or destroyed, the reply is dropped and the views stay
        // as they are.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // Visibility 0 is View.VISIBLE and 8 below is View.GONE, so the controls come back and
            // the status label goes away before any reply is examined.
            Iterator iterator = this.viewsToShow.iterator();
            while (iterator.hasNext()) {
                ((View) iterator.next()).setVisibility(0);
            }

            this.progressView.setVisibility(8);
            if (response == null) {
                activity.messageInput.setText(this.request.text);
                Toast.makeText(activity, R.string.fail_check_internet_connection, Toast.LENGTH_LONG).show();
            } else if (response.startsWith("OK_CHAT_POST_SAVED")) {
                try {
                    // Fields are separated by "~@", and the limit -1 keeps empty trailing fields.
                    // Example: "OK_CHAT_POST_SAVED~@3~@120~@1000~@img1.jpg=45=p45.jpg" gives five
                    // parts, with message id 120, timestamp 1000 and one photo entry.
                    String[] parts = response.split("~@", -1);
                    // A reply with fewer than four fields adds no message, but the photo cleanup
                    // after this block still runs.
                    if (parts.length >= 4) {
                        // The second field is parsed but not used.
                        Integer.valueOf(parts[1]).intValue();
                        Integer messageId = Integer.valueOf(parts[2]);
                        Long timestamp = Long.valueOf(parts[3]);
                        ArrayList photoIds = new ArrayList();
                        if (parts.length > 4) {
                            // Each further field describes an uploaded photo as fileRef=photoId=photoName.
                            for (int index = 4; index < parts.length; index++) {
                                String[] fields = parts[index].split("=", -1);
                                // An entry is skipped if it does not have exactly three fields or
                                // if its name fails isPlainFileName. A non-numeric id throws and
                                // ends the whole parse at the outer catch.
                                if (fields.length == 3 && isPlainFileName(fields[2])) {
                                    String fileRef = fields[0];
                                    int ix = Integer.valueOf(fields[1]).intValue();
                                    String photoPath = fields[2];
                                    photoIds.add(Integer.valueOf(ix));
                                    // Every accepted photo is recorded, even if it matches no
                                    // local slot.
                                    SyncManager.getInstance().savePhoto(ix, photoPath, false);
                                    // Slots 0, 1 and 2 are tried in that order, and only the first
                                    // slot whose file name matches fileRef supplies the local copy
                                    // for this photo.
                                    if (activity.photoFiles[0] != null && AppUtils.getInstance().fileNameFromPath(activity.photoFiles[0].getName()).equals(fileRef)) {
                                        // The original is copied to the cache under the server's
                                        // name unless that photo is already cached. A 250 by 250
                                        // thumbnail is written to the photo directory unless the
                                        // photo is already downloaded.
                                        if (!SyncManager.getInstance().isPhotoCached(ix)) {
                                            AppUtils.getInstance().copyFile(activity.photoFiles[0], new File(SyncManager.getInstance().cacheDir, photoPath));
                                        }
                                        if (!SyncManager.getInstance().isPhotoDownloaded(ix)) {
                                            Bitmap thumbnail = AppUtils.getInstance().scaleBitmap(BitmapFactory.decodeFile(activity.photoFiles[0].getAbsolutePath()), 250, 250, false);
                                            BitmapSaveTask saveTask = new BitmapSaveTask(new File(SyncManager.getInstance().photoDir, photoPath), thumbnail, 0);
                                            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                            // get waits for the thumbnail save to complete before
                                            // the loop moves on; this runs inside onPostExecute,
                                            // on the main thread.
                                            saveTask.get();
                                        }
                                    } else if (activity.photoFiles[1] != null && AppUtils.getInstance().fileNameFromPath(activity.photoFiles[1].getName()).equals(fileRef)) {
                                        if (!SyncManager.getInstance().isPhotoCached(ix)) {
                                            AppUtils.getInstance().copyFile(activity.photoFiles[1], new File(SyncManager.getInstance().cacheDir, photoPath));
                                        }
                                        if (!SyncManager.getInstance().isPhotoDownloaded(ix)) {
                                            Bitmap thumbnail = AppUtils.getInstance().scaleBitmap(BitmapFactory.decodeFile(activity.photoFiles[1].getAbsolutePath()), 250, 250, false);
                                            BitmapSaveTask saveTask = new BitmapSaveTask(new File(SyncManager.getInstance().photoDir, photoPath), thumbnail, 0);
                                            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                            saveTask.get();
                                        }
                                    } else if (activity.photoFiles[2] != null && AppUtils.getInstance().fileNameFromPath(activity.photoFiles[2].getName()).equals(fileRef)) {
                                        if (!SyncManager.getInstance().isPhotoCached(ix)) {
                                            AppUtils.getInstance().copyFile(activity.photoFiles[2], new File(SyncManager.getInstance().cacheDir, photoPath));
                                        }
                                        if (!SyncManager.getInstance().isPhotoDownloaded(ix)) {
                                            Bitmap thumbnail = AppUtils.getInstance().scaleBitmap(BitmapFactory.decodeFile(activity.photoFiles[2].getAbsolutePath()), 250, 250, false);
                                            BitmapSaveTask saveTask = new BitmapSaveTask(new File(SyncManager.getInstance().photoDir, photoPath), thumbnail, 0);
                                            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                            saveTask.get();
                                        }
                                    }
                                }
                            }
                        }

                        // A linked user takes precedence over a linked project, and with neither
                        // the message has no linked content. These are the keys
                        // MessageMenuClickListener reads when a linked message is tapped.
                        HashMap linkedContent = null;
                        if (activity.linkedUserId != null) {
                            linkedContent = new HashMap();
                            linkedContent.put("type", "user");
                            linkedContent.put("userId", activity.linkedUserId);
                        } else if (!TextUtils.isEmpty((CharSequence) activity.linkedProjectIdentifier)) {
                            linkedContent = new HashMap();
                            linkedContent.put("type", "diary");
                            linkedContent.put("diaryTitle", activity.linkedProjectTitle);
                            linkedContent.put("diaryId", activity.linkedProjectId);
                            linkedContent.put("diaryUserId", activity.linkedProjectUserId);
                            linkedContent.put("diaryPhoto", activity.linkedProjectPhotoId);
                        }

                        // Stores both the signed-in user's key and the draft target's id; the
                        // message id and timestamp come from the server reply.
                        ChatMessage message = new ChatMessage(messageId, photoIds, SyncManager.getInstance().getUserKey(), this.senderId, this.messageText, timestamp, null, false, false, false, linkedContent, null);
                        SyncManager.getInstance().cacheChatMessage(message);
                        BaseManager contentManager = SyncManager.getInstance();
                        // The key has the form ctr_<own key>_<partner id>, for example ctr_7_12
                        // for user 7 writing to user 12, and it stores the new message's creation
                        // time.
                        StringBuilder prefKey = new StringBuilder();
                        prefKey.append("ctr_");
                        prefKey.append(SyncManager.getInstance().getUserKey());
                        prefKey.append("_");
                        prefKey.append(senderId);
                        contentManager.putPrefForUser(message.getTimestampCreated(), prefKey.toString());

                        // Starts a new date header when the day differs from the previous message.
                        try {
                            // A date header is set only when the list already has a non-null last
                            // message and the new message has no header yet. The first message in
                            // an empty list gets none here.
                            if (activity.messages.size() > 0) {
                                ChatMessage lastMessage = (ChatMessage) activity.messages.get(activity.messages.size() - 1);
                                if (lastMessage != null && TextUtils.isEmpty((CharSequence) message.separatorText)) {
                                    String date = AppUtils.getInstance().formatDateOnly(message.getTimestampCreated());
                                    String lastDate = AppUtils.getInstance().formatDateOnly(lastMessage.getTimestampCreated());
                                    if (date != null && !date.equals(lastDate)) {
                                        message.separatorText = date;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }

                        // The message is always appended at the end, so after the add its index is
                        // size - 1.
                        activity.messages.add(message);
                        activity.chatAdapter.notifyItemRangeInserted(activity.messages.size() - 1, 1);
                        RecyclerView chatList = activity.chatList;
                        int lastPosition = activity.messages.size() - 1;
                        // Scrolling is skipped while layout is suppressed; without a layout
                        // manager, the code logs the same error RecyclerView itself would.
                        if (!chatList.isLayoutSuppressed()) {
                            RecyclerView.LayoutManager layoutManager = chatList.getLayoutManager();
                            if (layoutManager == null) {
                                Log.e("RecyclerView", "Cannot smooth scroll without a LayoutManager set. Call setLayoutManager with a non-null argument.");
                            } else {
                                layoutManager.smoothScrollToPosition(chatList, null, lastPosition);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }

                // Runs for every success reply, even when parsing failed above.
                for (int i = 0; i < activity.photoFiles.length; ++i) {
                    if (activity.photoFiles[i] != null && activity.photoFiles[i].exists()) {
                        activity.photoFiles[i].delete();
                    }
                }

                // Slots and link are reset only on success; the other failure replies leave them
                // as they are.
                activity.resetPhotoSlots();
                activity.clearLinkedContent();
            }
            else if (response.equals("FAIL_CHAT_POST_FAILED")) {
                activity.messageInput.setText(this.request.text);
                Toast.makeText(activity, R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
            } else if (response.equals("FAIL_PHOTO_BANNED")) {
                activity.messageInput.setText(this.request.text);
                Toast.makeText(activity, R.string.chat_fail_photo_banned, Toast.LENGTH_LONG).show();

                for (int i = 0; i < activity.photoFiles.length; ++i) {
                    if (activity.photoFiles[i] != null && activity.photoFiles[i].exists()) {
                        activity.photoFiles[i].delete();
                    }
                }

                activity.resetPhotoSlots();
            } else if (response.equals("FAIL_UPLOAD_FAILED")) {
                activity.messageInput.setText(this.request.text);
                Toast.makeText(activity, R.string.write_comment_fail_upload_failed, Toast.LENGTH_LONG).show();
            } else if (response.equals("YOU_BLOCKED")) {
                // Both block replies turn sending off and show a dialog with the user's display
                // name, passed twice to fill the format string. The draft text is not restored.
                activity.canSend = false;
                activity.updateSendButton(true);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle(R.string.chat_with_user_not_possible_title);
                dialogBuilder.setMessage(String.format(activity.getString(R.string.chat_with_user_not_possible_you_blocked_this_user_text), SyncManager.getInstance().getUser(this.senderId).getDisplayName(), SyncManager.getInstance().getUser(this.senderId).getDisplayName()));
                dialogBuilder.setPositiveButton(R.string.ok_button, null);
                dialogBuilder.setCancelable(true);
                dialogBuilder.show();
            } else if (response.equals("PRIVACY_BLOCKED")) {
                activity.canSend = false;
                activity.updateSendButton(true);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle(R.string.chat_with_user_not_possible_title);
                dialogBuilder.setMessage(String.format(activity.getString(R.string.chat_with_user_not_possible_text), SyncManager.getInstance().getUser(this.senderId).getDisplayName(), SyncManager.getInstance().getUser(this.senderId).getDisplayName()));
                dialogBuilder.setPositiveButton(R.string.ok_button, null);
                dialogBuilder.setCancelable(true);
                dialogBuilder.show();
            } else {
                activity.messageInput.setText(this.request.text);
                Toast.makeText(activity, R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Accepts a name only when it is not empty, is not "." or "..", and File.getName returns it
     * unchanged, which rejects a name with a directory part such as "a/b.jpg".
     */
    private static boolean isPlainFileName(String name) {
        return !name.isEmpty() && !name.equals(".") && !name.equals("..") && name.equals(new File(name).getName());
    }
}
