/*
 * Toggles one care instruction row in the owner's chosenItems and allows at most one choice per
 * category. The mode picks the category: 0 washing, 1 bleach, 2 dry, 3 iron, and any other value
 * professional textile care. Each category has its own index list and chosen-image view. Clicking
 * a selected row clears it, restores its default colours and clears the category image. Clicking
 * an unselected row first clears every other row of that category, then selects and highlights it
 * and loads its symbol. The same index addresses owner.texts, owner.rows and the values in
 * chosenItems, and those values are what CareInstructionClickListener later sorts and returns.
 */
package de.quasania.quasania.notes;

import android.view.View;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;
import app.log.AppResourceHolder;

import java.util.Objects;
import androidx.core.content.ContextCompat;

public final class FabricSwatchClickListener implements View.OnClickListener {
    public final CareInstructionChooser owner;
    /**
     * Row position shared by owner.texts, owner.rows and chosenItems; adding one gives the lookup
     * key passed to FabricsSewingSupply.getCareInstruction.
     */
    public final int index;
    /**
     * Category selector fixed at construction; values above 3 all fall into the default branch.
     */
    public final int mode;

    public FabricSwatchClickListener(CareInstructionChooser owner, int index, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {

        // Resource id handed to Glide in place of a symbol when a row is deselected, replacing the
        // image in the category's chosen-image view.
        final Integer transparent = R.color.transparent;
        switch (this.mode) {
            case 0:
                // Already chosen: this click only deselects, leaving the category with no choice.
                if (owner.chosenItems.contains(this.index)) {
                    // Integer.valueOf makes this List.remove(Object), which removes the value;
                    // passing the int would remove the element at that position instead.
                    owner.chosenItems.remove(Integer.valueOf(this.index));
                    owner.texts[this.index].setTextColor(ContextCompat.getColor(owner, R.color.colorText));
                    owner.rows[this.index].setBackgroundColor(ContextCompat.getColor(owner, R.color.transparent));

                    Glide.with(owner).load(transparent).into(owner.washingChosenImage);

                } else {
                    // Enforces one choice per category: every other index of the category is
                    // removed and its row reset, and removing a value that is absent changes
                    // nothing.
                    for (final int other : owner.washingIndices) {
                        if (other != this.index) {
                            owner.chosenItems.remove(Integer.valueOf(other));
                            owner.texts[other].setTextColor(ContextCompat.getColor(owner, R.color.colorText));
                            owner.rows[other].setBackgroundColor(ContextCompat.getColor(owner, R.color.transparent));
                        }
                    }

                    // Example: if the category holds rows 0, 1 and 2 and row 1 is chosen, clicking
                    // row 2 removes 1, resets row 1, then adds 2 and highlights it.
                    owner.chosenItems.add(this.index);
                    owner.texts[this.index].setTextColor(ContextCompat.getColor(owner, R.color.colorPrimary));
                    owner.rows[this.index].setBackgroundColor(ContextCompat.getColor(owner, R.color.colorAccentTransparent));

                    try {
                        // Row i asks for care instruction i + 1, so row 0 loads instruction 1; a
                        // null lookup throws from requireNonNull and is only logged, leaving the
                        // row selected with no image loaded.
                        Glide.with(owner).load(Objects.requireNonNull(FabricsSewingSupply.getCareInstruction(this.index + 1)).imageResId).into(owner.washingChosenImage);
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                }
                break;
            // Same toggle as washing, over bleachIndices and bleachChosenImage.
            case 1:
                if (owner.chosenItems.contains(this.index)) {
                    owner.chosenItems.remove(Integer.valueOf(this.index));
                    owner.texts[this.index].setTextColor(ContextCompat.getColor(owner, R.color.colorText));
                    owner.rows[this.index].setBackgroundColor(ContextCompat.getColor(owner, R.color.transparent));

                    Glide.with(owner).load(transparent).into(owner.bleachChosenImage);
                } else {
                    for (final int other : owner.bleachIndices) {
                        if (other != this.index) {
                            owner.chosenItems.remove(Integer.valueOf(other));
                            owner.texts[other].setTextColor(ContextCompat.getColor(owner, R.color.colorText));
                            owner.rows[other].setBackgroundColor(ContextCompat.getColor(owner, R.color.transparent));
                        }
                    }

                    owner.chosenItems.add(this.index);
                    owner.texts[this.index].setTextColor(ContextCompat.getColor(owner, R.color.colorPrimary));
                    owner.rows[this.index].setBackgroundColor(ContextCompat.getColor(owner, R.color.colorAccentTransparent));

                    try {
                        Glide.with(owner).load(Objects.requireNonNull(FabricsSewingSupply.getCareInstruction(this.index + 1)).imageResId).into(owner.bleachChosenImage);
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                }
                break;
            // Same toggle, over dryIndices and dryChosenImage.
            case 2:
                if (owner.chosenItems.contains(this.index)) {
                    owner.chosenItems.remove(Integer.valueOf(this.index));
                    owner.texts[this.index].setTextColor(ContextCompat.getColor(owner, R.color.colorText));
                    owner.rows[this.index].setBackgroundColor(ContextCompat.getColor(owner, R.color.transparent));

                    Glide.with(owner).load(transparent).into(owner.dryChosenImage);
                } else {
                    for (final int other : owner.dryIndices) {
                        if (other != this.index) {
                            owner.chosenItems.remove(Integer.valueOf(other));
                            owner.texts[other].setTextColor(ContextCompat.getColor(owner, R.color.colorText));
                            owner.rows[other].setBackgroundColor(ContextCompat.getColor(owner, R.color.transparent));
                        }
                    }

                    owner.chosenItems.add(this.index);
                    owner.texts[this.index].setTextColor(ContextCompat.getColor(owner, R.color.colorPrimary));
                    owner.rows[this.index].setBackgroundColor(ContextCompat.getColor(owner, R.color.colorAccentTransparent));

                    try {
                        Glide.with(owner).load(Objects.requireNonNull(FabricsSewingSupply.getCareInstruction(this.index + 1)).imageResId).into(owner.dryChosenImage);
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                }
                break;
            // Same toggle, over ironIndices and ironChosenImage.
            case 3:
                if (owner.chosenItems.contains(this.index)) {
                    owner.chosenItems.remove(Integer.valueOf(this.index));
                    owner.texts[this.index].setTextColor(ContextCompat.getColor(owner, R.color.colorText));
                    owner.rows[this.index].setBackgroundColor(ContextCompat.getColor(owner, R.color.transparent));

                    Glide.with(owner).load(transparent).into(owner.ironChosenImage);
                } else {
                    for (final int other : owner.ironIndices) {
                        if (other != this.index) {
                            owner.chosenItems.remove(Integer.valueOf(other));
                            owner.texts[other].setTextColor(ContextCompat.getColor(owner, R.color.colorText));
                            owner.rows[other].setBackgroundColor(ContextCompat.getColor(owner, R.color.transparent));
                        }
                    }

                    owner.chosenItems.add(this.index);
                    owner.texts[this.index].setTextColor(ContextCompat.getColor(owner, R.color.colorPrimary));
                    owner.rows[this.index].setBackgroundColor(ContextCompat.getColor(owner, R.color.colorAccentTransparent));

                    try {
                        Glide.with(owner).load(Objects.requireNonNull(FabricsSewingSupply.getCareInstruction(this.index + 1)).imageResId).into(owner.ironChosenImage);
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                }
                break;
            // Every mode outside 0 to 3 uses the professional textile care list and image.
            default:
                if (owner.chosenItems.contains(this.index)) {
                    owner.chosenItems.remove(Integer.valueOf(this.index));
                    owner.texts[this.index].setTextColor(ContextCompat.getColor(owner, R.color.colorText));
                    owner.rows[this.index].setBackgroundColor(ContextCompat.getColor(owner, R.color.transparent));

                    Glide.with(owner).load(transparent).into(owner.professionalTextileCareChosenImage);
                } else {
                    for (final int other : owner.professionalTextileCareIndices) {
                        if (other != this.index) {
                            owner.chosenItems.remove(Integer.valueOf(other));
                            owner.texts[other].setTextColor(ContextCompat.getColor(owner, R.color.colorText));
                            owner.rows[other].setBackgroundColor(ContextCompat.getColor(owner, R.color.transparent));
                        }
                    }

                    owner.chosenItems.add(this.index);
                    owner.texts[this.index].setTextColor(ContextCompat.getColor(owner, R.color.colorPrimary));
                    owner.rows[this.index].setBackgroundColor(ContextCompat.getColor(owner, R.color.colorAccentTransparent));

                    try {
                        Glide.with(owner).load(Objects.requireNonNull(FabricsSewingSupply.getCareInstruction(this.index + 1)).imageResId).into(owner.professionalTextileCareChosenImage);
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                }
                break;
        }
    }
}
