/*
 * Holds the views of one chat message row, in which almost every element exists twice, once as a
 * "me" view and once as a "you" view. The constructor looks all of them up once and loads the
 * trash icon into the me-side button. It then attaches click listeners that are given this holder,
 * so they can reach the adapter and the row's views when tapped. The holder fills in no message
 * data itself; it only finds and wires views.
 */
package adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;
import de.quasania.quasania.messaging.ChatActivity;
import de.quasania.quasania.views.NonScrollableGridView;

import listeners.ActivityItemClickListener;

/**
 * ViewHolder für Chat-Nachrichten in der RecyclerView.
 * Enthält Referenzen auf alle UI-Elemente einer Chat-Nachricht.
 */
public final class ChatMessageViewHolder extends RecyclerView.ViewHolder {

    /**
     * Back-reference that the listeners reach through this holder; its data field must be the
     * ChatActivity that hosts the list.
     */
    public final ChatAndDiaryAdapter adapter;

    public final LinearLayout youMessageLayout;
    public final LinearLayout meMessageLayout;

    /**
     * Only the me side has a trash button and trash label; the button shares one click listener
     * with meTime.
     */
    public final ImageView meTrashButton;
    public final TextView meTrashButtonWord;
    public final TextView meText;
    public final TextView youText;
    public final TextView meTime;
    public final TextView youTime;

    public final ImageView meImageBorder;
    public final ImageView youImageBorder;
    public final ImageView mePicture;
    public final ImageView youPicture;

    public final TextView meDateSeparator;
    public final TextView youDateSeparator;

    /**
     * Grids for attached photos; item taps on either grid go to one shared
     * ActivityItemClickListener.
     */
    public final NonScrollableGridView mePhotoGrid;
    public final NonScrollableGridView youPhotoGrid;

    /**
     * Parts of a linked-content preview on each side: photo container, user photo, border,
     * placeholder image, title and description. Of these, only the two content roots get a click
     * listener here.
     */
    public final RelativeLayout meLinkedPhotoContainer;
    public final RelativeLayout youLinkedPhotoContainer;
    public final View meOtherUserSpacer;
    public final View youOtherUserSpacer;
    public final RelativeLayout meLinkedContent;
    public final RelativeLayout youLinkedContent;
    public final ImageView meLinkedUserPhoto;
    public final ImageView youLinkedUserPhoto;
    public final ImageView meLinkedPhotoBorder;
    public final ImageView youLinkedPhotoBorder;
    public final ImageView meLinkedPhotoDummy;
    public final ImageView youLinkedPhotoDummy;
    public final TextView meLinkedTitle;
    public final TextView youLinkedTitle;
    public final TextView meLinkedDescription;
    public final TextView youLinkedDescription;

    public final TextView meFlag;
    public final TextView youFlag;

