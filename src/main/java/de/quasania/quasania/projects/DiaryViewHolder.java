/*
 * Binds one sewing-diary cell: it finds the photo view and the add-new layout and loads the plus
 * icon with Glide. It gives the add layout a DiaryItemClickListener with action 0 and the photo
 * one with action 1. Both listeners keep this holder so they can read its fragment and layout
 * position.
 */
package de.quasania.quasania.projects;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;

public final class DiaryViewHolder extends RecyclerView.ViewHolder {
    public final UsersSewingDiaryFragment fragment;
    public final ImageView photoView;
    public final RelativeLayout newItemLayout;

    public DiaryViewHolder(UsersSewingDiaryFragment fragment, View view) {
        super(view);
        this.fragment = fragment;
        this.photoView = view.findViewById(R.id.sewing_diary_item_photo);
        this.newItemLayout = view.findViewById(R.id.project_sewing_diary_item_new_item_rl);

        ImageView addPlusButtonImageView = view.findViewById(R.id.project_sewing_diary_item_new_item_plus_button);
        Glide.with(fragment.getContext()).load(R.drawable.add).into(addPlusButtonImageView);

        this.newItemLayout.setOnClickListener(new DiaryItemClickListener(this, 0));
        this.photoView.setOnClickListener(new DiaryItemClickListener(this, 1));
    }
}
