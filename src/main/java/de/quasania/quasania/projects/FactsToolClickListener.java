package de.quasania.quasania.projects;

import android.view.View;

import de.quasania.quasania.R;

/**
 * Toggles one letter in the "facts_tools" string: S, O or N. A missing key means no tools. Clicks
 * are ignored unless the table is in mode 2.
 */
public final class FactsToolClickListener implements View.OnClickListener {
  public final FactsTable diaryState;
  public final androidx.fragment.app.u_2 fragment;
  public final int action;

  public FactsToolClickListener(FactsTable diaryState, androidx.fragment.app.u_2 fragment, int action) {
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

        // replace() drops every copy of the letter. Turning all tools off leaves "" stored rather
        // than removing the key.
        if (diaryState.factsMap.containsKey("facts_tools") && ((String) diaryState.factsMap.get("facts_tools")).contains("S")) {
          diaryState.factsMap.put("facts_tools", ((String) diaryState.factsMap.get("facts_tools")).replace("S", ""));
          androidx.activity.e_2.p(R.drawable.sewing_machine_big_grayed_out, com.bumptech.glide.b_2.f(fragment.r()), diaryState.sewingMachineIcon);
        } else {
          if (!diaryState.factsMap.containsKey("facts_tools")) {
            diaryState.factsMap.put("facts_tools", "S");
          } else {
            // Enabling appends, so the order follows the clicks: S then N gives "SN", and removing
            // S leaves "N".
            diaryState.factsMap.put("facts_tools", (String) diaryState.factsMap.get("facts_tools") + "S");
          }

          androidx.activity.e_2.p(R.drawable.sewing_machine_big, com.bumptech.glide.b_2.f(fragment.r()), diaryState.sewingMachineIcon);
        }

        break;
      }
      case 1: {
        // overlock
        if (diaryState.mode != 2) {
          return;
        }

        if (diaryState.factsMap.containsKey("facts_tools") && ((String) diaryState.factsMap.get("facts_tools")).contains("O")) {
          diaryState.factsMap.put("facts_tools", ((String) diaryState.factsMap.get("facts_tools")).replace("O", ""));
          androidx.activity.e_2.p(R.drawable.overlock_big_grayed_out, com.bumptech.glide.b_2.f(fragment.r()), diaryState.overlockIcon);
        } else {
          if (!diaryState.factsMap.containsKey("facts_tools")) {
            diaryState.factsMap.put("facts_tools", "O");
          } else {
            diaryState.factsMap.put("facts_tools", (String) diaryState.factsMap.get("facts_tools") + "O");
          }

          androidx.activity.e_2.p(R.drawable.overlock_big, com.bumptech.glide.b_2.f(fragment.r()), diaryState.overlockIcon);
        }

        break;
      }
      default: {
        // needle
        if (diaryState.mode != 2) {
          return;
        }

        if (diaryState.factsMap.containsKey("facts_tools") && ((String) diaryState.factsMap.get("facts_tools")).contains("N")) {
          diaryState.factsMap.put("facts_tools", ((String) diaryState.factsMap.get("facts_tools")).replace("N", ""));
          androidx.activity.e_2.p(R.drawable.needle_grayed_out, com.bumptech.glide.b_2.f(fragment.r()), diaryState.needleIcon);
        } else {
          if (!diaryState.factsMap.containsKey("facts_tools")) {
            diaryState.factsMap.put("facts_tools", "N");
          } else {
            diaryState.factsMap.put("facts_tools", (String) diaryState.factsMap.get("facts_tools") + "N");
          }

          androidx.activity.e_2.p(R.drawable.needle, com.bumptech.glide.b_2.f(fragment.r()), diaryState.needleIcon);
        }

        break;
      }
    }
  }
}
