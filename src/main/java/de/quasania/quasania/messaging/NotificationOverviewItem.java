/*
 * Builds the entries of a notification overview list from three sources: a server JSON record of a
 * given type, the extras of an Android Intent, or two existing entries combined into one. Each
 * entry holds a title, description, icon resource, optional photo id, time and a payload map whose
 * "startFunction" value names what to open when the entry is chosen; the other keys depend on that
 * value. isSameGroup decides whether two entries may be combined, and mergeItems then builds a new
 * entry from their payloads and the saved text fragments. The merged result keeps type and
 * subjectId, so it can be merged again with the next entry of its group. compareTo orders entries
 * newest first.
 */
package de.quasania.quasania.messaging;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import de.quasania.quasania.R;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.user.User;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.ui.ListItem;
import androidx.activity.e_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * class for notifications shown in the notification overview
 */
public class NotificationOverviewItem implements Serializable, Comparable, ListItem {
  /**
   * Fixed so that entries stored through Java serialization can still be read after the class
   * changes, since deserialization rejects a stream whose id does not match.
   */
  private static final long serialVersionUID = -7664599406205687787L;
  private String title;
  /**
   * Set only by the Intent constructor; the JSON constructor either sets it to null or leaves it
   * unset, and merged entries leave it null.
   */
  private Integer notificationId;
  private String description;
  /**
   * the resource id to load the image
   */
  private Integer imageResource;

  /**
   * Holds the project id "pid" for diarylike, diarycommentlike, diaryreply and diarycomment, but a
   * user id for userfavoritesme and diary (the favoriting user or the author). isSameGroup
   * compares it, so its meaning decides what gets grouped.
   */
  private Integer subjectId = null;

  /**
   * Optional picture id, often left null; every merge branch takes item1's value and falls back to
   * item2's.
   */
  private Integer photoId;

  /**
   * Sort key for compareTo; merged entries take item1's time.
   */
  private long time;

  /**
   * Values must be Serializable because the whole entry is; lists and maps stored here are the
   * concrete ArrayList and HashMap types that mergeItems casts back.
   */
  private HashMap<String, Serializable> payload;

  /**
   * True only for entries made by the merge constructor; mergeItems then reads mergedSubjectIds
   * instead of subjectId or the "preloadItems" list.
   */
  private boolean isMergedObject = false;

  /**
   * Holds user ids for a merged userfavoritesme entry and new item ids for a merged diary entry;
   * the other merged types pass null.
   */
  private ArrayList<Integer> mergedSubjectIds;

  /**
   * The JSON type string; the Intent constructor leaves it null, so isSameGroup never groups those
   * entries.
   */
  private String type = null;

  /**
   * Text pieces substituted into the title and description, kept so that mergeItems can rebuild
   * wording without the JSON; which piece holds a name and which a project title differs per type.
   */
  private String title_place_1;
  private String description_place_1;
  private String description_place_2;

  /**
   * Used by mergeItems; the caller sets subjectId and the text pieces afterwards where the result
   * must stay mergeable.
   */
  public NotificationOverviewItem(String title, String desc, Integer imageResource, Integer photoId, HashMap payload, long time, String type, ArrayList subjectIds) {
    this.title = title;
    this.description = desc;
    this.imageResource = imageResource;
    this.photoId = photoId;
    this.payload = payload;
    this.time = time;
    this.type = type;
    this.mergedSubjectIds = subjectIds;

    // Set even when subjectIds is null; only the userfavoritesme and diary merge branches read the
    // flag, and both of them pass a non-null list here.
    this.isMergedObject = true;
  }

