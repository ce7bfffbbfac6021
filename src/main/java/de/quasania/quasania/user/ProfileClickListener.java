/*
 * Handles clicks for views of a UserProfileFragment, with one listener instance per view and a
 * fixed index choosing what a click does. Most indices show a question string as a toast through
 * the owner. One index restarts the account activity, one scrolls the owner's scroll view to the
 * top, and any unknown index adds a contact field. All effects go through the owner's public
 * members, so the listener holds no state besides the index and the owner.
 */
package de.quasania.quasania.user;

import android.content.Intent;
import android.view.View;

import de.quasania.quasania.R;

import app.log.AppResourceHolder;

public final class ProfileClickListener implements View.OnClickListener {
    /**
     * Chosen when the listener is created and never changed, so each listener instance always
     * performs the same action.
     */
    public final int index;

    /**
     * Fragment whose toasts, scroll view, activity and contact fields the click acts on.
     */
    public final UserProfileFragment owner;

    public ProfileClickListener(final UserProfileFragment owner, final int index) {
        this.index = index;
        this.owner = owner;
    }

    /**
     * The index-to-string mapping does not follow the resource name order. Indices 0 to 15
     * (skipping 10) show questions 3_b through 10_b, and indices 17 to 21 show 1_a through 3_a.
     * For example, index 3 shows questions_5_a.
     */
    @Override
    public final void onClick(final View view) {
        final int index = this.index;
        final UserProfileFragment owner = this.owner;
        switch (index) {
            case 0: {
                owner.showToast(R.string.user_account_profile_10_questions_3_b, 0);
                return;
            }
            case 1: {
                owner.showToast(R.string.user_account_profile_10_questions_4_a, 0);
                return;
            }
            case 2: {
                owner.showToast(R.string.user_account_profile_10_questions_4_b, 0);
                return;
            }
            case 3: {
                owner.showToast(R.string.user_account_profile_10_questions_5_a, 0);
                return;
            }
            case 4: {
                owner.showToast(R.string.user_account_profile_10_questions_5_b, 0);
                return;
            }
            case 5: {
                owner.showToast(R.string.user_account_profile_10_questions_6_a, 0);
                return;
            }
            case 6: {
                owner.showToast(R.string.user_account_profile_10_questions_6_b, 0);
                return;
            }
            case 7: {
                owner.showToast(R.string.user_account_profile_10_questions_7_a, 0);
                return;
            }
            case 8: {
                owner.showToast(R.string.user_account_profile_10_questions_7_b, 0);
                return;
            }
            case 9: {
                owner.showToast(R.string.user_account_profile_10_questions_8_a, 0);
                return;
            }
            case 10: {
                // reopen the account screen with the current extras
                try {
                    // The new activity is started before the current one finishes. If
                    // getActivity() returns null because the fragment is detached, the resulting
                    // exception is logged and the click does nothing further.
                    final Intent intent = new Intent(owner.getActivity(), UserAccountActivity.class);
                    // Extras are copied only when both the intent and its extras exist, so a
                    // launch without extras still restarts the screen.
                    if (owner.getActivity().getIntent() != null && owner.getActivity().getIntent().getExtras() != null) {
                        intent.putExtras(owner.getActivity().getIntent().getExtras());
                    }
                    owner.startActivity(intent);
                    owner.getActivity().finish();
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                return;
            }
            case 11: {
                owner.showToast(R.string.user_account_profile_10_questions_8_b, 0);
                return;
            }
            case 12: {
                owner.showToast(R.string.user_account_profile_10_questions_9_a, 0);
                return;
            }
            case 13: {
                owner.showToast(R.string.user_account_profile_10_questions_9_b, 0);
                return;
            }
            case 14: {
                owner.showToast(R.string.user_account_profile_10_questions_10_a, 0);
                return;
            }
            case 15: {
                owner.showToast(R.string.user_account_profile_10_questions_10_b, 0);
                return;
            }
            case 16: {
                // Records the click time in the owner's lastToastTime field before scrolling,
                // although showToast is not called on this path.
                owner.lastToastTime = System.currentTimeMillis();
                // 33 = View.FOCUS_UP, scrolls to the top
                owner.scrollView.fullScroll(33);
                owner.scrollView.fullScroll(33);
                owner.scrollView.fullScroll(33);
                owner.scrollView.fullScroll(33);
                owner.scrollView.fullScroll(33);
                return;
            }
            case 17: {
                owner.showToast(R.string.user_account_profile_10_questions_1_a, 0);
                return;
            }
            case 18: {
                owner.showToast(R.string.user_account_profile_10_questions_1_b, 0);
                return;
            }
            case 19: {
                owner.showToast(R.string.user_account_profile_10_questions_2_a, 0);
                return;
            }
            case 20: {
                owner.showToast(R.string.user_account_profile_10_questions_2_b, 0);
                return;
            }
            case 21: {
                owner.showToast(R.string.user_account_profile_10_questions_3_a, 0);
                return;
            }
            // Any index not listed above, including negative ones, adds an empty contact field by
            // passing null.
            default: {
                owner.addContactField(null);
                return;
            }
        }
    }
}
