/*
 * Holds one published sewing diary entry: its title with optional English and German translations,
 * photo keys, patterns, comments, likes and favorites. The interface getters map diary fields
 * under other names. Page count returns the sewing piece type, category returns the comment count,
 * type and count both return the id, tags return the photo keys, rating returns the author, and
 * image URL returns a formatted date. Counts are derived from the comment map and liker list when
 * those are supplied. The like and favorite setters change counts only on an actual state change.
 * The title returned depends on the code set through setUseTranslation.
 */
package de.quasania.quasania.projects;

import android.content.Context;
import android.text.TextUtils;

import app.comments.Commentable;
import app.comments.NamedItem;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import de.quasania.quasania.comment.Comment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class PublicSewingDiaryItem implements SewingItemSource, Serializable, Commentable, NamedItem,
		PreloadDefaults {

	/**
	 * A fixed serialVersionUID keeps serialized instances, such as those put into intent extras,
	 * readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 5406072729768932684L;

	private int id;
	private ArrayList<Integer> diaryPhotos;
	private String diaryTitle;
	private String language;
	private String diaryTitleEnglishTranslation;
	private String diaryTitleGermanTranslation;
	/**
	 * Null means the original title is used. Only "DE" or "EN" select a translation.
	 */
	private String useTranslation = null;
	private ArrayList<PatternInfo> sewingPatterns;
	private int sewingPieceType;
	private long publishedTimestamp;
	/**
	 * This may stay null until getComments or setComments runs. commentCount can hold a count
	 * supplied without any map.
	 */
	private ConcurrentHashMap<Integer, Comment> comments;
	private int commentCount;
	private int author;
	/**
	 * This is null when only a like count was supplied. Like toggles then change likeCount alone.
	 */
	private ArrayList<Integer> usersLiking;
	private int likeCount;
	private int favoriteCount;
	private String projectIdentifier;

	/**
	 * Holds the current user's own like and favorite state.
	 */
	private boolean myLike;
	private boolean myFavorite;

	/**
	 * Sets only the title and timestamp and uses id -1. Lists stay null and counts stay zero.
	 */
	public PublicSewingDiaryItem( long timestamp, String title ) {
		this.id = -1;
		this.diaryTitle = title;
		this.publishedTimestamp = timestamp;
	}

	@SuppressWarnings( "unchecked" )
	public PublicSewingDiaryItem( int id, int userKey, ArrayList<Integer> photoKeys, String title, String language, String
			titleENTranslation, String titleDETranslation, int sewingPiece, ArrayList<PatternInfo> patterns, long timestamp,
			ConcurrentHashMap<Integer, Comment> diaryComments, Integer commentCount, ArrayList<Integer> usersLiking, Integer
			likeCount, Integer favoriteCount, String identifier, boolean myLike, boolean myFavorite ) {
		this.id = id;
		this.diaryPhotos = photoKeys;
		this.diaryTitle = title;
		this.language = language;
		this.diaryTitleEnglishTranslation = titleENTranslation;
		this.diaryTitleGermanTranslation = titleDETranslation;
		this.publishedTimestamp = timestamp;
		this.sewingPatterns = patterns;
		this.sewingPieceType = sewingPiece;
		this.author = userKey;

		// A supplied map takes precedence over the count. For example, a map of 3 entries with
		// commentCount 10 gives 3. When both are null, commentCount stays 0.
		if ( diaryComments != null ) {
			this.comments = diaryComments;
			this.commentCount = diaryComments.size();
		} else if ( commentCount != null ) {
			this.commentCount = commentCount;
		}

		// Same precedence for likes: the list size wins, then the explicit count. With both null,
		// likeCount stays 0.
		if ( usersLiking != null ) {
			this.usersLiking = usersLiking;
			this.likeCount = usersLiking.size();
		} else if ( likeCount != null ) {
			this.usersLiking = null;
			this.likeCount = likeCount;
		}

		// A null favoriteCount becomes 0.
		this.favoriteCount = (favoriteCount != null ? favoriteCount : 0);
		this.projectIdentifier = identifier;

		this.myLike = myLike;
		this.myFavorite = myFavorite;
	}

	@Override
	public int getPageCount() {
		return sewingPieceType;
	}

	@Override
	public String getId() {
		// Every instance returns the constant "project". The numeric diary id comes from
		// getDiaryId.
		return "project";
	}

	@Override
	public long getTimestamp() {
		return publishedTimestamp;
	}

	@Override
	public String getDescription() {
		return AppUtils.getInstance().formatDateDefault( publishedTimestamp );
	}

	@Override
	public Integer getCategory() {
		return commentCount;
	}

	@Override
	public String getImageUrl() {
		return AppUtils.getInstance().formatDateOnly( publishedTimestamp );
	}

	@Override
	public int getType() {
		return id;
	}

	@Override
	public int getCount() {
		return id;
	}

	@Override
	public ConcurrentHashMap<Integer, Comment> getComments() {
		// Creates an empty map on demand so callers always get a map to use. commentCount is not
		// touched here.
		if ( comments == null ) {
			comments = new ConcurrentHashMap<>();
		}

		return comments;
	}

	@Override
	public ArrayList<Integer> getTags() {
		return diaryPhotos;
	}

	@Override
	public String getTitle() {
		try {
			// The original title is returned when no language is set, when the code is neither
			// "DE" nor "EN" (the comparison is case-sensitive), or when the chosen translation is
			// empty. For example, "DE" with an empty German title returns diaryTitle.
			if ( useTranslation != null ) {
				if ( useTranslation.equals( "DE" ) && !TextUtils.isEmpty(
						diaryTitleGermanTranslation ) ) {
					return diaryTitleGermanTranslation;
				} else if ( useTranslation.equals( "EN" ) && !TextUtils.isEmpty(
						diaryTitleEnglishTranslation ) ) {
					return diaryTitleEnglishTranslation;
				}
			}

			return diaryTitle;
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
			return diaryTitle;
		}
	}

	@Override
	public Integer getRating() {
		return author;
	}

	@Override
	public ArrayList<PatternInfo> getImages( Context context ) {
		return sewingPatterns;
	}

	public boolean hasEnglishTranslation() {
		try {
			// A translation counts only if it is non-empty and differs from the original. A
			// translation equal to diaryTitle, or a null diaryTitle, gives false.
			return !TextUtils.isEmpty( diaryTitleEnglishTranslation ) && diaryTitle != null && !diaryTitle.equals(
					diaryTitleEnglishTranslation );
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
			return false;
		}
	}

	public boolean hasGermanTranslation() {
		try {
			// Same rule as the English check, applied to the German title.
			return !TextUtils.isEmpty( diaryTitleGermanTranslation ) && diaryTitle != null && !diaryTitle.equals(
					diaryTitleGermanTranslation );
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
			return false;
		}
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public int getDiaryId() {
		return id;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public String getProjectIdentifier() {
		return projectIdentifier;
	}

	public String getUseTranslation() {
		return useTranslation;
	}

	public boolean isMyFavorite() {
		return myFavorite;
	}

	public boolean isMyLike() {
		return myLike;
	}

	/**
	 * The count follows the new map. Null gives 0, and the next getComments call then creates an
	 * empty map.
	 */
	public void setComments( ConcurrentHashMap<Integer, Comment> comments ) {
		this.comments = comments;

		if ( comments == null ) {
			this.commentCount = 0;
		} else {
			this.commentCount = comments.size();
		}
	}

	public void setLikeCount( int likeCount ) {
		this.likeCount = likeCount;
	}

	public void setMyFavorite( boolean liked ) {
		// Repeating the current state is a no-op, so each real toggle changes favoriteCount by
		// exactly one.
		if ( this.myFavorite != liked ) {
			this.myFavorite = liked;

			if ( liked ) {
				this.favoriteCount++;
			} else {
				this.favoriteCount--;
			}
		}
	}

	public void setMyLike( boolean liked ) {
		// Like toggles follow the same no-op rule. The liker list is updated only when it exists.
		if ( this.myLike != liked ) {
			this.myLike = liked;

			if ( liked ) {
				this.likeCount++;

				// The contains check keeps the current user's key from being added twice.
				if ( usersLiking != null && !usersLiking.contains( SyncManager.getInstance().getUserKey() ) ) {
					usersLiking.add( SyncManager.getInstance().getUserKey() );
				}
			} else {
				this.likeCount--;

				if ( usersLiking != null ) {
					usersLiking.remove( SyncManager.getInstance().getUserKey() );
				}
			}
		}
	}

	public void setUseTranslation( String selectedLanguage ) {
		useTranslation = selectedLanguage;
	}
}
