/*
 * Click handler for one star in either the rating row (action 0) or the difficulty row (any other
 * action) of a facts table. Clicks are ignored unless the table's mode is 2. The zero-based star
 * index is stored one-based as a string, then every star up to and including the clicked one is
 * drawn filled and the rest empty.
 */
package de.quasania.quasania.projects;

import android.view.View;

import app.sync.AppUtils;
import de.quasania.quasania.R;
import androidx.fragment.app.Fragment;

public final class FactsRatingClickListener implements View.OnClickListener {
  public final FactsTable diaryState;
  /**
   * Zero-based index of the clicked star within its row.
   */
  public final int value;
  public final Fragment fragment;
  public final int action;

  public FactsRatingClickListener(FactsTable diaryState, int value, Fragment fragment, int action) {
    this.action = action;
    this.diaryState = diaryState;
    this.value = value;
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    switch (action) {
      case 0: {
        if (diaryState.mode != 2) {
          return;
        }

        // For value 2 this stores "3" and lights stars 0, 1 and 2 while the rest turn off.
        diaryState.facts.put("facts_rating", String.valueOf(value + 1));
        for (int i = 0; i < diaryState.ratingStars.length; i++) {
          if (i <= value) {
            com.bumptech.glide.Glide.with(fragment.getContext()).load(R.drawable.star_on).into(diaryState.ratingStars[i]);
          } else {
            com.bumptech.glide.Glide.with(fragment.getContext()).load(R.drawable.star_off).into(diaryState.ratingStars[i]);
          }
        }

        break;
      }
      default: {
        if (diaryState.mode != 2) {
          return;
        }

        diaryState.facts.put("facts_diff", String.valueOf(value + 1));
        // Values 0 to 3 pick toasts 1 to 4; any value of 4 or more falls through to toast 5.
        AppUtils.getInstance().showToast(fragment.getContext(), fragment.getString(value == 0 ? R.string.project_diary_facts_difficulty_toast_1 : value == 1 ? R.string.project_diary_facts_difficulty_toast_2 : value == 2 ? R.string.project_diary_facts_difficulty_toast_3 : value == 3 ? R.string.project_diary_facts_difficulty_toast_4 : R.string.project_diary_facts_difficulty_toast_5));
        for (int i = 0; i < diaryState.levelStars.length; i++) {
          if (i <= value) {
            com.bumptech.glide.Glide.with(fragment.getContext()).load(R.drawable.button_big).into(diaryState.levelStars[i]);
          } else {
            com.bumptech.glide.Glide.with(fragment.getContext()).load(R.drawable.button_big_grayed_out).into(diaryState.levelStars[i]);
          }
        }

        break;
      }
    }
  }
}