  /**
   * Fills the fields according to notificationType; a type not listed in the switch leaves every
   * field but type at its default, and getImageResource then yields the bell icon. Each case
   * expects its JSON keys to be present and the referenced users to be known to SyncManager.
   */
  public NotificationOverviewItem(Context ctx, String notificationType, JsonObject json) {
    this.type = notificationType;

    switch (notificationType) {
      case "META":
        // The "reg" value is required here; no fallback time is used for this type.
        time = json.get("reg").getAsLong();
        imageResource = R.drawable.profile_dummy;
        title = ctx.getString(R.string.notification_overview_registration_title);
        int userKey = SyncManager.getInstance().getUserKey();
        // The display name comes from the current user, whose key SyncManager supplies.
        description = String.format(ctx.getString(R.string.notification_overview_registration_desc), SyncManager.getInstance().getUser(userKey).getDisplayName());
        payload = new HashMap<>();
        payload.put("startFunction", "REGISTRATION");

        // Copied only when present, so photoId stays null for a user without a photo.
        if (SyncManager.getInstance().getUser(userKey).getPhoto() != null) {
          this.photoId = SyncManager.getInstance().getUser(userKey).getPhoto();
        }
        break;
      case "userfavoritesme":
        imageResource = R.drawable.profile_dummy;
        // When json.has("since") is false the time falls back to e_2.b(). The diary types below do
        // the same with "ts".
        time = json.has("since") ? json.get("since").getAsLong() : e_2.b();
        notificationId = null;
        // The user who marked the current user as favorite; isSameGroup groups all userfavoritesme
        // entries regardless of this id.
        subjectId = json.get("id").getAsInt();

        //new user marked me as favorite
        title = String.format(ctx.getString(R.string.notification_new_user_like_title), this.title_place_1 = SyncManager.getInstance().getUser(subjectId).getDisplayName());
        description = String.format(ctx.getString(R.string.notification_new_user_like_description), SyncManager.getInstance().getUser(subjectId).getUsername());
        description_place_1 = SyncManager.getInstance().getUser(subjectId).getDisplayName();
        payload = new HashMap<>();
        payload.put("startFunction", "openUser");
        // The cast unboxes subjectId, and the value is boxed again as an Integer in the map.
        payload.put("userId", (int) subjectId);

        if (SyncManager.getInstance().getUser(subjectId) != null) {
          if (SyncManager.getInstance().getUser(subjectId).getPhoto() != null) {
            this.photoId = SyncManager.getInstance().getUser(subjectId).getPhoto();
          }
        }
        break;
      case "diarylike":
        imageResource = R.drawable.profile_dummy;
        time = json.has("ts") ? json.get("ts").getAsLong() : e_2.b();
        notificationId = null;

        if (json.has("ph")) {
          this.photoId = json.get("ph").getAsInt();
        }

        // The liked project; it becomes subjectId so likes on the same project group together.
        subjectId = json.get("pid").getAsInt();

        int intUserKey = json.get("user").getAsInt();
        title = String.format(ctx.getString(R.string.notification_new_diary_like_title), this.title_place_1 = SyncManager.getInstance().getUser(intUserKey).getDisplayName());
        // Project title with XML escapes resolved; mergeItems uses it again in the merged title.
        description_place_2 = AppUtils.getInstance().unescapeXml(json.get("pt").getAsString());
        description = String.format(ctx.getString(R.string.notification_new_diary_like_description), description_place_2);
        description_place_1 = SyncManager.getInstance().getUser(intUserKey).getDisplayName();
        payload = new HashMap<>();
        ArrayList<Integer> preloadItems = new ArrayList<>();
        preloadItems.add(json.get("pid").getAsInt());
        // Single liker id; mergeItems forms the union of these lists across entries.
        ArrayList<Integer> highlightLikeName = new ArrayList<>();
        highlightLikeName.add(json.get("user").getAsInt());
        payload.put("startFunction", "diary");
        //preload this item
        payload.put("preloadItems", preloadItems);
        // Looks up the project by its unescaped "pidentifier" in SyncManager's project map and
        // stores its getId3() value, so the project must already be in that map.
        payload.put("loadOwnItem", ((Project) SyncManager.getInstance().getProjects().get(AppUtils.getInstance().unescapeXml(json.get("pidentifier").getAsString()))).getId3());
        //highlight the user name
        payload.put("highlightProjectLikers", highlightLikeName);
        break;
      case "diarycommentlike":
        imageResource = R.drawable.profile_dummy;
        time = json.has("ts") ? json.get("ts").getAsLong() : e_2.b();
        notificationId = null;

        if (json.has("ph")) {
          photoId = json.get("ph").getAsInt();
        }

        // Like diarylike, grouping is by project, and "user" is the id of the user who liked the
        // comment.
        subjectId = json.get("pid").getAsInt();
        intUserKey = json.get("user").getAsInt();
        title = String.format(ctx.getString(R.string.notification_new_diary_comment_like_title), title_place_1 = SyncManager.getInstance().getUser(intUserKey).getDisplayName());
        description_place_2 = AppUtils.getInstance().unescapeXml(json.get("pt").getAsString());
        description = String.format(ctx.getString(R.string.notification_overview_user_likes_your_comment_on_project), this.description_place_2);
        description_place_1 = SyncManager.getInstance().getUser(intUserKey).getDisplayName();
        payload = new HashMap<>();

        //load this item
        preloadItems = new ArrayList<>();
        preloadItems.add(json.get("pid").getAsInt());
        payload.put("startFunction", "diary");
        payload.put("preloadItems", preloadItems);

        // The item is opened with "loadOwnItem" when the project owner "po" equals the current
        // user's key and with "loadItem" otherwise; the diarycommentlike merge copies whichever
        // key item1 holds.
        if (json.has("po") && SyncManager.getInstance().getUserKey().equals(json.get("po").getAsInt())) {
          payload.put("loadOwnItem", json.get("pid").getAsInt());
        } else {
          payload.put("loadItem", json.get("pid").getAsInt());
        }

        // The highlight data is added only when all four keys exist and both users are known;
        // without it the payload lacks both highlight keys, which the merge tolerates through its
        // null checks and addLikers.
        if (json.has("cid") && json.has("po") && json.has("user") && SyncManager.getInstance().getUsers().containsKey(json.get("po").getAsInt()) && SyncManager.getInstance().getUsers().containsKey(json.get("user").getAsInt())) {
          ArrayList<Integer> highlightedCommentId = new ArrayList<>();
          highlightedCommentId.add(json.get("cid").getAsInt());
          payload.put("highlightsComments", highlightedCommentId);

          // Maps the comment id to its likers, for example comment 42 liked by user 7 gives
          // {42=[7]}; addLikers merges maps of this shape.
          HashMap<Integer, ArrayList<Integer>> likers = new HashMap<>();
          likers.put(json.get("cid").getAsInt(), new ArrayList<>());
          likers.get(json.get("cid").getAsInt()).add(json.get("user").getAsInt());
          payload.put("highlightCommentLikers", likers);
        }


        break;
      case "diary":
        // Heart icon rather than the profile placeholder; subjectId is the author here, so new
        // items by one author group together.
        imageResource = R.drawable.like_heart;
        time = json.has("ts") ? json.get("ts").getAsLong() : e_2.b();
        notificationId = null;

        if (json.has("ph")) {
          photoId = json.get("ph").getAsInt();
        }

        subjectId = json.get("user").getAsInt();
        title = String.format(ctx.getString(R.string.notification_new_diary_item_by_favored_user_description), title_place_1 = SyncManager.getInstance().getUser(json.get("user").getAsInt()).getDisplayName());
        description_place_2 = AppUtils.getInstance().unescapeXml(json.get("pt").getAsString());
        description = String.format(ctx.getString(R.string.notification_overview_new_sewing_piece_with_name), description_place_2);
        description_place_1 = SyncManager.getInstance().getUser(json.get("user").getAsInt()).getDisplayName();
        payload = new HashMap<>();
        preloadItems = new ArrayList<>();
        // The new item's own id "id", which the diary merge collects into its set of new items.
        preloadItems.add(json.get("id").getAsInt());
        highlightLikeName = new ArrayList<>();
        highlightLikeName.add(json.get("user").getAsInt());
        payload.put("startFunction", "diary");
        //load this item
        payload.put("loadItem", json.get("id").getAsInt());
        payload.put("preloadItems", preloadItems);
        break;
      case  "diaryreply":
        imageResource = R.drawable.profile_dummy;
        time = json.has("ts") ? json.get("ts").getAsLong() : e_2.b();
        notificationId = null;

        if (json.has("ph")) {
          photoId = json.get("ph").getAsInt();
        }

        // Groups by project; the title name comes from "author", while description_place_1 holds
        // the project title, which the diaryreply merge reuses.
        subjectId = json.get("pid").getAsInt();
        title = String.format(ctx.getString(R.string.notification_reply_to_your_comment_title), title_place_1 = SyncManager.getInstance().getUser(json.get("author").getAsInt()).getDisplayName());
        description_place_1 = AppUtils.getInstance().unescapeXml(json.get("pt").getAsString());
        description = String.format(ctx.getString(R.string.notification_overview_reply_for_your_comment_on_project), description_place_1);
        payload = new HashMap<>();
        preloadItems = new ArrayList<>();
        // Holds the reply's comment id "cid"; merged entries union these into one highlight list.
        ArrayList<Integer> preloadHighlightedComment = new ArrayList<>();
        preloadItems.add(json.get("pid").getAsInt());
        preloadHighlightedComment.add(json.get("cid").getAsInt());

        payload.put("startFunction", "diary");
        //load this items
        payload.put("preloadItems", preloadItems);

        //load the original item
        payload.put("loadItem", json.get("pid").getAsInt());

        //highlight the comment
        payload.put("highlightsComments", preloadHighlightedComment);
        break;
      // The reply-only wording is chosen only when both "rpl" and "rpla" are present.
      case "diarycomment":
        imageResource = R.drawable.profile_dummy;
        time = json.has("ts") ? json.get("ts").getAsLong() : e_2.b();
        notificationId = null;

        if (json.has("ph")) {
          photoId = json.get("ph").getAsInt();
        }

        subjectId = json.get("pid").getAsInt();
        intUserKey = json.get("author").getAsInt();

        title = String.format(ctx.getString((json.has("rpl") && json.has("rpla")) ? R.string.notification_new_diary_comment_only_replies_title : R.string.notification_new_diary_comment_title), title_place_1 = SyncManager.getInstance().getUser(intUserKey).getDisplayName());
        description_place_1 = SyncManager.getInstance().getUser(intUserKey).getDisplayName();
        description_place_2 = AppUtils.getInstance().unescapeXml(json.get("pt").getAsString());
        description = String.format(ctx.getString((json.has("rpl") && json.has("rpla")) ? R.string.notification_new_diary_comment_only_replies_description : R.string.notification_new_diary_comment_description), description_place_2);
        payload = new HashMap<>();
        preloadItems = new ArrayList<>();
        ArrayList<Integer> highlightedComment = new ArrayList<>();
        // One author per entry; mergeItems unions these lists and counts distinct authors for its
        // wording.
        ArrayList<Integer> authorList = new ArrayList<>();
        preloadItems.add(json.get("pid").getAsInt());
        highlightedComment.add(json.get("cid").getAsInt());
        authorList.add(json.get("author").getAsInt());


        payload.put("startFunction", "diary");
        payload.put("authorList", authorList);
        //load this item
        payload.put("preloadItems", preloadItems);
        // Same project lookup as for diarylike, so the project must be present in SyncManager's
        // map.
        payload.put("loadOwnItem", ((Project) SyncManager.getInstance().getProjects().get(AppUtils.getInstance().unescapeXml(json.get("pidentifier").getAsString()))).getId3());
        //highlight the comment
        payload.put("highlightsComments", highlightedComment);
        break;
    }
  }

