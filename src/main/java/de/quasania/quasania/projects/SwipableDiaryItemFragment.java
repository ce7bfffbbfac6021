/*
 * Shows one sewing diary entry, either a local Project or a PublicSewingDiaryItem, as a scrollable
 * page with a photo slider, a facts table, a description, social counters, an author header and a
 * child comment list. setItem must run before onCreateView, which binds the views, reads the
 * highlight arguments, builds the FactsTable, wires the click listeners and then calls updateView
 * to fill everything from the item. onStart calls loadComments, which starts a FavoritesLoadTask
 * when online and adds a CommentListFragment once. onResult reacts to a newly written comment, and
 * onResume reloads a local project by projectId. Most state sits in public fields that the click
 * listeners and tasks read and write.
 */
package de.quasania.quasania.projects;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.comments.CommentListFragment;
import app.comments.ResultListener;
import app.comments.WriteCommentFragment;
import app.core.PreloadDefaults;
import tasks.FavoritesLoadTask;
import app.dialog.ViewClickHandler;
import app.dialog2.TouchFocusListener;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.views.FactsSliderAdapter;

import de.quasania.quasania.R;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;
import de.quasania.quasania.views.RegularFontTextView;
import de.quasania.quasania.views.slider.SliderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AlertDialog;

public class SwipableDiaryItemFragment extends Fragment implements ResultListener, PreloadDefaults {

	/**
	 * Passed as the type argument to the FactsTable built in onCreateView.
	 */
	public static final int DEFAULT_TYPE = 0;

	/**
	 * Read from the "highlightsComments" argument, and stays null when that key is absent.
	 */
	public ArrayList highlightCommentIds;

	/**
	 * Read from the "highlightCommentLikers" argument; when it is non-empty, loadComments hands it
	 * to the comment list as its itemCache.
	 */
	public HashMap highlightCommentLikers;

	public ArrayList highlightProjectLikerIds;

	/**
	 * Set by setItem; while non-null, onResume re-reads the project from SyncManager on each
	 * resume.
	 */
	public String projectId = null;

	public ConstraintLayout authorArea;

	public TextView timestampText;

	public TextView authorName;

	public ImageView userPhoto;

	public ImageView userPhotoBorder;

	public ImageView userPhotoDummy;

	/**
	 * Must be set through setItem before onCreateView, which dereferences it at once; a failure
	 * there finishes the host activity.
	 */
	public SewingItemSource item;

	public CommentListFragment commentsFragment;

	/**
	 * loadComments starts a new task only while this is false; onDestroy resets it.
	 */
	public final AtomicBoolean commentsLoading = new AtomicBoolean(false);

	/**
	 * Records that loadComments found no connection before setOffline(true) was called, so that
	 * setOffline can show the toast later.
	 */
	public boolean noInternetPending = false;

	/**
	 * Keeps the no-internet toast to a single showing per fragment.
	 */
	public boolean noInternetShown = false;

	/**
	 * Ensures the child comment list is added only once per lifetime; onDestroy resets it.
	 */
	public boolean commentsFragmentAdded = false;

	public boolean offline = false;

	/**
	 * True when the comments could not be loaded for lack of a connection and there were no cached
	 * comments to show.
	 */
	public boolean commentsOffline = false;

	/**
	 * Null means the state is not known yet; updateFavoriteView and updateLikeView draw null the
	 * same as false.
	 */
	public Boolean pinned = null;

	public Boolean liked = null;

	public ScrollView scrollView;

	public ImageView categoryImage;

	public ImageView reportEditIcon;

	public TextView reportEditWordView;

	public ImageView translateIcon;

	public TextView translateWordView;

	public ImageView shareIcon;

	public TextView shareWordView;

	public TextView dateText;

	public TextView titleText;

	public NoMultipleWhitespacesNoIllegalEditText descriptionEdit;

	public SliderView imageSlider;

	public View additionalSpace;

	public View factsSeparator;

	public LinearLayout favoriteButton;

	public LinearLayout likeButton;

	public LinearLayout commentsButton;

	public ImageView favoriteIcon;

	public ImageView likeIcon;

	public ImageView commentsIcon;

	public RegularFontTextView favoriteCountText;

	public RegularFontTextView likeCountText;

	public RegularFontTextView commentCountText;

	public RegularFontTextView writeCommentText;

	public ConstraintLayout detailsArea;

	public FactsTable factsTable;

	public LinearLayout socialMediaFacts;

	public LinearLayout commentsArea;

	/**
	 * Set by onResult whenever a comment result arrives.
	 */
	public boolean commentsChanged = false;

	public int favoriteCount = 0;

	public int likeCount = 0;

	public Integer ownerId = null;

	/**
	 * Null or zero hides the comment counter in updateView.
	 */
	public Integer commentCount = null;

	/**
	 * When non-empty, these facts are merged into the table last in updateView, using factsSection
	 * and factsGroup.
	 */
	public HashMap extraFacts;

	public String factsSection;

	public String factsGroup;

	public String draftText;

	public String draftTitle;

