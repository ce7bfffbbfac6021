package de.quasania.quasania.marketfinder;

import de.quasania.quasania.comment.Comment;

import app.comments.Commentable;
import app.comments.Rateable;

import app.sync.SyncManager;

import app.core.PreloadDefaults;

import java.io.Serializable;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import app.log.AppResourceHolder;

/**
 * A group of markets with its comments and ratings.
 */
public class MarketGroup implements Serializable, Commentable, PreloadDefaults, Rateable
{

    private static final long serialVersionUID = -5116896917155152018L;

    private int groupId;

    /**
     * Because the field is transient, it is false again after deserialization, so the comments are
     * pruned again on the next access.
     */
    public transient boolean commentsPruned = false;

    /**
     * Collection of this groups markets
     */
    private ConcurrentHashMap<Integer, Market> markets;

    /**
     * A collection of comment objects on this object.
     */
    private ConcurrentHashMap<Integer, Comment> comments = new ConcurrentHashMap<Integer, Comment>();

    /**
     * Rating of this user.
     */
    private Integer ratingOwn;

    /**
     * Sum of all other ratings.
     */
    private Integer ratingSum;

    /**
     * Number of all other ratings.
     */
    private Integer ratingCount;

    /**
     * Initializes a new Object of type MarketGroup.
     *
     * @param groupId
     *            The groupid of this group
     */
    public MarketGroup(final int groupId)
    {
        super();
        this.commentsPruned = false;
        this.groupId = groupId;
        this.markets = new ConcurrentHashMap<Integer, Market>();
        this.ratingCount = null;
        this.ratingOwn = null;
        this.ratingSum = null;
    }

    /**
     * Get the number of comments.
     *
     * @return count
     */
    public int getCommentCount()
    {
        int commentCount = 0;
        // A null comment map counts as 0 comments.
        if (null != comments) {
            try {
                removeStaleComments();
            } catch (final ConcurrentModificationException cmex) {
                AppResourceHolder.getInstance().logException(cmex);
            }
            commentCount = comments.size();
        }
        return commentCount;
    }

    @Override
    public String getId()
    {
        return "fabricsMarketGroup";
    }


    @Override
    public int getRating()
    {
        return groupId;
    }

    /**
     * Get the average rating rounded to the nearest half
     *
     * @return double
     */
    public double getRoundedRating()
    {
        // With no votes this returns 0, so there is no 0/0 division.
        if (0 == getRatingVotes()) {
            return 0d;
        }

        final double average = Double.valueOf(getRatingSumTotal()) / Double.valueOf(getRatingVotes());
        // Rounds to the nearest half: sum 10 over 3 votes gives 3.333, doubled 6.667, rounded 7,
        // halved 3.5.
        return Math.round(average * 2.0) / 2.0;
    }

    /**
     * Count all ratings, including the own one.
     *
     * @return
     */
    public Integer getRatingVotes()
    {
        Integer result;
        // The own rating counts as one extra vote, so 4 other votes plus an own rating give 5.
        if (null == ratingCount && null == ratingOwn) {
            result = 0;
        } else if (null == ratingCount && null != ratingOwn) {
            result = 1;
        } else if (null != ratingCount && null == ratingOwn) {
            result = ratingCount;
        } else {
            result = ratingCount + 1;
        }
        return result;
    }

    /**
     * Get the average rating NOT rounded
     *
     * @return
     */
    public double getAverageRating()
    {
        if (0 == getRatingVotes()) {
            return 0d;
        }

        return Double.valueOf(getRatingSumTotal()) / Double.valueOf(getRatingVotes());
    }

    /**
     * Get the total sum of all ratings
     *
     * @return
     */
    public Integer getRatingSumTotal()
    {
        Integer result;
        // The own rating is added to the sum of the others: 14 + 5 = 19.
        if (null == ratingCount && null == ratingOwn) {
            result = 0;
        } else if (null == ratingCount && null != ratingOwn) {
            result = ratingOwn;
        } else if (null != ratingCount && null == ratingOwn) {
            result = ratingSum;
        } else {
            result = ratingSum + ratingOwn;
        }
        return result;
    }

    /**
     * Get this groups groupId.
     *
     * @return the groupId
     */
    public int getGroupId()
    {
        return groupId;
    }


    /**
     * Get this groups Collection of markets.
     *
     * @return the markets
     */
    public ConcurrentHashMap getMarkets()
    {
        return markets;
    }


    @Override
    public ConcurrentHashMap getComments()
    {
        // Callers only see comments whose authors were known users at pruning time.
        removeStaleComments();
        return comments;
    }

    public void setComments(final ConcurrentHashMap comments)
    {
        // A newly set map is pruned again on its next access.
        commentsPruned = false;
        this.comments = comments;
    }


    /**
     * Removes comments whose author is not among the known users.
     */
    public void removeStaleComments()
    {
        // Pruning runs once per map. If users is null, every comment is removed, and authors added
        // later do not bring removed comments back.
        if (comments != null && !commentsPruned) {
            for (final Iterator<Integer> it = comments.keySet().iterator(); it.hasNext(); ) {
                final Integer id = it.next();
                final SyncManager syncManager = SyncManager.getInstance();
                final int authorId = comments.get(id).getAuthor();
                if (syncManager.users == null || !syncManager.users.containsKey(authorId)) {
                    // Removing entries during key iteration is allowed on a ConcurrentHashMap.
                    comments.remove(id);
                }
            }
            commentsPruned = true;
        }
    }

    /**
     * Get own rating (0: no rating)
     */
    public int getRatingOwn()
    {
        // A missing own rating is reported as 0.
        int result = ratingOwn == null ? 0 : ratingOwn;
        return result;
    }

    @Override
    public int getType()
    {
        return groupId;
    }


    public void setRatingCount(final Integer ratingCount)
    {
        this.ratingCount = ratingCount;

    }

    public void setRatingOwn(final Integer ratingOwn)
    {
        this.ratingOwn = ratingOwn;

    }

    public void setRatingSum(final Integer ratingSum)
    {
        this.ratingSum = ratingSum;
    }
}
