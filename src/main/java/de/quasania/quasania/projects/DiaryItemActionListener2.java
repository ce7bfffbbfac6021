/*
 * Handles the three buttons of a share dialog for one public sewing diary item, chosen by mode: 0
 * copies the prepared share text to the clipboard, 1 opens messaging about the item (or explains
 * that chat is disabled), and any other value sends the text through the system share chooser.
 * Each path reads the item from the fragment held in the holder's adapter, indexed by the holder's
 * current layout position, so the adapter's data must be a PublicSewingDiaryFragment whose
 * sewingItems list lines up with the rows. Each action catches and logs its own exceptions, then
 * dismisses the dialog given at construction.
 */
package de.quasania.quasania.projects;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import adapters.ChatAndDiaryAdapter;
import androidx.appcompat.app.AlertDialog;
import app.dialog.AlertDialogBuilder;
import de.quasania.quasania.R;
import de.quasania.quasania.messaging.MessagingActivity;
import app.log.AppResourceHolder;
import app.sync.SyncManager;

import java.io.Serializable;

/**
 * All four values are fixed in the constructor, so one instance serves one button of one dialog
 * for one row.
 */
public final class DiaryItemActionListener2 implements android.view.View.OnClickListener {
   public final int mode;
   public final String shareText;
   public final AlertDialog dialog;
   public final DiaryItemViewHolder holder;

   public DiaryItemActionListener2(final DiaryItemViewHolder holder, final String shareText, final AlertDialog dialog, int mode) {
      this.mode = mode;
      this.holder = holder;
      this.shareText = shareText;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      int mode = this.mode;
      AlertDialog dialog = this.dialog;
      DiaryItemViewHolder holder = this.holder;
      String shareText = this.shareText;
      if(mode != 0) {
         if(mode != 1) {
            ChatAndDiaryAdapter adapter = holder.adapterContext;

            try {
               // Builds a plain-text SEND intent with the item's title as subject and shareText as
               // body; createChooser makes the system ask for a target app each time.
               Intent intent = new Intent("android.intent.action.SEND");
               intent.setType("text/plain");
               intent.addFlags(524288);
               // The item is looked up at the row's current layout position; an out-of-range index
               // throws and ends in the catch below.
               intent.putExtra("android.intent.extra.SUBJECT", ((PublicSewingDiaryItem)((PublicSewingDiaryFragment)adapter.data).sewingItems.get(holder.getLayoutPosition())).getTitle());
               intent.putExtra("android.intent.extra.TEXT", shareText);
               PublicSewingDiaryFragment fragment = (PublicSewingDiaryFragment)adapter.data;
               fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.public_sewing_diary_share_item)));
            } catch (Exception e) {
               AppResourceHolder.getInstance().logException(e);
            }

            // Dismissed whether sharing succeeded or failed.
            dialog.dismiss();
         } else {
            boolean showChatDisabled;

            // If the chat-disabled flag cannot be read, the error is logged and the dialog closed
            // without showing or opening anything.
            try {
               showChatDisabled = SyncManager.getInstance().isChatDisabled();
            } catch (Exception e) {
               AppResourceHolder.getInstance().logException(e);
               dialog.dismiss();
               return;
            }

            ChatAndDiaryAdapter adapter = holder.adapterContext;

            try {
               if(showChatDisabled) {
                  PublicSewingDiaryFragment fragment = (PublicSewingDiaryFragment)adapter.data;
                  AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getActivity());
                  builder.setTitle(R.string.chat_disabled_title);
                  // The format string is filled with the display name of the user whose id is the
                  // item's getRating() value, converted to int.
                  String message = String.format(fragment.getString(R.string.chat_disabled_text), SyncManager.getInstance().getUser(((PublicSewingDiaryItem)fragment.sewingItems.get(holder.getLayoutPosition())).getRating().intValue()).getDisplayName());
                  builder.setMessage(message);
                  builder.setPositiveButton(R.string.ok_button, null);
                  builder.setCancelable(true);
                  builder.show();
               } else {
                  // MessagingActivity gets start function "text", the item's diary id, project
                  // identifier, title and getRating() value as user id, plus shareText as the
                  // prefilled text.
                  Intent intent = new Intent(((PublicSewingDiaryFragment)adapter.data).getActivity(), MessagingActivity.class);
                  intent.putExtra("startFunction", "text");
                  intent.putExtra("chosenProjectId", ((PublicSewingDiaryItem)((PublicSewingDiaryFragment)adapter.data).sewingItems.get(holder.getLayoutPosition())).getDiaryId());
                  intent.putExtra("chosenProjectIdentifier", ((PublicSewingDiaryItem)((PublicSewingDiaryFragment)adapter.data).sewingItems.get(holder.getLayoutPosition())).getProjectIdentifier());
                  intent.putExtra("chosenProjectTiItle", ((PublicSewingDiaryItem)((PublicSewingDiaryFragment)adapter.data).sewingItems.get(holder.getLayoutPosition())).getTitle());
                  intent.putExtra("chosenProjectUserId", ((PublicSewingDiaryItem)((PublicSewingDiaryFragment)adapter.data).sewingItems.get(holder.getLayoutPosition())).getRating());
                  // Only the first tag is sent as the photo, and only when the tag list is
                  // non-null and non-empty.
                  if(((PublicSewingDiaryItem)((PublicSewingDiaryFragment)adapter.data).sewingItems.get(holder.getLayoutPosition())).getTags() != null && ((PublicSewingDiaryItem)((PublicSewingDiaryFragment)adapter.data).sewingItems.get(holder.getLayoutPosition())).getTags().size() > 0) {
                     intent.putExtra("chosenProjectPhoto", (Serializable)((PublicSewingDiaryItem)((PublicSewingDiaryFragment)adapter.data).sewingItems.get(holder.getLayoutPosition())).getTags().get(0));
                  }

                  intent.putExtra("textText", shareText);
                  ((PublicSewingDiaryFragment)adapter.data).startActivity(intent);
               }
            } catch (Exception e) {
               AppResourceHolder.getInstance().logException(e);
            }

            dialog.dismiss();
         }
      } else {
         ChatAndDiaryAdapter adapter = holder.adapterContext;

         try {
            ClipboardManager clipboard = (ClipboardManager)((PublicSewingDiaryFragment)adapter.data).getActivity().getSystemService("clipboard");
            ClipData clip = ClipData.newPlainText(((PublicSewingDiaryFragment)adapter.data).getString(R.string.share_header_diary_link), shareText);
            // When either is null the method returns early and leaves the dialog open; this is the
            // only path that skips dismiss().
            if(clipboard == null || clip == null) {
               return;
            }

            clipboard.setPrimaryClip(clip);
            // Length 0 is Toast.LENGTH_SHORT, a brief confirmation of the copy.
            Toast.makeText(((PublicSewingDiaryFragment)adapter.data).getActivity(), R.string.share_text_copied, 0).show();
         } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
         }

         dialog.dismiss();
      }
   }
}