	/**
	 * descriptionText and descriptionCopy always receive the same value, and updateView clears
	 * both when the text is only spaces, tabs or newlines.
	 */
	public String descriptionText;

	public String descriptionCopy;

	/**
	 * A one-shot flag that onResume consumes.
	 */
	public boolean resumeReload = false;

	public ArrayList commentIds = null;

	/**
	 * When true, the write-comment text is disabled and greyed out, and the comment list gets
	 * repliesDisabled.
	 */
	public boolean commentsLocked = false;

	/**
	 * The translation code taken from a public item (null for projects); setItem passes it to
	 * FactsTable.setLanguage.
	 */
	public String countryCode = null;

	public SwipableDiaryItemFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Any exception while building the page is logged, the host activity is finished and null
		// is returned.
		try {
			View view = inflater.inflate(R.layout.fragment_swipable_diary_item, container, false);

			scrollView = view.findViewById(R.id.swipable_diary_item_scoll_view);
			writeCommentText = view.findViewById(R.id.swipable_diary_item_tv_comments_write_comment);
			commentsArea = view.findViewById(R.id.swipable_diary_item_comments_area);
			categoryImage = view.findViewById(R.id.swipable_diary_item_category_image);
			dateText = view.findViewById(R.id.swipable_diary_item_date);
			reportEditIcon = view.findViewById(R.id.swipable_diary_item_report_edit_info);
			reportEditWordView = view.findViewById(R.id.swipable_diary_item_report_edit_info_word);
			titleText = view.findViewById(R.id.swipable_diary_item_title);
			descriptionEdit = view.findViewById(R.id.swipable_diary_item_description);
			// Emojis are allowed because the description is user-written content.
			descriptionEdit.setAllowEmojis(true);
			imageSlider = view.findViewById(R.id.swipable_diary_item_image_slider);
			socialMediaFacts = view.findViewById(R.id.swipable_diary_item_sewing_pattern_social_media_facts);
			additionalSpace = view.findViewById(R.id.swipable_diary_item_additional_space_before_facts);
			factsSeparator = view.findViewById(R.id.swipable_diary_item_sewing_pattern_social_media_facts_separator);
			favoriteButton = view.findViewById(R.id.swipable_diary_item_favorite);
			likeButton = view.findViewById(R.id.swipable_diary_item_like);
			commentsButton = view.findViewById(R.id.swipable_diary_item_comments);
			likeIcon = view.findViewById(R.id.swipable_diary_item_like_img);
			commentsIcon = view.findViewById(R.id.swipable_diary_item_comments_img);
			favoriteIcon = view.findViewById(R.id.swipable_diary_item_favorite_img);
			likeCountText = view.findViewById(R.id.swipable_diary_item_like_text);
			commentCountText = view.findViewById(R.id.swipable_diary_item_comments_text);
			favoriteCountText = view.findViewById(R.id.swipable_diary_item_favorite_text);
			authorArea = view.findViewById(R.id.swipable_diary_item_author_top_area);
			ConstraintLayout userPhotoContainer = view.findViewById(R.id.swipable_diary_item_author_iv_user_photo_container);
			timestampText = view.findViewById(R.id.swipable_diary_item_author_tv_timestamp);
			authorName = view.findViewById(R.id.swipable_diary_item_author_tv_user_name);
			userPhoto = view.findViewById(R.id.swipable_diary_item_author_iv_user_photo);
			userPhotoBorder = view.findViewById(R.id.swipable_diary_item_author_iv_user_photo_border);
			userPhotoDummy = view.findViewById(R.id.swipable_diary_item_author_iv_user_photo_dummy);
			detailsArea = view.findViewById(R.id.public_sewing_diary_show_details);
			translateIcon = view.findViewById(R.id.swipable_diary_item_translate);
			translateWordView = view.findViewById(R.id.swipable_diary_item_translate_word);
			shareIcon = view.findViewById(R.id.swipable_diary_item_share);
			shareWordView = view.findViewById(R.id.swipable_diary_item_share_word);
			// The details area starts hidden; nothing in this class shows it again.
			detailsArea.setVisibility(View.GONE);

			// Each optional argument is read only when its key is present, so the field keeps its
			// previous value, usually null, otherwise.
			if (getArguments() != null && getArguments().containsKey("highlightsComments")) {
				highlightCommentIds = getArguments().getIntegerArrayList("highlightsComments");
			}
			if (getArguments() != null && getArguments().containsKey("highlightCommentLikers")) {
				highlightCommentLikers = (HashMap) getArguments().getSerializable("highlightCommentLikers");
			}
			if (getArguments() != null && getArguments().containsKey("highlightProjectLikers")) {
				highlightProjectLikerIds = getArguments().getIntegerArrayList("highlightProjectLikers");
			}

			view.findViewById(R.id.project_diary_facts_table).setVisibility(View.VISIBLE);

			// Main-section fact fields are added after the project fields, so on a shared key the
			// main-section value wins.
			HashMap map = new HashMap();

			if (item instanceof Project) {
				translateIcon.setVisibility(View.GONE);
				translateWordView.setVisibility(View.GONE);
				map.putAll(((Project) item).getFields());
				if (((Project) item).getMainSection() != null) {
					map.putAll(((Project) item).getMainSection().getFactFields());
				}
			} else if (item instanceof PublicSewingDiaryItem) {
				try {
					PublicSewingDiaryItem diaryItem = (PublicSewingDiaryItem) item;
					// The translate toggle appears only when a translation exists in the UI
					// language. Its icon is active when getUseTranslation() matches that language:
					// a German UI with a German translation and "DE" gets the active icon, while
					// "EN" gets the inactive one.
					if (AppUtils.getInstance().isGerman() && diaryItem.hasGermanTranslation()) {
						translateIcon.setVisibility(View.VISIBLE);
						translateWordView.setVisibility(View.VISIBLE);
						com.bumptech.glide.Glide.with(getContext()).load("DE".equals(diaryItem.getUseTranslation()) ? R.drawable.translate_de_active : R.drawable.translate_de_inactive).into(translateIcon);
					} else if (!AppUtils.getInstance().isGerman() && diaryItem.hasEnglishTranslation()) {
						translateIcon.setVisibility(View.VISIBLE);
						translateWordView.setVisibility(View.VISIBLE);
						com.bumptech.glide.Glide.with(getContext()).load("EN".equals(diaryItem.getUseTranslation()) ? R.drawable.translate_en_active : R.drawable.translate_en_inactive).into(translateIcon);
					} else {
						translateIcon.setVisibility(View.GONE);
						translateWordView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
				}
			}

			// Projects pass no language. Otherwise the item is treated as a PublicSewingDiaryItem,
			// and its translation code reaches the facts table.
			if (item instanceof Project) {
				factsTable = new FactsTable(this, (TableLayout) view.findViewById(R.id.project_diary_facts_table), DEFAULT_TYPE, map, null, item.getImages(getContext()), null);
			} else {
				factsTable = new FactsTable(this, (TableLayout) view.findViewById(R.id.project_diary_facts_table), DEFAULT_TYPE, map, null, item.getImages(getContext()), ((PublicSewingDiaryItem) item).getUseTranslation());
			}

			// The description starts non-focusable and relies on TouchFocusListener to manage
			// focus on touch.
			descriptionEdit.setFocusable(false);
			descriptionEdit.setFocusableInTouchMode(false);
			descriptionEdit.setOnTouchListener(new TouchFocusListener(2));

			// The social section (favorite, like, comments, share) is wired only for public items,
			// or for projects that are published and have a positive getId3().
			if (item instanceof PublicSewingDiaryItem || ((item instanceof Project) && ((Project) item).getId3() != null && ((Project) item).getId3() > 0 && ((Project) item).isPublished())) {

				// Starts true when the chosen translation matches the UI language. For example, an
				// English UI with "EN" gives true, and a German UI with "EN" gives false. The
				// AtomicBoolean is handed to the click handler as a mutable holder it can flip.
				final AtomicBoolean useTranslation;
				if (item instanceof PublicSewingDiaryItem) {
					useTranslation = new AtomicBoolean((AppUtils.getInstance().isGerman() && "DE".equals(((PublicSewingDiaryItem) item).getUseTranslation())) || (!AppUtils.getInstance().isGerman() && "EN".equals(((PublicSewingDiaryItem) item).getUseTranslation())));
				} else {
					useTranslation = new AtomicBoolean(false);
				}

				// The translate click is wired only when getRating() is non-null and differs from
				// the current user key.
				if (item instanceof PublicSewingDiaryItem && item.getRating() != null && !item.getRating().equals(SyncManager.getInstance().getUserKey())) {
					translateIcon.setOnClickListener(new ViewClickHandler(this, 19, useTranslation));
				}

				// Each control gets its own DiaryItemClickListener2 action code; the listener
				// dispatches on that code.
				favoriteButton.setOnClickListener(new DiaryItemClickListener2(this, 0));
				likeButton.setOnClickListener(new DiaryItemClickListener2(this, 1));
				commentsButton.setOnClickListener(new DiaryItemClickListener2(this, 2));

				// With comments locked, the click listener is removed, so the text stays visible
				// but does nothing.
				if (!commentsLocked) {
					writeCommentText.setOnClickListener(new DiaryItemClickListener2(this, 3));
				} else {
					writeCommentText.setOnClickListener(null);
					writeCommentText.setTextColor(getResources().getColor(R.color.colorLightGray));
				}

				view.findViewById(R.id.swipable_diary_item_comments_fragment).setOnClickListener(new DiaryItemClickListener2(this, 4));

				// Sharing needs either a public item or a project with a main section and a
				// positive timestamp; otherwise the icon and its label are hidden.
				if (item instanceof PublicSewingDiaryItem || ((item instanceof Project) && ((Project) item).getMainSection() != null && ((Project) item).getTimestamp() > 0)) {
					com.bumptech.glide.Glide.with(getActivity()).load(R.drawable.share).into(shareIcon);
					shareIcon.setOnClickListener(new DiaryItemClickListener2(this, 5));
				} else {
					shareIcon.setVisibility(View.GONE);
					shareWordView.setVisibility(View.GONE);
				}
			} else {
				shareIcon.setVisibility(View.GONE);
				shareWordView.setVisibility(View.GONE);
			}

			// Two offscreen pages are kept so that neighbouring photos are already loaded when
			// swiping.
			imageSlider.setOffscreenPageLimit(2);
			imageSlider.setIndicatorRadius(5);
			imageSlider.setIndicatorSelectedColor(getResources().getColor(R.color.colorTransparentWhite));
			imageSlider.setIndicatorUnselectedColor(getResources().getColor(R.color.colorTransparentGray));

			// Fills every view from item now that all fields are bound and factsTable exists.
			this.updateView();

			return view;
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
			getActivity().finish();
			return null;
		}
	}

