/*
 * Renders the rows of a UserListFragment. getView reads each row from the fragment's
 * displayedUsers list of UserListEntry objects, while the row count comes from the list given to
 * the ArrayAdapter, so the two must stay the same length. The fragment's listMode, chooseUserMode,
 * highlightedUserIds, proximitySearch and distancesByUserId decide what a row shows: mode 4 shows
 * the block time and one unblock button, choose mode hides both buttons, and other modes show a
 * favorite heart and a message button. The static helpers take the adapter explicitly to start a
 * chat, flip a favorite or remove a row; filtering is handed to SearchFilter.
 */
package de.quasania.quasania.user;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;
import de.quasania.quasania.messaging.ChatActivity;

import adapters.ChatActionClickListener;
import app.dialog.AlertDialogBuilder;
import app.comments.ActionClickListener;
import androidx.core.content.ContextCompat;
import app.dialog.ViewClickHandler;
import app.filter.SearchFilter;
import app.visibility.VisibilityToggle;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

public final class UserListAdapter extends ArrayAdapter implements Filterable
{
    public final UserListFragment fragment;

    public static final int DEFAULT_MODE = 0;

    /**
     * Resource id 0 is passed because getView inflates its own layout; users becomes the backing
     * list that sets getCount.
     */
    public UserListAdapter(UserListFragment fragmentParam, FragmentActivity context, ArrayList users)
    {
        super(context, 0, users);
        fragment = fragmentParam;
    }

