/*
 * Handles the three options of the diary share dialog, each instance fixed to one by its type
 * code: copy the link to the clipboard, send it in the app's messaging screen, or hand it to the
 * system share chooser. Each option logs any exception through AppResourceHolder and then
 * dismisses the dialog it was given. The exception is an early return in the copy path when the
 * clipboard or the clip is null.
 */
package de.quasania.quasania.projects;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.messaging.MessagingActivity;

import androidx.appcompat.app.AlertDialog;

import app.log.AppResourceHolder;

import app.sync.SyncManager;

import java.io.Serializable;

public final class ShareOptionClickListener implements View.OnClickListener {

    /**
     * 0 copies, 1 opens messaging, and any other value opens the system share chooser.
     */
    public final int type;

    public final SwipableDiaryItemFragment fragment;

    /**
     * Text built by the share dialog, used as the clip content, the message text or the shared
     * text.
     */
    public final String link;

    /**
     * The share dialog that owns the tapped option; it is closed after the option runs.
     */
    public final AlertDialog dialog;

    public ShareOptionClickListener(SwipableDiaryItemFragment fragment, String link, AlertDialog dialog, int type) {
        this.type = type;
        this.fragment = fragment;
        this.link = link;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AlertDialog dialog = this.dialog;
        SwipableDiaryItemFragment swipableDiaryItemFragment = this.fragment;
        String link = this.link;
        switch (this.type) {
            case 0: {
                int defaultType = SwipableDiaryItemFragment.DEFAULT_TYPE;
                swipableDiaryItemFragment.getClass();
                try {
                    // If the clipboard service or the clip is null, the method returns before
                    // dismiss(), so the dialog stays open.
                    ClipboardManager clipboardManager = (ClipboardManager) swipableDiaryItemFragment.getActivity().getSystemService("clipboard");
                    // The clip label is the share-header string, and the link is its only content.
                    ClipData clipData = ClipData.newPlainText(swipableDiaryItemFragment.getString(R.string.share_header_diary_link), link);
                    if (clipboardManager == null || clipData == null) {
                        return;
                    }
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(swipableDiaryItemFragment.getActivity(), R.string.share_text_copied, 0).show();
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                // Runs after a successful copy and also after a logged exception.
                dialog.dismiss();
                return;
            }
            case 1: {
                int defaultType = SwipableDiaryItemFragment.DEFAULT_TYPE;
                swipableDiaryItemFragment.getClass();
                try {
                    // When chat is disabled, an explanatory alert names the item owner, looked up
                    // through getRating(), and the messaging screen is not started.
                    if (SyncManager.getInstance().isChatDisabled()) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(swipableDiaryItemFragment.getActivity());
                        dialogBuilder.setTitle(R.string.chat_disabled_title);
                        dialogBuilder.setMessage(String.format(swipableDiaryItemFragment.getString(R.string.chat_disabled_text), SyncManager.getInstance().getUser(swipableDiaryItemFragment.item.getRating().intValue()).getDisplayName()));
                        dialogBuilder.setPositiveButton(R.string.ok_button, null);
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.show();
                    } else {
                        Intent intent = new Intent(swipableDiaryItemFragment.getActivity(), (Class<?>) MessagingActivity.class);
                        intent.putExtra("startFunction", "text");
                        SewingItemSource sewingItemSource = swipableDiaryItemFragment.item;
                        // The id extras depend on the item type. A Project supplies getId3() and
                        // getIdentifier(), and a public item supplies getDiaryId() and
                        // getProjectIdentifier(). Any other item adds neither, so only the title,
                        // user id, link and optional photo are passed.
                        if (sewingItemSource instanceof Project) {
                            intent.putExtra("chosenProjectId", ((Project) sewingItemSource).getId3());
                            intent.putExtra("chosenProjectIdentifier", ((Project) swipableDiaryItemFragment.item).getIdentifier());
                        } else if (sewingItemSource instanceof PublicSewingDiaryItem) {
                            intent.putExtra("chosenProjectId", ((PublicSewingDiaryItem) sewingItemSource).getDiaryId());
                            intent.putExtra("chosenProjectIdentifier", ((PublicSewingDiaryItem) swipableDiaryItemFragment.item).getProjectIdentifier());
                        }
                        // Extras are looked up by exact key on the receiving side, so these names
                        // must stay exactly as written.
                        intent.putExtra("chosenProjectTiItle", swipableDiaryItemFragment.item.getTitle());
                        intent.putExtra("chosenProjectUserId", swipableDiaryItemFragment.item.getRating());
                        // The first tag becomes the photo extra only when the tag list exists and
                        // has at least one entry.
                        if (swipableDiaryItemFragment.item.getTags() != null && swipableDiaryItemFragment.item.getTags().size() > 0) {
                            intent.putExtra("chosenProjectPhoto", (Serializable) swipableDiaryItemFragment.item.getTags().get(0));
                        }
                        intent.putExtra("textText", link);
                        swipableDiaryItemFragment.startActivity(intent);
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                dialog.dismiss();
                return;
            }
            default: {
                int defaultType = SwipableDiaryItemFragment.DEFAULT_TYPE;
                swipableDiaryItemFragment.getClass();
                try {
                    // A plain-text send intent carries the item title as the subject and the link
                    // as the body.
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.addFlags(524288);
                    intent.putExtra("android.intent.extra.SUBJECT", swipableDiaryItemFragment.item.getTitle());
                    intent.putExtra("android.intent.extra.TEXT", link);
                    // Wrapped in a chooser titled with the share-item string, so the user always
                    // picks the target app.
                    swipableDiaryItemFragment.startActivity(Intent.createChooser(intent, swipableDiaryItemFragment.getString(R.string.public_sewing_diary_share_item)));
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                dialog.dismiss();
                return;
            }
        }
    }
}