  /**
   * Falls back to the bell icon when no case set one, for example an Intent whose "startFunction"
   * matched no case or a JSON type outside the switch.
   */
  public final Integer getImageResource() {
    if (imageResource == null) {
      return R.drawable.bell_red;
    }

    return imageResource;
  }

  public final String getDescription() {
    return description;
  }

  /**
   * key id of this notification
   *
   * @return the notification id
   */
  public final Integer getNotificationId() {
    return notificationId;
  }

  /**
   * When the intent or its extras are null, no field is set: time stays 0 and title, description
   * and payload stay null. Only extras that are Serializable are copied into the payload; others
   * are dropped.
   */
  public NotificationOverviewItem(Integer notificationId, String title, String description, Intent intent) {
    if (intent != null && intent.getExtras() != null) {
      this.time = e_2.b();
      this.title = title;
      this.notificationId = notificationId;
      this.description = description;
      this.payload = new HashMap<>();

      for (String key : intent.getExtras().keySet()) {
        if (intent.getExtras().get(key) instanceof Serializable) {
          payload.put(key, (Serializable) intent.getExtras().get(key));
        }
      }

      // A cast failure, for example a "startFunction" that is not a String or a highlight value
      // that is not an ArrayList of Integer, is logged and leaves imageResource null, so the bell
      // icon is shown.
      try {
        if (payload.containsKey("startFunction")) {
          switch ((String) payload.get("startFunction")) {
            case "marketFinder":
              imageResource = R.drawable.menu_fabrics_markets;
              break;
            case "showInfoNotification":
              imageResource = R.drawable.info;
              break;
            case "diary":
              imageResource = R.drawable.like_heart;

              if (payload.containsKey("highlight")) {
                // The photo of the first highlighted user is shown when that user is known; an
                // empty list leaves photoId null.
                ArrayList userIds = (ArrayList) payload.get("highlight");
                if (userIds.size() > 0) {
                  User u = SyncManager.getInstance().getUser((int) userIds.get(0));
                  if (u != null) {
                    this.photoId = u.getPhoto();
                  }
                }
              }
              break;
            case "userList":
              imageResource = R.drawable.profile_dummy;

              if (payload.containsKey("highlight")) {
                ArrayList userIds = (ArrayList) payload.get("highlight");
                if (userIds.size() > 0) {
                  User u = SyncManager.getInstance().getUser((int) userIds.get(0));
                  if (u != null) {
                    this.photoId = u.getPhoto();
                  }
                }
              }
              break;
            case "diary_favs":
              imageResource = R.drawable.profile_dummy;

              // Same lookup as above, but the user ids come from "involvedUsers".
              if (payload.containsKey("involvedUsers")) {
                ArrayList userIds = (ArrayList) payload.get("involvedUsers");
                if (userIds.size() > 0) {
                  User u = SyncManager.getInstance().getUser((int) userIds.get(0));
                  if (u != null) {
                    this.photoId = u.getPhoto();
                  }
                }
              }
              break;
          }
        }
      } catch (Exception e) {
        AppResourceHolder.getInstance().logException(e);
      }
    }
  }