    /**
     * Three outcomes: an explanation when chat is disabled, ChatActivity for the user when
     * SyncManager grants access, or a not-possible dialog. Any exception, including one from a
     * null activity or user, is logged.
     */
    public static void startChat(UserListAdapter adapter, User user)
    {
        try {
            boolean chatDisabled = SyncManager.getInstance().isChatDisabled();

            if (chatDisabled) {
                AlertDialogBuilder builder = new AlertDialogBuilder(adapter.fragment.getActivity());
                builder.setTitle(R.string.chat_disabled_title);
                builder.setMessage(String.format(adapter.fragment.getString(R.string.chat_disabled_text), user.getDisplayName()));
                builder.setPositiveButton(R.string.ok_button, null);
                builder.setCancelable(true);
                builder.show();
            }
            else {
                if ((SyncManager.getInstance().hasAccessToUser(user.id))) {
                    Intent message = new Intent(adapter.fragment.getActivity(), ChatActivity.class);
                    message.putExtra("userId", user.id);
                    adapter.fragment.startActivity(message);
                }
                else {
                    AlertDialogBuilder builder;
                    builder = new AlertDialogBuilder(adapter.fragment.getActivity());
                    builder.setTitle(R.string.chat_with_user_not_possible_title);
                    // The display name is fetched again from SyncManager by id and passed for both
                    // format arguments.
                    builder.setMessage(String.format(
                            adapter.fragment.getString(R.string.chat_with_user_not_possible_text),
                            SyncManager.getInstance().getUser(user.id).getDisplayName(),
                            SyncManager.getInstance().getUser(user.id).getDisplayName()));
                    builder.setPositiveButton(R.string.ok_button, null);
                    builder.setCancelable(true);
                    builder.show();
                }
            }
        }
        catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    /**
     * Chooses the new favorite value from the user's current isFavorite and swaps the heart
     * drawable right away, without waiting for a rebind. Afterwards the fragment's
     * modeChangeListener, if set, is called with the unchanged current listMode.
     */
    public static void toggleFavorite(UserListAdapter adapter, User user, ImageView heartImageView)
    {
        try {
            if (user.isFavorite()) {
                SyncManager.getInstance().setUserFavorite(user.id, false);
                Glide.with(adapter.getContext()).load(R.drawable.user_favorite_disabled).into(heartImageView);
            }
            else {
                SyncManager.getInstance().setUserFavorite(user.id, true);
                Glide.with(adapter.getContext()).load(R.drawable.user_favorite).into(heartImageView);
            }
            if (adapter.fragment.modeChangeListener != null) adapter.fragment.modeChangeListener.onModeChanged(adapter.fragment.listMode);
        }
        catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    /**
     * Queues a chat block change of false for the user, then removes the entry at position from
     * displayedUsers and redraws. position must still point at that entry; a stale one removes
     * another row or throws IndexOutOfBoundsException, which is not caught here.
     */
    public static void removeFavorite(UserListAdapter adapter, User user, int position)
    {
        SyncManager.getInstance().queueChatBlock(user.id, false);
        adapter.fragment.displayedUsers.remove(position);
        adapter.fragment.adapter.notifyDataSetChanged();

        // Once the last row is gone the fragment's empty text is shown; nothing here hides it
        // again.
        if (adapter.fragment.displayedUsers.size() == 0) {
            adapter.fragment.emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses convertView when given, otherwise inflates user_list_item. Each branch below sets the
     * same visibilities, background and texts, because a recycled row keeps whatever its previous
     * binding left.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View itemView = convertView;
        try {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(this.getContext());
                itemView = inflater.inflate(R.layout.user_list_item, parent, false);
            }

            RelativeLayout itemBackground = itemView.findViewById(R.id.user_favorite_item_background);

            // An index past the end of displayedUsers throws here and is caught at the end,
            // returning the row unbound.
            User user = ((UserListEntry) fragment.displayedUsers.get(position)).user;

            TextView userShownNameView = itemView.findViewById(R.id.user_favorite_item_description_user_shown_name);
            TextView usernameView = itemView.findViewById(R.id.user_favorite_item_description_username);
            TextView distanceView = itemView.findViewById(R.id.user_favorite_item_distance);

            ImageView heartImageView = itemView.findViewById(R.id.user_favorite_item_buttons_heart_or_trash);
            TextView heartImageWordView = itemView.findViewById(R.id.user_favorite_item_buttons_heart_or_trash_word);
            ImageView messageImageView = itemView.findViewById(R.id.user_favorite_item_buttons_message);
            TextView messageImageWordView = itemView.findViewById(R.id.user_favorite_item_buttons_message_word);

            if (fragment.listMode == 4) {
                messageImageView.setVisibility(View.VISIBLE);
                messageImageWordView.setVisibility(View.VISIBLE);
                heartImageView.setVisibility(View.GONE);
                heartImageWordView.setVisibility(View.GONE);
            }
            else if (!fragment.chooseUserMode) {
                // The heart starts as the disabled image and is set to the real favorite state
                // further down.
                Glide.with(getContext()).load(R.drawable.user_favorite_disabled).into(heartImageView);
                heartImageView.setVisibility(View.VISIBLE);
                heartImageWordView.setVisibility(View.VISIBLE);

                Glide.with(getContext()).load(R.drawable.message).into(messageImageView);
                messageImageWordView.setText(R.string.send_message);
                messageImageView.setVisibility(View.VISIBLE);
                messageImageWordView.setVisibility(View.VISIBLE);
            }
            else {
                heartImageView.setVisibility(View.GONE);
                heartImageWordView.setVisibility(View.GONE);
                messageImageView.setVisibility(View.GONE);
                messageImageWordView.setVisibility(View.GONE);
            }

            ImageView userPhotoView = itemView.findViewById(R.id.user_favorite_item_user_photo);
            // Both photo views get the low-res placeholder first so a recycled row does not keep
            // the previous user's photo while the real one loads.
            Glide.with(getContext()).load(R.drawable.profile_dummy_lowres).into(userPhotoView);
            ImageView dummyImage = itemView.findViewById(R.id.user_favorite_item_photo_dummy);
            Glide.with(getContext()).load(R.drawable.profile_dummy_lowres).into(dummyImage);
            ImageView borderImage = itemView.findViewById(R.id.user_favorite_item_photo_border);

            // highlightedUserIds may be null, which means no row is highlighted.
            if (fragment.highlightedUserIds != null && fragment.highlightedUserIds.contains(user.id)) {
                itemBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccentHighlyTransparent));
            }
            else itemBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

            userShownNameView.setText(user.getDisplayName());

            if (fragment.listMode == 4) {
                // The block time is the row's own entry's, so it stays right after an unblock.
                usernameView.setText(String.format(fragment.getString(R.string.user_list_unblock_uesr_username_and_block_time),
                        user.getUsername(), AppUtils.getInstance().formatDateSafe(((UserListEntry) fragment.displayedUsers.get(position)).savedTime.longValue(), fragment.getActivity())));
            }
            else usernameView.setText(user.getUsername());

            // Cleared on every bind so a recycled row shows no stale distance when the check below
            // fails.
            distanceView.setText("");

            try {
                // A distance is shown only while proximity search is checked and distancesByUserId
                // holds an entry for this user.
                if (fragment.proximitySearch.isChecked() && fragment.distancesByUserId != null && fragment.distancesByUserId.size() > 0 && fragment.distancesByUserId.containsKey(user.id)) {
                    Double distance = (Double) fragment.distancesByUserId.get(user.id);

                    // Rounds to one decimal: 3.456 gives 34.56, Math.round makes 35, divided by
                    // 10.0 gives 3.5.
                    Double rounded = (double)(Math.round(distance * 10.0d) / 10.0d);

                    String distanceString = "";

                    // Anything that rounds below 2.0 shows the fixed text "<2,0" instead of a
                    // number; 1.96 rounds to 2.0 and takes the branch below.
                    if (rounded < 2.0d) {
                        distanceString = " " + String.format(fragment.getString(R.string.user_list_user_distance), "<2,0");
                    }
                    else {
                        // The pattern "#.#" keeps at most one decimal and drops a zero one, so 3.0
                        // is formatted as "3"; the result then goes through
                        // AppUtils.localizeDecimal.
                        String roundedString = AppUtils.localizeDecimal(new DecimalFormat("#.#").format(rounded));

                        // Puts the dropped zero back with the separator the app uses: "3" becomes
                        // "3,0" or "3.0", while a value that already contains that separator is
                        // left unchanged.
                        if (!roundedString.contains(",") && !AppUtils.getInstance().usesDotDecimal()) roundedString += ",0";
                        if (!roundedString.contains(".") && AppUtils.getInstance().usesDotDecimal()) roundedString += ".0";

                        distanceString = " " + String.format(fragment.getString(R.string.user_list_user_distance), roundedString);
                    }


                    distanceView.setText(distanceString);
                }
            }
            catch (Exception ex) {
                // A failed distance lookup is logged and the row is still shown, just without a
                // distance.
                AppResourceHolder.getInstance().logException(ex);
            }

            // In mode 4 the message button becomes the unblock button, with the trash icon and a
            // ChatActionClickListener given code 1 and this row's position.
            if (fragment.listMode == 4) {
                Glide.with(getContext()).load(R.drawable.trash).into(messageImageView);
                messageImageWordView.setText(R.string.unblock);
                messageImageView.setOnClickListener(new ChatActionClickListener(UserListAdapter.this, user, position, 1));
            }
            else if (!fragment.chooseUserMode) {
                if (user.isFavorite()) Glide.with(getContext()).load(R.drawable.user_favorite).into(heartImageView);
                else Glide.with(getContext()).load(R.drawable.user_favorite_disabled).into(heartImageView);

                // Listeners are rebuilt on every bind so they hold this row's user; codes 2 and 25
                // are passed through as they are.
                heartImageView.setOnClickListener(new ActionClickListener(this, user, heartImageView, 2));

                messageImageView.setOnClickListener(new ViewClickHandler(this, 25, user));
            }

            // Passes three VisibilityToggle entries for the dummy, border and photo views, with
            // the dummy's two visibility values in the opposite order to the other two.
            AppUtils.getInstance().loadImage(fragment.getActivity(), userPhotoView, user.getPhoto(), true, false, false,
                    true, R.drawable.profile_dummy, R.drawable.profile_dummy_no_border, new VisibilityToggle[] {new VisibilityToggle(dummyImage, View.VISIBLE, View.INVISIBLE, 3),
                        new VisibilityToggle(borderImage, View.INVISIBLE, View.VISIBLE, 3), new VisibilityToggle(userPhotoView, View.INVISIBLE, View.VISIBLE, 3)}, null);

            return itemView;
        }
        catch (NullPointerException | IndexOutOfBoundsException ex) {
            // the list entry could not be read, the row is returned as it is
            return itemView;
        }
    }

    @Override
    public final Filter getFilter()
    {
        // A new SearchFilter with code 4 is created on each call.
        return new SearchFilter(this, 4);
    }
}
