/*
 * One touch listener serving two owners, chosen by mode: mode 0 treats taps on a
 * ProjectSectionView's URL field as link clicks, and any other mode treats taps on a FabricRow as
 * a request to edit its length, width and weight in a dialog. Both paths store the ACTION_DOWN
 * position in startX and startY and compare it with the ACTION_UP position through isTapGesture,
 * so a drag of more than 200 px on either axis does nothing. The owner is kept as Object and cast
 * according to mode, so a mismatched owner and mode throws ClassCastException.
 */
package de.quasania.quasania.projects;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import androidx.appcompat.app.AlertDialog;
import app.dialog.AlertDialogBuilder;
import de.quasania.quasania.R;
import app.dialog.DialogDismissClickListener;
import app.log.AppResourceHolder;
import app.sync.AppUtils;

import java.util.Iterator;

public final class ProjectDiaryTouchListener implements android.view.View.OnTouchListener {
   public final int mode;
   public final Object owner;
   /**
    * Position of the last ACTION_DOWN, read on the following ACTION_UP; both stay 0 until the
    * first press.
    */
   public float startX;
   public float startY;

   public ProjectDiaryTouchListener(Object owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   // A touch counts as a tap when it moved no more than 200 px on either axis.
   public final boolean isTapGesture(float startX, float endX, float startY, float endY) {
      // Both modes apply the same 200 px limit. Example: press at (100, 100), release at (250,
      // 400): dx is 150 but dy is 300, so it is not a tap; release at (300, 300) gives 200 on both
      // axes, which still counts.
      int mode = this.mode;
      if(mode != 0) {
         if(!(Math.abs(startX - endX) > 200.0F) && !(Math.abs(startY - endY) > 200.0F)) {
            return true;
         } else {
            return false;
         }
      } else if(!(Math.abs(startX - endX) > 200.0F) && !(Math.abs(startY - endY) > 200.0F)) {
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      int mode = this.mode;
      if(mode != 0) {
         // Fabric rows react only while the diary's mode is 2; in any other mode the touch is
         // consumed with no effect.
         if(((FabricRow)this.owner).diary.mode == 2) {
            try {
               // Action 0 (ACTION_DOWN) records the start, action 1 (ACTION_UP) may open the
               // dialog, and every other action, such as moves, is consumed and ignored.
               int action = event.getAction();
               if(action != 0) {
                  if(action != 1) {
                     return true;
                  }

                  float x = event.getX();
                  float y = event.getY();
                  if(!this.isTapGesture(this.startX, x, this.startY, y)) {
                     return true;
                  }

                  try {
                     // The dialog layout is inflated fresh on each tap, so its fields hold only
                     // the values prefilled from the row.
                     View layout = ((FabricRow)this.owner).diary.activity.getLayoutInflater().inflate(R.layout.fragment_project_diary_facts_fabrics_facts_dialog, null);
                     TextView header = (TextView)layout.findViewById(R.id.project_diary_facts_fabrics_size_weight_dialog_header);
                     Button cancelButton = (Button)layout.findViewById(R.id.project_diary_facts_size_weight_dialog_cancel);
                     Button okButton = (Button)layout.findViewById(R.id.project_diary_facts_size_weight_dialog_ok);
                     EditText length = (EditText)layout.findViewById(R.id.project_diary_facts_fabrics_length);
                     EditText width = (EditText)layout.findViewById(R.id.project_diary_facts_fabrics_width);
                     EditText weight = (EditText)layout.findViewById(R.id.project_diary_facts_weight);
                     AppCompatSpinner lengthUnit = (AppCompatSpinner)layout.findViewById(R.id.project_diary_facts_fabrics_length_unit);
                     AppCompatSpinner widthUnit = (AppCompatSpinner)layout.findViewById(R.id.project_diary_facts_fabrics_width_unit);
                     AppCompatSpinner weightUnit = (AppCompatSpinner)layout.findViewById(R.id.project_diary_facts_weight_unit);
                     // Length and width are shown through localizeDecimal, while weight is shown
                     // as stored.
                     if(!TextUtils.isEmpty(((FabricRow)this.owner).lengthValue)) {
                        length.setText(AppUtils.getInstance().localizeDecimal(((FabricRow)this.owner).lengthValue));
                     }

                     if(!TextUtils.isEmpty(((FabricRow)this.owner).widthValue)) {
                        width.setText(AppUtils.getInstance().localizeDecimal(((FabricRow)this.owner).widthValue));
                     }

                     if(!TextUtils.isEmpty(((FabricRow)this.owner).weightValue)) {
                        weight.setText(((FabricRow)this.owner).weightValue);
                     }

                     // Length and width spinners share typeSpinner; weight uses unitSpinner.
                     lengthUnit.setAdapter(((FabricRow)this.owner).diary.typeSpinner);
                     widthUnit.setAdapter(((FabricRow)this.owner).diary.typeSpinner);
                     weightUnit.setAdapter(((FabricRow)this.owner).diary.unitSpinner);
                     if(!TextUtils.isEmpty(((FabricRow)this.owner).widthUnit)) {
                        // Reverse lookup: finds the first key in materialMap whose value equals
                        // the row's stored width unit, then selects that key's position in
                        // typeSpinner; with no match, unitName stays null and null is looked up
                        // instead.
                        Iterator iterator = ((FabricRow)this.owner).diary.materialMap.keySet().iterator();

                        while(true) {
                           String unitName;
                           if(iterator.hasNext()) {
                              unitName = (String)iterator.next();
                              if(!((String)((FabricRow)this.owner).diary.materialMap.get(unitName)).equals(((FabricRow)this.owner).widthUnit)) {
                                 continue;
                              }
                           } else {
                              unitName = null;
                           }

                           widthUnit.setSelection(((FabricRow)this.owner).diary.typeSpinner.getPosition(unitName));
                           break;
                        }
                     }

                     // Same reverse lookup for the length unit, again through materialMap and
                     // typeSpinner.
                     if(!TextUtils.isEmpty(((FabricRow)this.owner).lengthUnit)) {
                        Iterator iterator = ((FabricRow)this.owner).diary.materialMap.keySet().iterator();

                        while(true) {
                           String unitName;
                           if(iterator.hasNext()) {
                              unitName = (String)iterator.next();
                              if(!((String)((FabricRow)this.owner).diary.materialMap.get(unitName)).equals(((FabricRow)this.owner).lengthUnit)) {
                                 continue;
                              }
                           } else {
                              unitName = null;
                           }

                           lengthUnit.setSelection(((FabricRow)this.owner).diary.typeSpinner.getPosition(unitName));
                           break;
                        }
                     }

                     // The weight unit uses unitLabels and unitSpinner for the same lookup.
                     if(!TextUtils.isEmpty(((FabricRow)this.owner).weightUnit)) {
                        Iterator iterator = ((FabricRow)this.owner).diary.unitLabels.keySet().iterator();

                        while(true) {
                           String unitName;
                           if(iterator.hasNext()) {
                              unitName = (String)iterator.next();
                              if(!((String)((FabricRow)this.owner).diary.unitLabels.get(unitName)).equals(((FabricRow)this.owner).weightUnit)) {
                                 continue;
                              }
                           } else {
                              unitName = null;
                           }

                           weightUnit.setSelection(((FabricRow)this.owner).diary.unitSpinner.getPosition(unitName));
                           break;
                        }
                     }

                     // The header shows the row's type text only when it is non-blank after
                     // trimming, otherwise it is removed (GONE); the text shown is the untrimmed
                     // value.
                     if(!TextUtils.isEmpty(((FabricRow)this.owner).typeInput.getText().toString().trim())) {
                        header.setText(((FabricRow)this.owner).typeInput.getText().toString());
                        header.setVisibility(0);
                     } else {
                        header.setVisibility(8);
                     }

                     AlertDialogBuilder alertDialog = new AlertDialogBuilder(((FabricRow)this.owner).diary.activity.getContext());
                     alertDialog.setView(layout);
                     alertDialog.setTitle(null);
                     // Not cancelable, so back presses and outside taps do not close it; closing
                     // is left to the two buttons.
                     alertDialog.setCancelable(false);
                     AlertDialog dialog = alertDialog.create();
                     cancelButton.setOnClickListener(new DialogDismissClickListener(dialog, 25));
                     // The save listener receives this listener, the three inputs, the three unit
                     // spinners and the dialog.
                     okButton.setOnClickListener(new FactsDialogSaveListener(this, weight, width, length, weightUnit, lengthUnit, widthUnit, dialog));
                     dialog.show();

                     try {
                        // Width is set to 300 dp and height -2 (wrap content) after show(); a
                        // failure here is ignored and the dialog stays open at its default size.
                        dialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(300), -2);
                     } catch (Exception ignored) {
                     }
                  } catch (Exception e) {
                     // Any failure while building the dialog is logged and the touch is still
                     // reported as consumed.
                     AppResourceHolder.getInstance().logException(e);
                     return true;
                  }
               } else {
                  this.startX = event.getX();
                  this.startY = event.getY();
               }

               return true;
            } catch (Exception e) {
               AppResourceHolder.getInstance().logException(e);
               return true;
            }
         } else {
            return true;
         }
      } else if(((ProjectSectionView)this.owner).projectFragment.isNewProject) {
         return false;
      } else if(((ProjectSectionView)this.owner).editing) {
         return false;
      } else {
         try {
            int action = event.getAction();
            if(action != 0) {
               if(action != 1) {
                  return true;
               }

               float x = event.getX();
               float y = event.getY();
               // On a tap, the trimmed URL text is opened only if it matches Patterns.WEB_URL;
               // non-matching text does nothing.
               if(this.isTapGesture(this.startX, x, this.startY, y)) {
                  String url = ((ProjectSectionView)this.owner).urlInput.getText().toString().trim();
                  if(Patterns.WEB_URL.matcher(url).matches()) {
                     if(!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                        url = "http://" + url;
                     }

                     Intent intent = new Intent("android.intent.action.VIEW");
                     Uri uri = Uri.parse(url);
                     intent.setData(uri);
                     ((ProjectSectionView)this.owner).projectFragment.startActivity(intent);
                  }
               }

               // ACTION_UP is consumed whether or not a link was opened.
               return true;
            }

            // Reached only for ACTION_DOWN, which records the start of the gesture.
            this.startX = event.getX();
            this.startY = event.getY();
         } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return true;
         }

         return true;
      }
   }
}
