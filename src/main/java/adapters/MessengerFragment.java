/*
 * Shows the list of chat conversations and refreshes it from a timer that runs a ChatRefreshTask
 * while the fragment is resumed. The arguments may carry a shared image or text, held until the
 * user picks a receiver, and a user id whose chat is opened in onResume when online. The pick
 * returns through onActivityResult. There, access and connectivity are checked, the shared content
 * and chosen argument extras are forwarded to ChatActivity, and the host activity is finished. The
 * message list is shared with its MultiTypeListAdapter, and ConfirmClickListener also edits it
 * when a chat is deleted.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import app.sync.AppUtils;
import app.sync.SyncManager;

import app.core.PreloadDefaults;

import de.quasania.quasania.R;
import de.quasania.quasania.messaging.ChatActivity;

import app.dialog.AlertDialogBuilder;

import app.dialog2.ClickDispatcher;

import app.log.AppResourceHolder;

import tasks.ChatRefreshTask;

import app.ui.widgets.MultiTypeListAdapter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Fragment für die Nachrichten-Übersicht (Messenger).
 * Zeigt die Chat-Konversationen an.
 */
public class MessengerFragment extends Fragment implements PreloadDefaults {

    public static final int INITIAL_STATE = 0;

    public TextView infoText;
    public ListView messageList;

    /**
     * Created anew on every resume and cancelled in onStop; a cancelled java.util.Timer cannot
     * schedule tasks again, so it is never reused.
     */
    public Timer refreshTimer;

    /**
     * Shared content from the arguments, kept until a receiver is chosen. Once a chat has been
     * started with either one set, both are cleared and the host activity is finished.
     */
    public File imageFile = null;
    public String sharedText = null;
    /**
     * User whose chat onResume opens automatically.
     */
    public Integer openChatUserId = null;

    /**
     * Raw list backing messageAdapter. Any removal must be followed by notifyDataSetChanged on the
     * adapter, as ConfirmClickListener does.
     */
    public ArrayList messages;
    public MultiTypeListAdapter messageAdapter;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // ========
        // Layout
        // ========

        final View rootView = inflater.inflate(R.layout.fragment_messenger, container, false);
        final ImageView newButton = (ImageView) rootView.findViewById(R.id.message_new_button);

        Glide.with(this)
            .load(R.drawable.chat_new)
            .into(newButton);

        newButton.setOnClickListener(new ClickDispatcher(9, this));

        // Every argument key is optional, and a null arguments Bundle skips all of these checks.
        if (getArguments() != null) {
            if (getArguments().containsKey("image")) {
                // getSerializable returns the stored object as it is, so the value under image
                // must be a File or this cast fails.
                imageFile = (File) getArguments().getSerializable("image");
                Toast.makeText(getActivity(), R.string.message_overview_choose_image_receiver, Toast.LENGTH_LONG).show();
            }
        }
        if (getArguments() != null) {
            if (getArguments().containsKey("text")) {
                final String text = getArguments().getString("text");
                sharedText = text;

                // the shared text counts as link if it is a valid web URL
                boolean isUrl = false;
                // The text counts as a link only if java.net.URL parses it and both Android checks
                // accept it. For example, a string with no scheme makes the URL constructor throw
                // and gets the plain-text prompt. In either case sharedText keeps the text.
                try {
                    new URL(text);
                    if (URLUtil.isValidUrl(text) && Patterns.WEB_URL.matcher(text).matches()) {
                        isUrl = true;
                    }
                } catch (final MalformedURLException ignored) {
                }

                if (isUrl) {
                    Toast.makeText(getActivity(), R.string.message_overview_choose_link_receiver, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getActivity(), R.string.message_overview_choose_text_receiver, Toast.LENGTH_LONG).show();
                }
            }
        }

        if (getArguments() != null) {
            if (getArguments().containsKey("openChat")) {
                openChatUserId = getArguments().getInt("openChat");
            }
        }

        infoText = (TextView) rootView.findViewById(R.id.message_list_info);
        messageList = (ListView) rootView.findViewById(R.id.message_list);

        // default: messages
        messages = new ArrayList();
        // The adapter keeps this fragment as its source, and ChatActionClickListener casts that
        // source back to MessengerFragment.
        messageAdapter = new MultiTypeListAdapter(this, getActivity(), messages, 2);

        messageList.setAdapter(messageAdapter);