  /**
   * Returns the stored map itself, so changes made by a caller show up in this entry.
   */
  public final HashMap getPayload() {
    return payload;
  }

  public final Integer getPhotoId() {
    return photoId;
  }

  public final long getTime() {
    return time;
  }

  /**
   * Compares the other entry's time with this one, which sorts in descending time: with this.time
   * 100 and o.time 200 the result is 1, so the newer entry comes first. A null argument counts as
   * equal; an argument of another class throws ClassCastException.
   */
  @Override
  public final int compareTo(Object o) {
    if(o!=null){
      return Long.valueOf(((NotificationOverviewItem) o).time).compareTo(Long.valueOf(time));
    }
    return 0;
  }

  public final String getTitle() {
    return title;
  }

  public final Integer getSubjectId() {
    return subjectId;
  }

  /**
   * Both types must be non-null and equal. userfavoritesme entries always group; diaryreply,
   * diarycomment, diary, diarylike and diarycommentlike need equal non-null subjectIds; META and
   * every other type never group.
   */
  public static boolean isSameGroup(NotificationOverviewItem item1, NotificationOverviewItem item2) {
    if (item1.type != null && item2.type != null && item1.type.equals(item2.type)) {
      if (item1.type.equals("userfavoritesme")) {
        return true;
      } else if (item1.type.equals("diaryreply") && item1.subjectId != null && item2.subjectId != null) {
        return item1.subjectId.equals(item2.subjectId);
      } else if (item1.type.equals("diarycomment") && item1.subjectId != null && item2.subjectId != null) {
        return item1.subjectId.equals(item2.subjectId);
      } else if (item1.type.equals("diary") && item1.subjectId != null && item2.subjectId != null) {
        return item1.subjectId.equals(item2.subjectId);
      } else if (item1.type.equals("diarylike") && item1.subjectId != null && item2.subjectId != null) {
        return item1.subjectId.equals(item2.subjectId);
      } else if (item1.type.equals("diarycommentlike") && item1.subjectId != null && item2.subjectId != null) {
        return item1.subjectId.equals(item2.subjectId);
      }
    }

    return false;
  }

