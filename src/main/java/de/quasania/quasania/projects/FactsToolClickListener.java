/*
 * Toggles one tool on a facts table: action 0 toggles the letter S, action 1 the letter O and any
 * other action the letter N inside the "facts_tools" string, which holds the selected tools as a
 * run of letters. Clicks do nothing unless the table's mode is 2. A present letter is removed and
 * the tool's grayed-out drawable is shown; an absent one is appended, creating the key if needed,
 * and the normal drawable is shown. For example "S" becomes "SO" after an overlock click and then
 * "O" after a sewing machine click.
 */
package de.quasania.quasania.projects;

import android.view.View;

import de.quasania.quasania.R;
import androidx.fragment.app.Fragment;

public final class FactsToolClickListener implements View.OnClickListener {
  public final FactsTable diaryState;
  public final Fragment fragment;
  public final int action;

  public FactsToolClickListener(FactsTable diaryState, Fragment fragment, int action) {
    this.action = action;
    this.diaryState = diaryState;
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    switch (action) {
      case 0: {
        // sewing machine
        if (diaryState.mode != 2) {
          return;
        }

        // The containsKey test comes first so a missing key never reaches the cast and the
        // contains call.
        if (diaryState.facts.containsKey("facts_tools") && ((String) diaryState.facts.get("facts_tools")).contains("S")) {
          // replace removes every S in the string, so even a repeated letter is cleared by one
          // click.
          diaryState.facts.put("facts_tools", ((String) diaryState.facts.get("facts_tools")).replace("S", ""));
          androidx.activity.e_2.p(R.drawable.sewing_machine_big_grayed_out, com.bumptech.glide.Glide.with(fragment.getContext()), diaryState.sewingMachineIcon);
        } else {
          if (!diaryState.facts.containsKey("facts_tools")) {
            diaryState.facts.put("facts_tools", "S");
          } else {
            // Appending keeps earlier letters in place and the string is never sorted, so its
            // letter order follows click order.
            diaryState.facts.put("facts_tools", (String) diaryState.facts.get("facts_tools") + "S");
          }

          androidx.activity.e_2.p(R.drawable.sewing_machine_big, com.bumptech.glide.Glide.with(fragment.getContext()), diaryState.sewingMachineIcon);
        }

        break;
      }
      case 1: {
        // overlock
        if (diaryState.mode != 2) {
          return;
        }

        // Same toggle as case 0, applied to the letter O and the overlock icon.
        if (diaryState.facts.containsKey("facts_tools") && ((String) diaryState.facts.get("facts_tools")).contains("O")) {
          diaryState.facts.put("facts_tools", ((String) diaryState.facts.get("facts_tools")).replace("O", ""));
          androidx.activity.e_2.p(R.drawable.overlock_big_grayed_out, com.bumptech.glide.Glide.with(fragment.getContext()), diaryState.overlockIcon);
        } else {
          if (!diaryState.facts.containsKey("facts_tools")) {
            diaryState.facts.put("facts_tools", "O");
          } else {
            diaryState.facts.put("facts_tools", (String) diaryState.facts.get("facts_tools") + "O");
          }

          androidx.activity.e_2.p(R.drawable.overlock_big, com.bumptech.glide.Glide.with(fragment.getContext()), diaryState.overlockIcon);
        }

        break;
      }
      default: {
        // needle
        if (diaryState.mode != 2) {
          return;
        }

        if (diaryState.facts.containsKey("facts_tools") && ((String) diaryState.facts.get("facts_tools")).contains("N")) {
          diaryState.facts.put("facts_tools", ((String) diaryState.facts.get("facts_tools")).replace("N", ""));
          androidx.activity.e_2.p(R.drawable.needle_grayed_out, com.bumptech.glide.Glide.with(fragment.getContext()), diaryState.needleIcon);
        } else {
          if (!diaryState.facts.containsKey("facts_tools")) {
            diaryState.facts.put("facts_tools", "N");
          } else {
            diaryState.facts.put("facts_tools", (String) diaryState.facts.get("facts_tools") + "N");
          }

          androidx.activity.e_2.p(R.drawable.needle, com.bumptech.glide.Glide.with(fragment.getContext()), diaryState.needleIcon);
        }

        break;
      }
    }
  }
}