        return rootView;
    }

    @Override
    public final void onResume() {

        try {
            super.onResume();

            SyncManager.getInstance().putPrefForUser(Boolean.FALSE, "us_chtUnr");

            // init timer
            if (refreshTimer == null) {
                refreshTimer = new Timer();
            } else {
                // The old timer is cancelled before it is replaced, so a task from an earlier
                // resume cannot keep running next to the new one.
                refreshTimer.cancel();
                refreshTimer = new Timer();
            }

            // Scheduling is skipped while the activity is missing, finishing or destroyed, so no
            // refresh is started for a screen that is going away.
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                // seconds to ms
                long offInterval = SyncManager.getInstance().getLongPref(30L, "chtOff") * 1000L;
                // default = 30s
                if (offInterval < 1000L) {
                    // The chtOff preference is in seconds, with a default of 30. A value of 5
                    // gives 5000 ms. A stored 0 or a negative value gives less than 1000 ms and
                    // falls back to 30000 ms, which also keeps scheduleAtFixedRate from getting a
                    // period of zero or less, which it rejects.
                    offInterval = 30L * 1000L;
                }

                // A zero delay runs the first refresh at once; later runs follow at the fixed
                // period on the timer's own thread.
                refreshTimer.scheduleAtFixedRate(new ChatRefreshTask(4, this), 0L, offInterval);
            }

            // The id is cleared only after startActivity returns, so being offline or failing
            // keeps it, and the next resume tries again.
            if (openChatUserId != null) {
                try {
                    // check for Internet connection
                    if (AppUtils.getInstance().isOnline()) {

                        final Intent i = new Intent(getContext(), ChatActivity.class);
                        i.putExtra("userId", openChatUserId);

                        startActivity(i);

                        // delete openChatUserId
                        openChatUserId = null;

                    } else {
                        Toast.makeText(getContext(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                    }
                } catch (final Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
            }

        } catch (final Exception ex) {
            // An exception anywhere in resume, scheduling included, is logged rather than thrown,
            // and the list then gets no scheduled refreshes.
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    @Override
    public final void onStop() {
        if (refreshTimer != null) {
            try {
                // Ends refreshes while the fragment is not visible; the next onResume creates a
                // new timer.
                refreshTimer.cancel();
            } catch (final Exception ignored) {
            }
        }
        super.onStop();
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // chat with user requested
        if (resultCode == Activity.RESULT_OK && requestCode == 47131 && data != null) {

            // A missing chosenUser extra yields -1 and is ignored, as is an id for which
            // SyncManager has no user.
            final int userId = data.getIntExtra("chosenUser", -1);
            if (userId > -1 && SyncManager.getInstance().getUser(userId) != null) {
                boolean hasAccessToUser = SyncManager.getInstance().hasAccessToUser(userId);

                // Without access the user only sees an explanation that gets the chosen user's
                // display name as both format arguments, and no chat is started.
                if (!hasAccessToUser) {

                    final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                            getActivity());
                    alertDialogBuilder.setTitle(R.string.chat_with_user_not_possible_title);

                    final String chatWithUserNotPossibleText = String.format(getString(R.string.chat_with_user_not_possible_text), SyncManager.getInstance().getUser(userId).getDisplayName(), SyncManager.getInstance().getUser(userId).getDisplayName());
                    alertDialogBuilder.setMessage(chatWithUserNotPossibleText);

                    alertDialogBuilder.setPositiveButton(R.string.ok_button, null);

                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.show();
                } else {
                    // check for Internet connection
                    if (AppUtils.getInstance().isOnline()) {

                        final Intent i = new Intent(getActivity(), ChatActivity.class);

                        if (imageFile != null) {
                            // include image to be sent after user selection
                            i.putExtra("image", imageFile);
                        }

                        // Argument extras are forwarded only together with shared text; when only
                        // an image is shared, or nothing at all, they are not copied.
                        if (sharedText != null) {
                            // include text to be sent after user selection
                            i.putExtra("text", sharedText);

                            if (getArguments() != null) {
                                if (getArguments().containsKey("linkUser")) {
                                    putArgumentExtra(i, "linkUser");
                                }
                            }
                            if (getArguments() != null) {
                                if (getArguments().containsKey("chosenProjectId")) {
                                    putArgumentExtra(i, "chosenProjectId");
                                }
                            }
                            if (getArguments() != null) {
                                if (getArguments().containsKey("chosenProjectPhoto")) {
                                    putArgumentExtra(i, "chosenProjectPhoto");
                                }
                            }
                            if (getArguments() != null) {
                                if (getArguments().containsKey("chosenProjectIdentifier")) {
                                    putArgumentExtra(i, "chosenProjectIdentifier");
                                }
                            }
                            if (getArguments() != null) {
                                if (getArguments().containsKey("chosenProjectTiItle")) {
                                    putArgumentExtra(i, "chosenProjectTiItle");
                                }
                            }
                            if (getArguments() != null) {
                                if (getArguments().containsKey("chosenProjectUserId")) {
                                    putArgumentExtra(i, "chosenProjectUserId");
                                }
                            }

                        }

                        i.putExtra("userId", userId);

                        startActivity(i);

                        // kill image file and its reference
                        if (imageFile != null || sharedText != null) {
                            try {
                                imageFile = null;
                                sharedText = null;
                                requireActivity().finish();
                            } catch (final Exception ex) {
                                AppResourceHolder.getInstance().logException(ex);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        // Always handed to the superclass, also for other request codes and for cancelled results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the argument under key, with its own type, into the intent extras.
     */
    private void putArgumentExtra(final Intent i, final String key) {
        // Copies the whole arguments Bundle and removes every other key, so the value keeps its
        // original type without a type-specific getter. If the key is absent, the copy ends up
        // empty and putExtras adds nothing.
        final Bundle extra = new Bundle(getArguments());
        for (final String other : getArguments().keySet()) {
            if (!other.equals(key)) {
                extra.remove(other);
            }
        }
        i.putExtras(extra);
    }
}
