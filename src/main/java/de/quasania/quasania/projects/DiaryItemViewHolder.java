/*
 * Holds the views of one public sewing diary row and wires their click handlers once, when the
 * holder is created. The constructor looks up each child view, forces several sections visible and
 * hides the date and facts table, styles the image slider, and loads the dummy profile image and
 * the share icon with Glide. Every handler receives this holder, so handlers reach the row's views
 * and the owning fragment through adapterContext. The static getters expose the same fields to
 * code that takes the holder as an argument.
 */
package de.quasania.quasania.projects;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ChatAndDiaryAdapter;
import input.commit.HolderRunnable;
import de.quasania.quasania.R;
import de.quasania.quasania.views.slider.SliderView;
import app.dialog.ViewClickHandler;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DiaryItemViewHolder extends RecyclerView.ViewHolder {
   public final ImageView categoryImage;
   public final ImageView commentsIcon;
   public final TextView commentsText;
   public final ConstraintLayout authorTopArea;
   /**
    * Adapter that created the holder; its data field must be the PublicSewingDiaryFragment, since
    * this constructor and DiaryItemActionListener2 both cast it that way.
    */
   public final ChatAndDiaryAdapter adapterContext;
   public final ImageView reportEditIcon;
   public final TextView reportEditWordView;
   public final ImageView favoriteIcon;
   public final TextView favoriteText;
   public final ImageView likeIcon;
   public final TextView likeText;
   /**
    * Built with mode 7 but not attached to any view in the constructor; it is handed out through
    * getItemClickListener.
    */
   public final DiaryItemActionListener itemClickListener;
   public final TextView title;
   public final ImageView translateIcon;
   public final TextView translateWordView;
   public final SliderView imageSlider;

   /**
    * Created with code 17 and this holder but not run in the constructor; exposed through
    * getRefreshRunnable.
    */
   public final HolderRunnable refreshRunnable;
   public final ImageView userPhoto;
   public final ImageView userPhotoDummy;
   public final TextView timestamp;
   public final TextView userName;
   public static final int DEFAULT_VALUE = 0;

   public DiaryItemViewHolder(final ChatAndDiaryAdapter adapter, final View view) {
      super(view);
      this.adapterContext = adapter;
      this.authorTopArea = (ConstraintLayout)view.findViewById(R.id.swipable_diary_item_author_top_area);
      // Visibility 0 is View.VISIBLE: the list separator and the social-media facts section with
      // its separator are always shown in this list.
      view.findViewById(R.id.swipable_diary_item_in_list_separator).setVisibility(0);
      view.findViewById(R.id.swipable_diary_item_sewing_pattern_social_media_facts).setVisibility(0);
      view.findViewById(R.id.swipable_diary_item_sewing_pattern_social_media_facts_separator).setVisibility(0);
      this.imageSlider = (SliderView)view.findViewById(R.id.swipable_diary_item_image_slider);
      // The slider shows dot indicators of radius 5 and keeps one page on each side of the current
      // one alive offscreen.
      this.imageSlider.setIndicatorRadius(5);
      this.imageSlider.setOffscreenPageLimit(1);
      SliderView slider = this.imageSlider;
      // Resources and contexts come from the fragment in the adapter, so the holder must be
      // created while that fragment is attached to its activity.
      PublicSewingDiaryFragment fragment = (PublicSewingDiaryFragment)adapter.data;
      slider.setIndicatorSelectedColor(fragment.getResources().getColor(R.color.colorTransparentWhite));
      this.imageSlider.setIndicatorUnselectedColor(fragment.getResources().getColor(R.color.colorTransparentGray));
      ((ConstraintLayout)view.findViewById(R.id.swipable_diary_item_author_top_area)).setVisibility(0);
      this.userPhoto = (ImageView)view.findViewById(R.id.swipable_diary_item_author_iv_user_photo);
      this.userPhotoDummy = (ImageView)view.findViewById(R.id.swipable_diary_item_author_iv_user_photo_dummy);
      com.bumptech.glide.Glide.with(fragment.getContext()).load(R.drawable.profile_dummy).into(this.userPhotoDummy);
      this.title = (TextView)view.findViewById(R.id.swipable_diary_item_title);
      ((TextView)view.findViewById(R.id.swipable_diary_item_date)).setVisibility(8);
      this.likeIcon = (ImageView)view.findViewById(R.id.swipable_diary_item_like_img);
      this.commentsIcon = (ImageView)view.findViewById(R.id.swipable_diary_item_comments_img);
      this.favoriteIcon = (ImageView)view.findViewById(R.id.swipable_diary_item_favorite_img);
      this.userName = (TextView)view.findViewById(R.id.swipable_diary_item_author_tv_user_name);
      this.timestamp = (TextView)view.findViewById(R.id.swipable_diary_item_author_tv_timestamp);
      this.categoryImage = (ImageView)view.findViewById(R.id.swipable_diary_item_category_image);
      this.reportEditIcon = (ImageView)view.findViewById(R.id.swipable_diary_item_report_edit_info);
      this.reportEditWordView = (TextView)view.findViewById(R.id.swipable_diary_item_report_edit_info_word);
      this.likeText = (TextView)view.findViewById(R.id.swipable_diary_item_like_text);
      this.commentsText = (TextView)view.findViewById(R.id.swipable_diary_item_comments_text);
      this.favoriteText = (TextView)view.findViewById(R.id.swipable_diary_item_favorite_text);

      // Containers that only need a click handler stay local variables rather than fields.
      View showDetails = (ConstraintLayout)view.findViewById(R.id.public_sewing_diary_show_details);
      View favoriteArea = (LinearLayout)view.findViewById(R.id.swipable_diary_item_favorite);
      View likeArea = (LinearLayout)view.findViewById(R.id.swipable_diary_item_like);
      View commentsArea = (LinearLayout)view.findViewById(R.id.swipable_diary_item_comments);
      this.translateIcon = (ImageView)view.findViewById(R.id.swipable_diary_item_translate);
      this.translateWordView = (TextView)view.findViewById(R.id.swipable_diary_item_translate_word);
      ImageView shareIcon = (ImageView)view.findViewById(R.id.swipable_diary_item_share);
      com.bumptech.glide.Glide.with(fragment.getActivity()).load(R.drawable.share).into(shareIcon);
      // The facts table is removed (GONE) for rows in this list.
      view.findViewById(R.id.project_diary_facts_table).setVisibility(8);
      // A fresh false flag per holder, given to the translate handler, so the translated state
      // belongs to this holder rather than to any one item.
      AtomicBoolean translated = new AtomicBoolean(false);
      this.translateIcon.setOnClickListener(new ViewClickHandler(this, 18, translated));
      // Each area gets its own DiaryItemActionListener with a distinct mode from 0 to 7; the title
      // and details area share mode 4, and the real and dummy user photos share mode 6, so both
      // parts of each pair act the same.
      shareIcon.setOnClickListener(new DiaryItemActionListener(this, 0));
      commentsArea.setOnClickListener(new DiaryItemActionListener(this, 1));
      favoriteArea.setOnClickListener(new DiaryItemActionListener(this, 2));
      likeArea.setOnClickListener(new DiaryItemActionListener(this, 3));
      DiaryItemActionListener detailsClickListener = new DiaryItemActionListener(this, 4);
      this.title.setOnClickListener(detailsClickListener);
      showDetails.setOnClickListener(detailsClickListener);
      this.reportEditIcon.setOnClickListener(new DiaryItemActionListener(this, 5));
      DiaryItemActionListener authorClickListener = new DiaryItemActionListener(this, 6);
      this.userPhoto.setOnClickListener(authorClickListener);
      this.userPhotoDummy.setOnClickListener(authorClickListener);
      // These two are assigned last, after every view field is set, since both receive this
      // holder.
      this.itemClickListener = new DiaryItemActionListener(this, 7);
      this.refreshRunnable = new HolderRunnable(17, this);
   }

   /**
    * Static accessors, one per field, each returning the holder's field unchanged.
    */
   public static ImageView getCategoryImage(DiaryItemViewHolder holder) {
      return holder.categoryImage;
   }

   public static ImageView getCommentsIcon(DiaryItemViewHolder holder) {
      return holder.commentsIcon;
   }

   public static TextView getCommentsText(DiaryItemViewHolder holder) {
      return holder.commentsText;
   }

   public static ImageView getReportEditIcon(DiaryItemViewHolder holder) {
      return holder.reportEditIcon;
   }

   public static TextView getReportEditWordView(DiaryItemViewHolder holder) {
      return holder.reportEditWordView;
   }

   public static ImageView getFavoriteIcon(DiaryItemViewHolder holder) {
      return holder.favoriteIcon;
   }

   public static TextView getFavoriteText(DiaryItemViewHolder holder) {
      return holder.favoriteText;
   }

   public static ImageView getLikeIcon(DiaryItemViewHolder holder) {
      return holder.likeIcon;
   }

   public static TextView getLikeText(DiaryItemViewHolder holder) {
      return holder.likeText;
   }

   public static ImageView getTranslateIcon(DiaryItemViewHolder holder) {
      return holder.translateIcon;
   }

   public static TextView getTranslateWordView(DiaryItemViewHolder holder) {
      return holder.translateWordView;
   }

   public static TextView getTitle(DiaryItemViewHolder holder) {
      return holder.title;
   }

   public static SliderView getImageSlider(DiaryItemViewHolder holder) {
      return holder.imageSlider;
   }

   public static HolderRunnable getRefreshRunnable(DiaryItemViewHolder holder) {
      return holder.refreshRunnable;
   }

   public static DiaryItemActionListener getItemClickListener(DiaryItemViewHolder holder) {
      return holder.itemClickListener;
   }

   public static ImageView getUserPhoto(DiaryItemViewHolder holder) {
      return holder.userPhoto;
   }

   public static ImageView getUserPhotoDummy(DiaryItemViewHolder holder) {
      return holder.userPhotoDummy;
   }

   public static ConstraintLayout getAuthorTopArea(DiaryItemViewHolder holder) {
      return holder.authorTopArea;
   }

   public static TextView getTimestamp(DiaryItemViewHolder holder) {
      return holder.timestamp;
   }

   public static TextView getUserName(DiaryItemViewHolder holder) {
      return holder.userName;
   }
}