	@Override
	public void onDestroy() {
		// Clearing both flags lets a newly created instance start its own load and add its own
		// comment list.
		commentsLoading.set(false);
		commentsFragmentAdded = false;

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// reload with project id
			if (projectId != null) {
				Project reload = ((Project) SyncManager.getInstance().getProjects().get(projectId));
				if (reload != null && reload.getState() == 2 && reload.getMainSection() != null && reload.getMainSection().getPhotos() != null && reload.getMainSection().getPhotos().size() != 0 && reload.hasPatternDetails(getContext())) {
					reloadProject();
				} else {
					getActivity().finish();
				}
			}

			// Cleared before it is used, so the posted work runs once per request.
			if (resumeReload) {
				resumeReload = false;

				try {
					// Posting to the scroll view defers the work until after pending layout; any
					// failure here is ignored.
					scrollView.post(new androidx.activity.b_2(26, this));
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start; the loading flag and commentsFragmentAdded keep repeated calls from
		// duplicating work.
		this.loadComments();
	}

	@Override
	public void onResult(int result) {
		this.commentsChanged = true;

		try {
			if (this.item instanceof PublicSewingDiaryItem) {
				commentsFragment.highlightComment((Comment) ((PublicSewingDiaryItem) item).getComments().get(result));
				// The SyncManager callback registered under the item's id is removed once the
				// result has arrived.
				SyncManager.getInstance().removeCallback(((PublicSewingDiaryItem) item).getDiaryId());
			} else {
				commentsFragment.highlightComment((Comment) ((Project) item).getComments().get(result));
				SyncManager.getInstance().removeCallback(((Project) item).getId3());

				try {
					// For a project, the new comment is also copied into the user's cached diary
					// entry keyed by getId3(), so that updateView, which reads that cache, counts
					// it.
					LinkedHashMap diaryEntries = SyncManager.getInstance().getDiary(SyncManager.getInstance().getUserKey());
					if (diaryEntries != null && diaryEntries.size() > 0) {
						if (this.item instanceof Project) {
							if (diaryEntries.containsKey(((Project) item).getId3())) {
								((PublicSewingDiaryItem) diaryEntries.get(((Project) item).getId3())).getComments().put(result, (Comment) ((Project) item).getComments().get(result));
							}
						} else {
							if (diaryEntries.containsKey(((PublicSewingDiaryItem) item).getDiaryId())) {
								((PublicSewingDiaryItem) diaryEntries.get(((PublicSewingDiaryItem) item).getDiaryId())).getComments().put(result, (Comment) ((PublicSewingDiaryItem) item).getComments().get(result));
							}
						}
					}
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
				}
			}
			// Redraws the page so the comment counter includes the new comment.
			this.updateView();
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}

	/**
	 * A parentId that is null or not positive leaves pendingIndex unset. When online, the editor
	 * opens unless the earlier load failed offline; in that case loadComments is retried first.
	 */
	public void openNewComment(Integer parentId) {
		if (AppUtils.getInstance().isOnline()) {
			if (commentsOffline) {
				this.loadComments();
			} else if (this.item instanceof PublicSewingDiaryItem) {
				// The writer dialog has this fragment as both owner and target, with request code
				// 1337, and as a ResultListener this fragment receives the outcome.
				WriteCommentFragment writeComment = new WriteCommentFragment<>();
				writeComment.owner = this;
				if (parentId != null && parentId > 0) {
					writeComment.pendingIndex = parentId;
				}
				writeComment.subject = (PublicSewingDiaryItem) this.item;
				writeComment.setTargetFragment(this, 1337);
				writeComment.show(getActivity().getSupportFragmentManager(), "newcomment");
			} else {
				WriteCommentFragment writeComment = new WriteCommentFragment<>();
				writeComment.owner = this;
				if (parentId != null && parentId > 0) {
					writeComment.pendingIndex = parentId;
				}
				writeComment.subject = (Project) this.item;
				writeComment.setTargetFragment(this, 1337);
				writeComment.show(getActivity().getSupportFragmentManager(), "newcomment");
			}
		} else {
			// When offline, a non-cancelable alert with a single neutral button is shown instead
			// of the editor.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
			alertDialog.setTitle(R.string.write_comment_no_internet_header);
			alertDialog.setMessage(R.string.write_comment_no_internet);
			alertDialog.setNegativeButton(R.string.neutral_button, null);
			alertDialog.setCancelable(false);
			alertDialog.show();
		}
	}

	public void updateFavoriteView() {
		// The count is shown only when it is positive and the item is a Project, or a public item
		// whose getRating() equals the user key. For example, a count of 3 on another user's
		// public item stays hidden.
		if (this.favoriteCount > 0 && (this.item instanceof Project || (this.item instanceof PublicSewingDiaryItem && this.item.getRating() != null && this.item.getRating().equals(SyncManager.getInstance().getUserKey())))) {
			this.favoriteCountText.setVisibility(View.VISIBLE);
			this.favoriteCountText.setText(String.valueOf(this.favoriteCount));
		} else {
			this.favoriteCountText.setVisibility(View.GONE);
		}

		// The icon reflects pinned, with null drawn as not pinned.
		com.bumptech.glide.Glide.with(getContext()).load((this.pinned != null && this.pinned) ? R.drawable.public_sewing_item_pinned_active : R.drawable.favorite_heart_inactive_add).into(this.favoriteIcon);
	}

	public void updateLikeView() {
		// Unlike the favorite count, the like count is shown for any item once it is positive.
		if (this.likeCount > 0) {
			this.likeCountText.setVisibility(View.VISIBLE);
			this.likeCountText.setText(String.valueOf(this.likeCount));
		} else {
			this.likeCountText.setVisibility(View.GONE);
		}

		com.bumptech.glide.Glide.with(getContext()).load((this.liked != null && this.liked) ? R.drawable.like_heart : R.drawable.public_sewing_item_liked_inactive).into(this.likeIcon);
	}

	/**
	 * Re-derives every visible value from item and the SyncManager caches, so it can safely be
	 * called again after any change.
	 */
	public void updateView() {

		// category image by sewing piece type
		switch (this.item.getPageCount()) {
			// Page counts 1 to 8 each pick a category drawable; any other value leaves the
			// previous image in place.
			case 1:
				com.bumptech.glide.Glide.with(getContext()).load(R.drawable.sewing_piece_type_top).into(categoryImage);
				break;
			case 2:
				com.bumptech.glide.Glide.with(getContext()).load(R.drawable.sewing_piece_type_jacket).into(categoryImage);
				break;
			case 3:
				com.bumptech.glide.Glide.with(getContext()).load(R.drawable.sewing_piece_type_pants).into(categoryImage);
				break;
			case 4:
				com.bumptech.glide.Glide.with(getContext()).load(R.drawable.sewing_piece_type_skirt).into(categoryImage);
				break;
			case 5:
				com.bumptech.glide.Glide.with(getContext()).load(R.drawable.sewing_piece_type_dress).into(categoryImage);
				break;
			case 6:
				com.bumptech.glide.Glide.with(getContext()).load(R.drawable.sewing_piece_type_baby).into(categoryImage);
				break;
			case 7:
				com.bumptech.glide.Glide.with(getContext()).load(R.drawable.sewing_piece_type_accessoire).into(categoryImage);
				break;
			case 8:
				com.bumptech.glide.Glide.with(getContext()).load(R.drawable.sewing_piece_type_other).into(categoryImage);
				break;
		}

		// Edit mode applies to projects, and to public items whose getRating() equals the user key
		// and whose project identifier is non-empty and present in the synced projects. Edit mode
		// always hides the translate toggle.
		if (item instanceof Project || (item instanceof PublicSewingDiaryItem && item.getRating() != null && item.getRating().equals(SyncManager.getInstance().getUserKey()) && !TextUtils.isEmpty(((PublicSewingDiaryItem) item).getProjectIdentifier()) && SyncManager.getInstance().getProjects().containsKey(((PublicSewingDiaryItem) item).getProjectIdentifier()))) {
			com.bumptech.glide.Glide.with(this).load(R.drawable.pencil_red).into(reportEditIcon);
			reportEditWordView.setText(R.string.edit);
			reportEditIcon.setOnClickListener(new DiaryItemClickListener2(this, 6));
			translateIcon.setVisibility(View.GONE);
			translateWordView.setVisibility(View.GONE);
		} else {
			com.bumptech.glide.Glide.with(this).load(R.drawable.report).into(reportEditIcon);
			reportEditWordView.setText(R.string.report);
			reportEditIcon.setOnClickListener(new DiaryItemClickListener2(this, 7));

			// Only public items reach this report branch. A failed cast or lookup is logged and
			// the toggle is hidden.
			try {
				PublicSewingDiaryItem diaryItem = (PublicSewingDiaryItem) item;
				if (AppUtils.getInstance().isGerman() && diaryItem.hasGermanTranslation()) {
					translateIcon.setVisibility(View.VISIBLE);
					translateWordView.setVisibility(View.VISIBLE);
					com.bumptech.glide.Glide.with(getContext()).load("DE".equals(diaryItem.getUseTranslation()) ? R.drawable.translate_de_active : R.drawable.translate_de_inactive).into(translateIcon);
				} else if (!AppUtils.getInstance().isGerman() && diaryItem.hasEnglishTranslation()) {
					translateIcon.setVisibility(View.VISIBLE);
					translateWordView.setVisibility(View.VISIBLE);
					com.bumptech.glide.Glide.with(getContext()).load("EN".equals(diaryItem.getUseTranslation()) ? R.drawable.translate_en_active : R.drawable.translate_en_inactive).into(translateIcon);
				} else {
					translateIcon.setVisibility(View.GONE);
					translateWordView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				AppResourceHolder.getInstance().logException(e);
				translateIcon.setVisibility(View.GONE);
				translateWordView.setVisibility(View.GONE);
			}
		}

		// public diary items show no date
		boolean publicDiaryItem = false;

		// A published project with a positive getId3(), or any public item, shows the social facts
		// instead of the extra spacing.
		if ((item instanceof Project && ((Project) item).isPublished() && ((Project) item).getId3() != null && ((Project) item).getId3() > 0) || (item instanceof PublicSewingDiaryItem)) {
			socialMediaFacts.setVisibility(View.VISIBLE);
			factsSeparator.setVisibility(View.VISIBLE);
			additionalSpace.setVisibility(View.GONE);

			if (item instanceof Project && ((Project) item).getId3() != null && ((Project) item).getId3() > 0 && ((Project) item).isPublished()) {

				String description;
				try {
					if (((Project) item).getMainSection() != null) {
						// The description comes from the main section's "text" field, and is null
						// when there is no main section or the lookup throws.
						description = ((Project) item).getMainSection().getField("text");
					} else {
						description = null;
					}
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
					description = null;
				}
				descriptionCopy = description;
				this.descriptionText = descriptionCopy;

				// Counters and flags for a published project come from the user's cached diary
				// entry keyed by getId3(), whose comment map also becomes the project's cachedMap.
				LinkedHashMap diaryEntries = SyncManager.getInstance().getDiary(SyncManager.getInstance().getUserKey());
				if (diaryEntries != null && diaryEntries.containsKey(((Project) item).getId3())) {
					PublicSewingDiaryItem prefill = (PublicSewingDiaryItem) diaryEntries.get(((Project) item).getId3());
					((Project) item).cachedMap = prefill.getComments();

					// The comment count comes from the first available source: the comment list's
					// count if it is positive, then the size of the cached comment map, then
					// getCategory(). For example, a list count of 0 with 4 cached comments gives
					// 4.
					if (commentsFragment != null && commentsFragment.getCommentCount() > 0) {
						commentCount = commentsFragment.getCommentCount();
					} else if (prefill.getComments() != null) {
						commentCount = prefill.getComments().size();
					} else {
						commentCount = prefill.getCategory();
					}

					favoriteCount = prefill.getFavoriteCount();
					likeCount = prefill.getLikeCount();

					pinned = prefill.isMyFavorite();
					liked = prefill.isMyLike();

					// ownerId is assigned only when getRating() differs from the user key, and
					// that assignment is what makes the author header appear below.
					if (prefill.getRating() != null && !prefill.getRating().equals(SyncManager.getInstance().getUserKey())) {
						ownerId = prefill.getRating();
					}

					timestampText.setText(prefill.getDescription());
				} else {

					// Without a cache entry, the count is taken from the comment list even when it
					// is zero.
					if (commentsFragment != null) {
						commentCount = commentsFragment.getCommentCount();
					}
				}
			} else if (item instanceof PublicSewingDiaryItem) {
				// Marks the item so that the date line is hidden further down.
				publicDiaryItem = true;

				if (item.getRating() != null && !item.getRating().equals(SyncManager.getInstance().getUserKey())) {
					ownerId = item.getRating();
				}

				if (commentsFragment != null && commentsFragment.getCommentCount() > 0) {
					commentCount = commentsFragment.getCommentCount();
				} else if (((PublicSewingDiaryItem) item).getComments() != null) {
					commentCount = ((PublicSewingDiaryItem) item).getComments().size();
				} else {
					commentCount = item.getCategory();
				}

				// favoriteCount is taken from a public item only when getRating() differs from the
				// user key, while likeCount, liked and pinned are always taken.
				if (item.getRating() != null && !item.getRating().equals(SyncManager.getInstance().getUserKey())) {
					favoriteCount = ((PublicSewingDiaryItem) item).getFavoriteCount();
				}
				likeCount = ((PublicSewingDiaryItem) item).getLikeCount();

				liked = ((PublicSewingDiaryItem) item).isMyLike();
				pinned = ((PublicSewingDiaryItem) item).isMyFavorite();

				timestampText.setText(item.getDescription());
			}

			// The author header gives either the real photo or the dummy to the user; only one of
			// them is visible and clickable, and both carry the same listener.
			try {
				if (ownerId != null) {
					DiaryItemClickListener2 clickListener = new DiaryItemClickListener2(this, 8);
					authorArea.setVisibility(View.VISIBLE);
					authorName.setText(SyncManager.getInstance().getUser(ownerId).getDisplayName());
					if (SyncManager.getInstance().getUser(ownerId).getPhoto() != null) {
						AppUtils.getInstance().loadImage(this.getActivity(), userPhoto, SyncManager.getInstance().getUser(ownerId).getPhoto(), true, false, false, true, R.drawable.profile_dummy, null, null, null);
						userPhoto.setVisibility(View.VISIBLE);
						userPhoto.setClickable(true);
						userPhotoDummy.setVisibility(View.GONE);
						userPhotoDummy.setClickable(false);
						userPhotoBorder.setVisibility(View.VISIBLE);
						userPhoto.setOnClickListener(clickListener);
					} else {
						com.bumptech.glide.Glide.with(getContext()).load(R.drawable.profile_dummy).into(userPhotoDummy);
						userPhotoDummy.setVisibility(View.VISIBLE);
						userPhotoDummy.setClickable(true);
						userPhoto.setVisibility(View.GONE);
						userPhotoBorder.setVisibility(View.GONE);
						userPhoto.setClickable(false);
						userPhotoDummy.setOnClickListener(clickListener);
					}
				} else {
					authorArea.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				AppResourceHolder.getInstance().logException(e);
			}

			// The counter follows the commentCount chosen above; null or zero hides it.
			com.bumptech.glide.Glide.with(getContext()).load(R.drawable.public_sewing_item_comment).into(commentsIcon);
			if (commentCount != null && commentCount > 0) {
				commentCountText.setText(String.valueOf(commentCount));
				commentCountText.setVisibility(View.VISIBLE);
			} else {
				commentCountText.setVisibility(View.GONE);
			}

			this.updateFavoriteView();
			this.updateLikeView();
		} else {
			// Private projects hide the social row and show the spacer, and the facts table is
			// refilled with the merged fields and the current images.
			socialMediaFacts.setVisibility(View.GONE);
			factsSeparator.setVisibility(View.GONE);
			additionalSpace.setVisibility(View.VISIBLE);

			String description;
			try {
				if (((Project) item).getMainSection() != null) {
					description = ((Project) item).getMainSection().getField("text");
				} else {
					description = null;
				}
			} catch (Exception e) {
				AppResourceHolder.getInstance().logException(e);
				description = null;
			}
			descriptionCopy = description;
			this.descriptionText = descriptionCopy;

			HashMap map = new HashMap(((Project) item).getFields());
			if (((Project) item).getMainSection() != null) {
				map.putAll(((Project) item).getMainSection().getFactFields());
			}
			factsTable.updateFacts(map, item.getImages(getContext()), null, null);
		}


		// For every item except a public one, the text from getImageUrl() goes into the date view,
		// with a fallback string when it is empty.
		if (!publicDiaryItem) {
			String dateText = item.getImageUrl();
			if (TextUtils.isEmpty(dateText)) {
				dateText = getString(R.string.diary_item_date_unknown);
			}
			this.dateText.setText(dateText);
			this.dateText.setVisibility(View.VISIBLE);
		} else {
			this.dateText.setVisibility(View.GONE);
		}

		this.titleText.setText(item.getTitle());
		this.titleText.setOnClickListener(new DiaryItemClickListener2(this, 9));

		// Removing spaces, tabs and newlines catches blank input. For example, " \n\t" becomes
		// empty, so the description is cleared and hidden.
		if (descriptionText != null && TextUtils.isEmpty(descriptionText.replace(" ", "").replace("\t", "").replace("\n", ""))) {
			descriptionCopy = null;
			this.descriptionText = null;
		}

		// The facts table is told whether a description is visible, so it can adjust its own
		// layout.
		if (!TextUtils.isEmpty(descriptionText)) {
			descriptionEdit.setText(descriptionText);
			descriptionEdit.setVisibility(View.VISIBLE);
			factsTable.setDescriptionVisible(true);
		} else {
			descriptionEdit.setVisibility(View.GONE);
			factsTable.setDescriptionVisible(false);
		}

		// Applied after the base facts, so these entries are added on top of them.
		if (this.extraFacts != null && this.extraFacts.size() > 0) {
			this.factsTable.updateFacts(this.extraFacts, null, this.factsSection, this.factsGroup);
		}

		// The last adapter flag is true when getRating() equals the current user key.
		imageSlider.setSliderAdapter(new FactsSliderAdapter(getActivity(), item.getTags(), true, true, null, null, null, item.getRating().equals(SyncManager.getInstance().getUserKey())));
	}

	/**
	 * Comments exist only for public items and published projects; for everything else the
	 * comments area is hidden.
	 */
	public void loadComments() {
		try {
			if (item instanceof PublicSewingDiaryItem || (item instanceof Project && ((Project) item).getId3() != null && ((Project) item).getId3() > 0 && ((Project) item).isPublished())) {
				// Reset on every call, so a retry from openNewComment can succeed once the
				// connection is back.
				commentsOffline = false;

				if (AppUtils.getInstance().isOnline()) {
					// Only one FavoritesLoadTask runs at a time, on the shared thread pool.
					if (!commentsLoading.get()) {
						FavoritesLoadTask task = new FavoritesLoadTask(this);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					}
				} else if (!noInternetShown) {
					// When offline, the toast is shown now if setOffline(true) was already called;
					// otherwise it is deferred through noInternetPending. Either way
					// commentsOffline becomes true.
					if (offline) {
						noInternetShown = true;
						AppUtils.getInstance().showToast(getActivity(), getString(R.string.fail_no_internet_limited_functionality));
					} else {
						noInternetPending = true;
					}
					commentsOffline = true;
				}

				// The child list is created only once. Later calls only refresh data through the
				// task.
				if (!commentsFragmentAdded) {
					commentsArea.setVisibility(View.VISIBLE);
					FragmentManager fm = getChildFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();

					if (item instanceof PublicSewingDiaryItem) {

						// Offline with cached comments counts as online, so the cached list is
						// shown instead of an offline state.
						if (commentsOffline && ((PublicSewingDiaryItem) item).getComments() != null && ((PublicSewingDiaryItem) item).getComments().size() > 0) {
							commentsOffline = false;
						}

						commentsFragment = new CommentListFragment((PublicSewingDiaryItem) item);
						commentsFragment.paddingLeft = AppUtils.getInstance().dpToPx(15);
						commentsFragment.paddingRight = AppUtils.getInstance().dpToPx(15);
						commentsFragment.repliesDisabled = commentsLocked;
						commentsFragment.setComments((PublicSewingDiaryItem) item, ((PublicSewingDiaryItem) item).getComments(), commentsOffline);
					} else {

						if (commentsOffline && ((Project) item).getComments() != null && ((Project) item).getComments().size() > 0) {
							commentsOffline = false;
						}

						commentsFragment = new CommentListFragment((Project) item);
						commentsFragment.paddingLeft = AppUtils.getInstance().dpToPx(15);
						commentsFragment.paddingRight = AppUtils.getInstance().dpToPx(15);
						commentsFragment.repliesDisabled = commentsLocked;
						commentsFragment.setComments((Project) item, ((Project) item).getComments(), commentsOffline);
					}
					// replace into the container view, so a committed list is not stacked on top
					// of another.
					ft.replace(R.id.swipable_diary_item_comments_fragment, commentsFragment);
					ft.commit();

					commentsFragmentAdded = true;

					// The liker data from the arguments becomes the list's itemCache right after
					// it is added.
					if (highlightCommentLikers != null && highlightCommentLikers.size() > 0) {
						commentsFragment.itemCache = highlightCommentLikers;
					}
				}
			} else {
				commentsArea.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}

	/**
	 * Re-reads the project under projectId, runs it through setItem so projectId and language are
	 * re-derived, then rebuilds the facts and calls updateView.
	 */
	public void reloadProject() {
		try {
			if (projectId != null) {
				Project project = ((Project) SyncManager.getInstance().getProjects().get(projectId));
				setItem(project);
				if (this.factsTable != null) {
					// Fabric entries are cleared first so that facts which no longer exist do not
					// remain in the table.
					this.factsTable.clearFabricEntries();
					HashMap map = new HashMap(project.getFields());
					if (project.getMainSection() != null) {
						map.putAll(project.getMainSection().getFactFields());
					}
					this.factsTable.updateFacts(map, project.getImages(getContext()), this.factsSection, this.factsGroup);
				}
				updateView();
			}
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}

	public void setItem(SewingItemSource item) {
		this.item = item;

		// A project always uses its own identifier as projectId and carries no translation code.
		if (item instanceof Project) {
			this.projectId = ((Project) item).getIdentifier();
			((Project) item).isPublishedInDiary();
			countryCode = null;
		} else if (item instanceof PublicSewingDiaryItem) {
			long timestamp = item.getTimestamp();

			// A public item gets a projectId only when the user key equals getRating(); otherwise
			// it is null, and onResume skips reloading.
			if (SyncManager.getInstance().getUserKey() != null && SyncManager.getInstance().getUserKey().equals(item.getRating())) {
				this.projectId = ((PublicSewingDiaryItem) item).getProjectIdentifier();
			} else {
				this.projectId = null;
			}
			countryCode = ((PublicSewingDiaryItem) item).getUseTranslation();
		}

		// factsTable is still null when this runs before onCreateView; the constructor receives
		// the language directly in that case.
		if (this.factsTable != null) {
			this.factsTable.setLanguage(countryCode);
		}
	}

	/**
	 * Delivers a deferred no-internet toast. For example, if loadComments ran offline while
	 * offline was false, noInternetPending was set, and a later setOffline(true) shows the toast
	 * once, sets noInternetShown and clears the pending flag.
	 */
	public void setOffline(boolean value) {
		this.offline = value;

		if (offline && noInternetPending) {
			noInternetShown = true;
			AppUtils.getInstance().showToast(getActivity(), getString(R.string.fail_no_internet_limited_functionality));
			noInternetPending = false;
		}
	}
}