    /**
     * Runs once per inflated row, so recycled rows are rebound without repeating findViewById.
     * adapter.data must be a ChatActivity, because the trash icon load casts it.
     */
    public ChatMessageViewHolder(final ChatAndDiaryAdapter adapter, View vi) {

        super(vi);
        this.adapter = adapter;

        // findViewById returns null for an id the inflated row lacks. The views wired with
        // listeners below would then throw a NullPointerException in this constructor.
        youMessageLayout = (LinearLayout) vi.findViewById(R.id.chat_message_you);
        meMessageLayout = (LinearLayout) vi.findViewById(R.id.chat_message_me);

        meTrashButton = (ImageView) vi.findViewById(R.id.chat_msg_me_trash);
        meTrashButtonWord = (TextView) vi.findViewById(R.id.chat_msg_me_trash_word);
        meText = (TextView) vi.findViewById(R.id.chat_msg_me_text);
        youText = (TextView) vi.findViewById(R.id.chat_msg_you_text);
        meTime = (TextView) vi.findViewById(R.id.chat_msg_me_time);
        youTime = (TextView) vi.findViewById(R.id.chat_msg_you_time);

        meImageBorder = (ImageView) vi.findViewById(R.id.chat_msg_me_picture_border);
        youImageBorder = (ImageView) vi.findViewById(R.id.chat_msg_you_picture_border);
        mePicture = (ImageView) vi.findViewById(R.id.chat_msg_me_picture);
        youPicture = (ImageView) vi.findViewById(R.id.chat_msg_you_picture);

        meDateSeparator = (TextView) vi.findViewById(R.id.chat_msg_me_date_separator);
        youDateSeparator = (TextView) vi.findViewById(R.id.chat_msg_you_date_separator);

        mePhotoGrid = (NonScrollableGridView) vi.findViewById(R.id.chat_msg_me_ll_photos);
        youPhotoGrid = (NonScrollableGridView) vi.findViewById(R.id.chat_msg_you_ll_photos);

        meLinkedContent = (RelativeLayout) vi.findViewById(R.id.chat_msg_me_linked_content);
        youLinkedContent = (RelativeLayout) vi.findViewById(R.id.chat_msg_you_linked_content);

        // Kept as locals because they are only needed to attach the photo listener. They use the
        // same ids as mePicture and youPicture, so those two views receive that listener.
        final ImageView meLinkedPhoto = (ImageView) vi.findViewById(R.id.chat_msg_me_picture);
        final ImageView youLinkedPhoto = (ImageView) vi.findViewById(R.id.chat_msg_you_picture);

        meLinkedPhotoContainer = (RelativeLayout) vi.findViewById(R.id.chat_msg_me_linked_content_photo_container);
        youLinkedPhotoContainer = (RelativeLayout) vi.findViewById(R.id.chat_msg_you_linked_content_photo_container);
        meOtherUserSpacer = vi.findViewById(R.id.chat_msg_me_other_user_spacer);
        youOtherUserSpacer = vi.findViewById(R.id.chat_msg_you_other_user_spacer);
        meLinkedUserPhoto = (ImageView) vi.findViewById(R.id.chat_msg_me_linked_content_user_photo);
        youLinkedUserPhoto = (ImageView) vi.findViewById(R.id.chat_msg_you_linked_content_user_photo);
        meLinkedPhotoBorder = (ImageView) vi.findViewById(R.id.chat_msg_me_linked_content_photo_border);
        youLinkedPhotoBorder = (ImageView) vi.findViewById(R.id.chat_msg_you_linked_content_photo_border);
        meLinkedPhotoDummy = (ImageView) vi.findViewById(R.id.chat_msg_me_linked_content_photo_dummy);
        youLinkedPhotoDummy = (ImageView) vi.findViewById(R.id.chat_msg_you_linked_content_photo_dummy);
        meLinkedTitle = (TextView) vi.findViewById(R.id.chat_msg_me_linked_content_title);
        youLinkedTitle = (TextView) vi.findViewById(R.id.chat_msg_you_linked_content_title);
        meLinkedDescription = (TextView) vi.findViewById(R.id.chat_msg_me_linked_content_description);
        youLinkedDescription = (TextView) vi.findViewById(R.id.chat_msg_you_linked_content_description);

        meFlag = (TextView) vi.findViewById(R.id.chat_msg_me_flag);
        youFlag = (TextView) vi.findViewById(R.id.chat_msg_you_flag);

        // bindings

        Glide.with((ChatActivity) adapter.data)
            .load(R.drawable.trash_small_gray)
            .into(meTrashButton);

        // A single listener with code 0 serves both the trash icon and the time label, so tapping
        // either leads to the same handling for this row.
        final MessageMenuClickListener menuClickListener = new MessageMenuClickListener(this, 0);
        meTrashButton.setOnClickListener(menuClickListener);
        meTime.setOnClickListener(menuClickListener);

        // Each side gets its own listener, code 1 for the me side and code 2 for the you side, so
        // the handler can tell which side's content was tapped.
        meLinkedContent.setOnClickListener(new MessageMenuClickListener(this, 1));
        youLinkedContent.setOnClickListener(new MessageMenuClickListener(this, 2));

        // Code 3 is shared by both pictures, so this listener itself carries no information about
        // the side.
        final MessageMenuClickListener photoClickListener = new MessageMenuClickListener(this, 3);
        meLinkedPhoto.setOnClickListener(photoClickListener);
        youLinkedPhoto.setOnClickListener(photoClickListener);

        // Item clicks on either grid go to this one listener, which gets this holder and no side
        // indicator.
        ActivityItemClickListener imageClickListener = new ActivityItemClickListener(3, this);
        mePhotoGrid.setOnItemClickListener(imageClickListener);
        youPhotoGrid.setOnItemClickListener(imageClickListener);
    }

}