  @Override
  public final String toString() {
    // Type, subjectId and the text pieces are not included; photoId is printed under the label
    // imageId.
    return "NotificationDetails{" +
        "title='" + title + '\'' +
        ", description='" + description + '\'' +
        ", imageResource=" + imageResource +
        ", imageId=" + photoId +
        ", time=" + time +
        ", payload=" + payload +
        '}';
  }

  /**
   * Expects isSameGroup to be true for the two entries and item1.type to be non-null; the branch
   * is chosen by item1.type, and any type without a branch, such as META, yields null. The result
   * takes item1's icon, time and type.
   */
  public static NotificationOverviewItem mergeItems(Context ctx, NotificationOverviewItem item1, NotificationOverviewItem item2) {
    if (item1.type.equals("userfavoritesme")) {
      HashMap payload = new HashMap<>();
      // LinkedHashSet keeps first-seen order and drops duplicates: item1 merged with [5, 9] and
      // item2 with subject 9 give [5, 9].
      Set<Integer> mergedUserIds = new LinkedHashSet<>();
      String title;
      String description;

      if (!item1.isMergedObject) {
        mergedUserIds.add(item1.subjectId);
      } else {
        mergedUserIds.addAll(item1.mergedSubjectIds);
      }

      if (!item2.isMergedObject) {
        mergedUserIds.add(item2.subjectId);
      } else {
        mergedUserIds.addAll(item2.mergedSubjectIds);
      }
      ArrayList userSet = new ArrayList(mergedUserIds);

      payload.put("startFunction", "userList");
      payload.put("highlight", userSet);
      payload.put("openTab", "openTabIamFavorite");

      // Two users get both names; any other count gets the first name plus the rest counted, so
      // four users give the first name and "3".
      if (userSet.size() == 2) {
        description = String.format(ctx.getString(R.string.notification_new_user_like_multiple_description), "2");
        title = String.format(ctx.getString(R.string.notification_new_user_like_multiple_title),
            SyncManager.getInstance().getUser((int) userSet.get(0)).getDisplayName(),
            SyncManager.getInstance().getUser((int) userSet.get(1)).getDisplayName());
      } else {
        description = String.format(ctx.getString(R.string.notification_new_user_like_multiple_description), String.valueOf(userSet.size()));
        title = String.format(ctx.getString(R.string.notification_new_user_like_multiple_truncated_title),
            SyncManager.getInstance().getUser((int) userSet.get(0)).getDisplayName(),
            String.valueOf(userSet.size() - 1));
      }

      // the count text is shown as title, the user names as description
      return new NotificationOverviewItem(description, title, item1.imageResource, (item1.photoId!=null?item1.photoId:item2.photoId), payload, item1.time, item1.type, userSet);
    } else if (item1.type.equals("diaryreply")) {
      HashMap payload = new HashMap<>();
      ArrayList<Integer> preloadItems = new ArrayList<>();
      // isSameGroup requires equal subjectIds, so item2's id is the same project id as item1's.
      preloadItems.add(item2.subjectId);

      //merge comment id's
      Set<Integer> highlightedCommentIds = new LinkedHashSet<>();
      // Both payloads must hold "highlightsComments"; the JSON constructor always sets it for
      // diaryreply, and merged results carry it on.
      highlightedCommentIds.addAll((ArrayList<Integer>) item1.payload.get("highlightsComments"));
      highlightedCommentIds.addAll((ArrayList<Integer>) item2.payload.get("highlightsComments"));

      payload.put("startFunction", "diary");
      payload.put("preloadItems", preloadItems);
      //load the original item
      payload.put("loadItem", item2.subjectId);
      payload.put("highlightsComments", new ArrayList(highlightedCommentIds));
      // The count is the number of distinct comment ids: [11] merged with [11, 12] gives 2.
      String title = String.format(ctx.getString(R.string.notification_overview_diary_comment_replies_title), highlightedCommentIds.size());
      String description = String.format(ctx.getString(R.string.notification_overview_diary_comment_replies_desc), highlightedCommentIds.size(), item1.description_place_1);

      NotificationOverviewItem itemTemp = new NotificationOverviewItem(title, description, item1.imageResource, item1.photoId!=null?item1.photoId:item2.photoId, payload, item1.time, item1.type, null);
      // Copying subjectId keeps the result groupable by isSameGroup; description_place_1 keeps the
      // project title for the next merge.
      itemTemp.subjectId = item1.subjectId;
      itemTemp.description_place_1 = item1.description_place_1;

      return itemTemp;
    } else if (item1.type.equals("diarycomment")) {
      HashMap payload = new HashMap<>();

      //merge comment id's
      Set<Integer> highlightedCommentIds = new LinkedHashSet<>();
      // Both payloads must hold "highlightsComments" and "authorList", as the diarycomment
      // constructor and this branch always set them.
      highlightedCommentIds.addAll((ArrayList<Integer>) item1.payload.get("highlightsComments"));
      highlightedCommentIds.addAll((ArrayList<Integer>) item2.payload.get("highlightsComments"));

      Set<Integer> authorSet = new LinkedHashSet<>();
      authorSet.addAll((ArrayList<Integer>) item1.payload.get("authorList"));
      authorSet.addAll((ArrayList<Integer>) item2.payload.get("authorList"));

      ArrayList authorList = new ArrayList(authorSet);

      payload.put("startFunction", "diary");
      // Taken from item1 only, since both entries refer to the same project.
      payload.put("preloadItems", item1.payload.get("preloadItems"));
      payload.put("loadOwnItem", item1.payload.get("loadOwnItem"));
      payload.put("highlightsComments", new ArrayList(highlightedCommentIds));
      payload.put("authorList", authorList);
      String title = String.format(ctx.getString(R.string.notification_overview_diary_comments_title), highlightedCommentIds.size(), item1.description_place_2);
      String description;

      // Wording depends on distinct authors: authors 3, 8, 8 and 5 give the set [3, 8, 5], so the
      // third form is used with item1's first author name and 2.
      if (authorList.size() == 1) {
        // Users are looked up through SyncManager's users map by id and cast to User.
        description = String.format(ctx.getString(R.string.notification_overview_diary_comments_desc_one_user), ((User) SyncManager.getInstance().getUsers().get(authorList.get(0))).getDisplayName());
      } else if (authorList.size() == 2) {
        description = String.format(ctx.getString(R.string.notification_overview_diary_comments_desc_two_users),
            ((User) SyncManager.getInstance().getUsers().get(authorList.get(0))).getDisplayName(),
            ((User) SyncManager.getInstance().getUsers().get(authorList.get(1))).getDisplayName());
      } else {
        description = String.format(ctx.getString(R.string.notification_overview_diary_comments_desc_more_users), item1.description_place_1, (authorSet.size() - 1));
      }

      NotificationOverviewItem itemTemp = new NotificationOverviewItem(title, description, item1.imageResource, item1.photoId!=null?item1.photoId:item2.photoId, payload, item1.time, item1.type, null);
      itemTemp.subjectId = item1.subjectId;
      itemTemp.description_place_1 = item1.description_place_1;
      itemTemp.description_place_2 = item1.description_place_2;

      return itemTemp;
    } else if (item1.type.equals("diary")) {
      HashMap payload = new HashMap<>();
      Set<Integer> newItemSet = new LinkedHashSet<>();


      // A merged entry supplies its collected new item ids; a fresh one supplies its single
      // "preloadItems" id.
      if (item1.isMergedObject) {
        newItemSet.addAll(item1.mergedSubjectIds);
      } else {
        newItemSet.addAll((ArrayList<Integer>) item1.payload.get("preloadItems"));
      }

      if (item2.isMergedObject) {
        newItemSet.addAll(item2.mergedSubjectIds);
      } else {
        newItemSet.addAll((ArrayList<Integer>) item2.payload.get("preloadItems"));
      }

      // subjectId is the author's user id for this type, so the title names the author and the
      // number of new items.
      String title = String.format(ctx.getString(R.string.notification_overview_new_diary_items_title), SyncManager.getInstance().getUser(item1.subjectId).getDisplayName(), newItemSet.size());
      String description;

      // With two items both titles are shown; otherwise item1's title and the remaining count, so
      // five items give item1's title and 4.
      if (newItemSet.size() == 2) {
        description = String.format(ctx.getString(R.string.notification_overview_new_diary_items_desc_two), item1.description_place_2, item2.description_place_2);
      } else {
        description = String.format(ctx.getString(R.string.notification_overview_new_diary_items_desc_more), item1.description_place_2, newItemSet.size() - 1);
      }

      // The payload holds only "startFunction"; later merges rely on mergedSubjectIds instead,
      // which the constructor call below supplies.
      payload.put("startFunction", "userDiary");

      NotificationOverviewItem itemTemp = new NotificationOverviewItem(title, description, item1.imageResource, item1.photoId!=null?item1.photoId:item2.photoId, payload, item1.time, item1.type, new ArrayList(newItemSet));
      itemTemp.subjectId = item1.subjectId;
      itemTemp.description_place_2 = item1.description_place_2;

      return itemTemp;
    } else if (item1.type.equals("diarylike")) {
      HashMap payload = new HashMap<>();
      Set<Integer> newItemSet = new LinkedHashSet<>();

      // Both payloads must hold "highlightProjectLikers"; the union gives the distinct likers.
      newItemSet.addAll((ArrayList<Integer>) item1.payload.get("highlightProjectLikers"));
      newItemSet.addAll((ArrayList<Integer>) item2.payload.get("highlightProjectLikers"));

      ArrayList<Integer> userList = new ArrayList<>(newItemSet);
      String title = String.format(ctx.getString(R.string.notification_overview_new_diary_entry_likes_title), newItemSet.size(), item1.description_place_2);
      String description;

      payload.put("startFunction", "diary");
      payload.put("preloadItems", item1.payload.get("preloadItems"));
      payload.put("loadOwnItem", item1.payload.get("loadOwnItem"));
      payload.put("highlightProjectLikers", userList);

      // Two likers get both names; any other count gets the first name and the others counted.
      if (newItemSet.size() == 2) {
        description = String.format(ctx.getString(R.string.notification_overview_new_diary_entry_likes_desc_two_users),
            ((User) SyncManager.getInstance().getUsers().get(userList.get(0))).getDisplayName(),
            ((User) SyncManager.getInstance().getUsers().get(userList.get(1))).getDisplayName());
      } else {
        description = String.format(ctx.getString(R.string.notification_overview_new_diary_entry_likes_desc_more_users), ((User) SyncManager.getInstance().getUsers().get(userList.get(0))).getDisplayName(), userList.size() - 1);
      }

      NotificationOverviewItem itemTemp = new NotificationOverviewItem(title, description, item1.imageResource, item1.photoId!=null?item1.photoId:item2.photoId, payload, item1.time, item1.type, null);
      itemTemp.subjectId = item1.subjectId;
      itemTemp.description_place_2 = item1.description_place_2;

      return itemTemp;
    } else if (item1.type.equals("diarycommentlike")) {
      HashMap payload = new HashMap<>();

      payload.put("startFunction", "diary");
      payload.put("preloadItems", item1.payload.get("preloadItems"));
      // Copies whichever of the two load keys the constructor chose for item1.
      if (item1.payload.containsKey("loadOwnItem")) {
        payload.put("loadOwnItem", item1.payload.get("loadOwnItem"));
      }
      if (item1.payload.containsKey("loadItem")) {
        payload.put("loadItem", item1.payload.get("loadItem"));
      }

      //highlight these comments
      Set<Integer> highlightedCommentsSet = new LinkedHashSet<>();
      // Null checks are needed because the constructor adds highlight data only when its
      // conditions hold.
      if (item1.payload.get("highlightsComments") != null) {
        highlightedCommentsSet.addAll((ArrayList<Integer>) item1.payload.get("highlightsComments"));
      }
      if (item2.payload.get("highlightsComments") != null) {
        highlightedCommentsSet.addAll((ArrayList<Integer>) item2.payload.get("highlightsComments"));
      }

      ArrayList highlightedItems = new ArrayList(highlightedCommentsSet);
      payload.put("highlightsComments", highlightedItems);


      //merge likers
      Set<Integer> likerSet = new LinkedHashSet<>();
      HashMap<Integer, ArrayList<Integer>> likersByComment = new HashMap<>();
      // Merges both comment-to-likers maps and gathers every distinct liker into likerSet.
      addLikers(likerSet, likersByComment, item1.payload.get("highlightCommentLikers"));
      addLikers(likerSet, likersByComment, item2.payload.get("highlightCommentLikers"));

      ArrayList likerList = new ArrayList(likerSet);


      // Kept as the comment-id map the constructor builds, so the next merge and
      // SwipableDiaryItemsActivity read the same type.
      payload.put("highlightCommentLikers", likersByComment);
      String title;
      String description;

      // Four wordings: one comment with two likers, one comment with any other number, several
      // comments by one liker, several comments with several likers. Comments {42} with likers {7,
      // 9} take the first; comments {42, 43} with liker {7} take the third.
      if (highlightedItems.size() == 1) {
        if (likerSet.size() == 2) {
          title = String.format(ctx.getString(R.string.notification_overview_new_diary_comment_likes_title_n_users_1_comment), likerSet.size(), item1.description_place_2);
          description = String.format(ctx.getString(R.string.notification_overview_new_diary_comment_likes_description_2_users_1_comment), SyncManager.getInstance().getUser((int) likerList.get(0)).getDisplayName(), SyncManager.getInstance().getUser((int) likerList.get(1)).getDisplayName());
        } else {
          title = String.format(ctx.getString(R.string.notification_overview_new_diary_comment_likes_title_n_users_1_comment), likerSet.size(), item1.description_place_2);
          description = String.format(ctx.getString(R.string.notification_overview_new_diary_comment_likes_description_n_users_1_comment), SyncManager.getInstance().getUser((int) likerList.get(0)).getDisplayName(), likerSet.size() - 1);
        }
      } else {
        if (likerSet.size() == 1) {
          title = String.format(ctx.getString(R.string.notification_overview_new_diary_comment_likes_title_1_user_n_comments), SyncManager.getInstance().getUser((int) likerList.get(0)).getDisplayName());
          description = String.format(ctx.getString(R.string.notification_overview_new_diary_comment_likes_description_1_user_n_comments), item1.description_place_2);
        } else {
          title = String.format(ctx.getString(R.string.notification_overview_new_diary_comment_likes_title_n_user_n_comments), likerSet.size());
          description = String.format(ctx.getString(R.string.notification_overview_new_diary_comment_likes_description_n_users_n_comments), SyncManager.getInstance().getUser((int) likerList.get(0)).getDisplayName(), (likerSet.size() - 1));
        }
      }

      // subjectId and description_place_2 are copied below so the result can group with and merge
      // into the next like.
      NotificationOverviewItem itemTemp = new NotificationOverviewItem(title, description, item1.imageResource, item1.photoId!=null?item1.photoId:item2.photoId, payload, item1.time, item1.type, null);
      itemTemp.subjectId = item1.subjectId;
      itemTemp.description_place_2 = item1.description_place_2;

      return itemTemp;
    }

    return null;
  }

  /**
   * Ignores any value that is not a HashMap, null included. For each comment it appends liker ids
   * not yet listed: {42=[7]} then {42=[7, 9], 43=[9]} give {42=[7, 9], 43=[9]}.
   */
  private static void addLikers(Set<Integer> likerSet, HashMap<Integer, ArrayList<Integer>> likersByComment, Serializable likers) {
    if (likers instanceof HashMap) {
      for (Object entry : ((HashMap) likers).entrySet()) {
        Integer commentId = (Integer) ((Map.Entry) entry).getKey();
        ArrayList<Integer> ids = (ArrayList<Integer>) ((Map.Entry) entry).getValue();
        ArrayList<Integer> merged = likersByComment.get(commentId);
        if (merged == null) {
          merged = new ArrayList<>();
          likersByComment.put(commentId, merged);
        }
        for (Integer id : ids) {
          if (!merged.contains(id)) {
            merged.add(id);
          }
        }
        // The set drops duplicates across comments, so in that example likerSet is [7, 9].
        likerSet.addAll(ids);
      }
    }
  }
}
