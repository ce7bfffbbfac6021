/*
 * View holder for a slider item that finds the item's image and, when the adapter's
 * showImageBackground flag is set, gives it the colorLightestGray background.
 */
package app.views;

import android.view.View;
import android.widget.ImageView;

import de.quasania.quasania.R;

import ui.scroll.ViewHolder;

public final class SliderItemViewHolder extends ViewHolder {
    public final ImageView image;
    public SliderItemViewHolder(FactsSliderAdapter adapter, View view)
    {
        super(view);
        this.image = ((ImageView) view.findViewById(R.id.diary_item_slider_item_image));

        if(adapter.showImageBackground)
            this.image.setBackgroundColor(adapter.context.getResources().getColor(R.color.colorLightestGray));
    }
}
