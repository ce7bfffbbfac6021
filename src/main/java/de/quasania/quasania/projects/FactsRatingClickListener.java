package de.quasania.quasania.projects;

import android.view.View;

import app.sync.AppUtils;
import de.quasania.quasania.R;

/**
 * value is the zero-based index of the tapped item, stored one-based as a string. For example,
 * value 2 stores "3" and fills items 0 to 2. Clicks are ignored unless the table is in mode 2.
 */
public final class FactsRatingClickListener implements View.OnClickListener {
  public final FactsTable diaryState;
  public final int value;
  public final androidx.fragment.app.u_2 fragment;
  public final int action;

  public FactsRatingClickListener(FactsTable diaryState, int value, androidx.fragment.app.u_2 fragment, int action) {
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

        diaryState.factsMap.put("facts_rating", String.valueOf(value + 1));
        for (int i = 0; i < diaryState.ratingStars.length; i++) {
          if (i <= value) {
            com.bumptech.glide.b_2.f(fragment.r()).t(R.drawable.star_on).D(diaryState.ratingStars[i]);
          } else {
            com.bumptech.glide.b_2.f(fragment.r()).t(R.drawable.star_off).D(diaryState.ratingStars[i]);
          }
        }

        break;
      }
      default: {
        if (diaryState.mode != 2) {
          return;
        }

        diaryState.factsMap.put("facts_diff", String.valueOf(value + 1));
        // Values 0 to 3 pick difficulty toasts 1 to 4; any larger value shows toast 5.
        AppUtils.getInstance().showToast(fragment.r(), fragment.A(value == 0 ? R.string.project_diary_facts_difficulty_toast_1 : value == 1 ? R.string.project_diary_facts_difficulty_toast_2 : value == 2 ? R.string.project_diary_facts_difficulty_toast_3 : value == 3 ? R.string.project_diary_facts_difficulty_toast_4 : R.string.project_diary_facts_difficulty_toast_5));
        for (int i = 0; i < diaryState.levelStars.length; i++) {
          if (i <= value) {
            com.bumptech.glide.b_2.f(fragment.r()).t(R.drawable.button_big).D(diaryState.levelStars[i]);
          } else {
            com.bumptech.glide.b_2.f(fragment.r()).t(R.drawable.button_big_grayed_out).D(diaryState.levelStars[i]);
          }
        }

        break;
      }
    }
  }
}
