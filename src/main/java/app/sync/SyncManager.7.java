package app.sync;

import android.content.Context;
import android.os.Messenger;
import android.text.TextUtils;

import app.account2.SyncSession;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.log.ChatUpdate;
import app.sync.progress.ProgressListener;
import com.google.gson.JsonObject;
import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;
import de.quasania.quasania.R;
import de.quasania.quasania.notes.FabricsSewingSupply;
import de.quasania.quasania.notes.FileSewingSupply;
import de.quasania.quasania.notes.HaberdasherySewingSupply;
import de.quasania.quasania.notes.Note;
import de.quasania.quasania.notes.PurchaseListNote;
import de.quasania.quasania.notes.SewingPatternSewingSupply;
import de.quasania.quasania.notes.SizeNote;
import de.quasania.quasania.notes.TextNote;
import de.quasania.quasania.shared.BasicAppConfiguration;
import de.quasania.quasania.shared.Photo;
import de.quasania.quasania.user.SewingHistoryQuestion;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncManager extends ContentManager {

	public BasicAppConfiguration appConfiguration;

	public boolean initialized = false;
	public final AtomicBoolean refreshing = new AtomicBoolean(false);

	public final boolean updateNote(JsonObject heart) {

		boolean changed = false;

		try {

			// The notes are loaded lazily on first use.
			if(notesByUser == null) {
				loadNotes(null);
			}

			// Ensures the per-user map exists, so every later get() on it returns non-null.
			if(!notesByUser.containsKey(getUserKey())) {
				notesByUser.put(getUserKey(), new HashMap<String, Note>());
			}

			String id = heart.get("id").getAsString();

			// Only "active" equal to "1" keeps the note. A missing or other value removes it by
			// id.
			if(heart.has("active") && heart.get("active").getAsString().equals("1")) {

				String versionToken = null;

				try {
					versionToken = AppUtils.getInstance().unescapeXml(heart.get("vt").getAsString());
				} catch (Exception ex) {}

				// A missing or unreadable "vt" gets a random 16-character token. It never matches
				// the stored one, so such a note is always rebuilt from the JSON.
				if(versionToken == null) {
					versionToken = AppUtils.getInstance().randomString(16, false);
				}

				if(versionToken != null && id != null && notesByUser.get(getUserKey()).containsKey(id)) {

					// With a matching version token, only the archived flag, name and directory
					// are compared. If all three agree, the stored note is kept as is, so text,
					// photos or fields that differ under the same token are ignored.
					if(versionToken.equals(notesByUser.get(getUserKey()).get(id).getVersionToken())) {

						try {

							changed = false;

							boolean isArchived = heart.has("arc") && heart.get("arc").getAsString().equals("1");
							String name = AppUtils.getInstance().unescapeXml(heart.get("name").getAsString());
							String uDirectory = null;

							// An empty "dir" is treated the same as an absent one, which is null.
							if(heart.has("dir") && !TextUtils.isEmpty(heart.get("dir").getAsString())) {
								uDirectory = heart.get("dir").getAsString();
							}

							if(isArchived != notesByUser.get(getUserKey()).get(id).isArchived()) changed = true;
							if(!name.equals(notesByUser.get(getUserKey()).get(id).getName())) changed = true;
							if((uDirectory != null && notesByUser.get(getUserKey()).get(id).getDirectory() == null) || (uDirectory == null && notesByUser.get(getUserKey()).get(id).getDirectory() != null) || (uDirectory  != null && !uDirectory.equals(notesByUser.get(getUserKey()).get(id).getDirectory()))) changed = true;

							if(!changed) {
								return true;
							}

						} catch (Exception ex) {
							AppResourceHolder.getInstance().logException(ex);
						}

					}

				}

				// Stays null when "upd" is missing or not numeric. Only positive values are
				// applied below.
				Long updated = null;

				try {
					updated = Long.valueOf(AppUtils.getInstance().unescapeXml(heart.get("upd").getAsString()));
				} catch (Exception ex) {
					AppResourceHolder.getInstance().logException(ex);
				}

				// "type", "text" and "name" are required. A missing one throws to the outer catch,
				// which returns false without touching the map.
				int type = heart.get("type").getAsInt();
				String text = AppUtils.getInstance().unescapeXml(heart.get("text").getAsString());
				String name = AppUtils.getInstance().unescapeXml(heart.get("name").getAsString());
				Integer mainPhoto;
				ArrayList<Integer> photos;

				// Null when "mainphoto" is missing or not numeric.
				try {
					mainPhoto = Integer.valueOf(AppUtils.getInstance().unescapeXml(heart.get("mainphoto").getAsString()));
				} catch (Exception ex) {
					mainPhoto = null;
				}

				if(heart.has("photos")) {
					photos = AppUtils.getInstance().parseIntList(AppUtils.getInstance().unescapeXml(heart.get("photos").getAsString()));
				} else {
					photos = new ArrayList<Integer>();
				}

				boolean isArchived = heart.has("arc") && heart.get("arc").getAsString().equals("1");
				String uDirectory = null;

				if(heart.has("dir") && !TextUtils.isEmpty(heart.get("dir").getAsString())) {
					uDirectory = heart.get("dir").getAsString();
				}

				// Types 1 to 7 map to the note classes below. Any other type leaves an existing
				// entry untouched and the method still returns true.
				if(type == 2) {

					SizeNote p = new SizeNote(uDirectory, id, versionToken, name);

					if(updated != null && updated > 0) {
						p.setUpdated(updated);
					}

					p.setText(text);
					p.setSizes(new ConcurrentHashMap<String, String>(
							AppUtils.getInstance().parseKeyValueString(AppUtils.getInstance().unescapeXml(heart.get("fields").getAsString()), null)));
					p.setArchived(isArchived);
					notesByUser.get(getUserKey()).put(id, p);

				} else if(type == 1) {

					TextNote p = new TextNote(uDirectory, id, versionToken, name, photos);

					if(updated != null && updated > 0) {
						p.setUpdated(updated);
					}

					p.setMainPhoto(mainPhoto);
					p.setText(text);
					p.setArchived(isArchived);
					notesByUser.get(getUserKey()).put(id, p);

				} else if(type == 3) {

					// This type gets the raw "fields" string. The other types get it unescaped and
					// parsed into a map.
					PurchaseListNote p = new PurchaseListNote(uDirectory, id, versionToken, name, heart.get("fields").getAsString());

					if(updated != null && updated > 0) {
						p.setUpdated(updated);
					}

					p.setText(text);
					p.setArchived(isArchived);
					notesByUser.get(getUserKey()).put(id, p);

				} else if(type == 4) {

					FabricsSewingSupply p = new FabricsSewingSupply(uDirectory, id, versionToken, name, photos);

					if(updated != null && updated > 0) {
						p.setUpdated(updated);
					}

					p.setMainPhoto(mainPhoto);
					p.setText(text);
					p.setArchived(isArchived);
					p.setFields(new ConcurrentHashMap<String, String>(
							AppUtils.getInstance().parseKeyValueString(AppUtils.getInstance().unescapeXml(heart.get("fields").getAsString()), null)));
					notesByUser.get(getUserKey()).put(id, p);

				} else if(type == 5) {

					HaberdasherySewingSupply p = new HaberdasherySewingSupply(uDirectory, id, versionToken, name, photos);

					if(updated != null && updated > 0) {
						p.setUpdated(updated);
					}

					p.setMainPhoto(mainPhoto);
					p.setText(text);
					p.setArchived(isArchived);
					p.setFields(new ConcurrentHashMap<String, String>(
							AppUtils.getInstance().parseKeyValueString(AppUtils.getInstance().unescapeXml(heart.get("fields").getAsString()), null)));
					notesByUser.get(getUserKey()).put(id, p);

				} else if(type == 6) {

					SewingPatternSewingSupply p = new SewingPatternSewingSupply(uDirectory, id, versionToken, name, photos);

					if(updated != null && updated > 0) {
						p.setUpdated(updated);
					}

					p.setMainPhoto(mainPhoto);
					p.setText(text);
					p.setArchived(isArchived);
					p.setFields(new ConcurrentHashMap<String, String>(
							AppUtils.getInstance().parseKeyValueString(AppUtils.getInstance().unescapeXml(heart.get("fields").getAsString()), null)));
					notesByUser.get(getUserKey()).put(id, p);

				} else if(type == 7) {

					FileSewingSupply p = new FileSewingSupply(uDirectory, id, versionToken, name, photos);

					if(updated != null && updated > 0) {
						p.setUpdated(updated);
					}

					p.setMainPhoto(mainPhoto);
					p.setText(text);
					p.setArchived(isArchived);
					p.setFields(new ConcurrentHashMap<String, String>(
							AppUtils.getInstance().parseKeyValueString(AppUtils.getInstance().unescapeXml(heart.get("fields").getAsString()), null)));
					notesByUser.get(getUserKey()).put(id, p);

				}

			} else {
				notesByUser.get(getUserKey()).remove(id);
			}

			return true;

		} catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
			return false;
		}

	}

	/**
	 * Returns the response body on 200 and null on any other outcome. A 401 triggers one retry
	 * after the token is invalidated; a second 401 ends in null.
	 */
	public final String setChatBlocked(int id, boolean blocked, Boolean hasTriedReconnect) {

		try {

			HttpEntityEnclosingRequestBase httpPost = createRequest(true);

			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
			urlParameters.add(new BasicNameValuePair("command", "setChatBlock"));

			String country = getStringPref("us_country", "--");
			urlParameters.add(new BasicNameValuePair("country", country));
			String lang = AppUtils.getInstance().getLanguageCode();
			urlParameters.add(new BasicNameValuePair("language", lang));
			urlParameters.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
			urlParameters.add(new BasicNameValuePair("id", String.valueOf(id)));
			urlParameters.add(new BasicNameValuePair("blocked", blocked ? "1" : "0"));

			httpPost.setEntity(new UrlEncodedFormEntity(urlParameters, Consts.UTF_8));

			CloseableHttpClient httpClient = createHttpClient();

			HttpResponse response = httpClient.execute(httpPost);

			int statusCode = response.getStatusLine().getStatusCode();

			if(statusCode == 200) {

				String responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");

				httpClient.close();

				return responseStr;

			} else if(statusCode == 401 && (hasTriedReconnect == null || !hasTriedReconnect)) {

				httpClient.close();

				// retry once after re-authentication
				invalidateAuthToken();
				return setChatBlocked(id, blocked, true);

			} else {

				httpClient.close();
				throw new IOException("Server returned non-OK status: " + statusCode);

			}

		} catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}

		return null;

	}

	/**
	 * Returns an update carrying the photo when it is active. It returns removed=true when a known
	 * photo is no longer active, and null for an unknown inactive photo.
	 */
	public final ChatUpdate parsePhoto(JsonObject jItem) {

		// Not guarded: a missing or non-numeric id throws to the caller.
		int photoId = jItem.get("id").getAsInt();
		boolean deleteFile = false;
		Photo photo = UserDatabase.getInstance(context).getPhoto(photoId);
		Photo data;
		Boolean removed;

		if(photo != null) {

			try {

				if(jItem.has("active") && jItem.get("active").getAsString().equals("1")) {

					// The cached files are kept only when "upd" is present and equals the stored
					// update time. Anything else deletes both files.
					if(!jItem.has("upd") || photo.getUpdated() == null || !Long.valueOf(jItem.get("upd").getAsLong()).equals(photo.getUpdated())) {
						photo.getPublicFile().delete();
						photo.getPrivateFile().delete();
					}

				} else {
					photo.getPublicFile().delete();
					photo.getPrivateFile().delete();
				}

			} catch (Exception ex) {
				AppResourceHolder.getInstance().logException(ex);
				photo.getPublicFile().delete();
				photo.getPrivateFile().delete();
			}

			// Set whenever a local record exists, even when its files were kept. So a known photo
			// that is now inactive is reported as removed.
			deleteFile = true;

		}

		if(jItem.has("active") && jItem.get("active").getAsString().equals("1")) {

			boolean photoPrivate = jItem.has("private") && jItem.get("private").getAsString().equals("1");
			removed = false;
			data = new Photo(photoId,
					AppUtils.getInstance().unescapeXml(jItem.get("filename").getAsString()),
					photoPrivate,
					(jItem.has("upd") ? jItem.get("upd").getAsLong() : null));

		} else if(deleteFile) {
			removed = true;
			data = null;
		} else {
			return null;
		}

		ChatUpdate update = new ChatUpdate(this);
		update.photoId = photoId;
		update.data = data;
		update.removed = removed;
		return update;

	}

	public final String postChatComment(int reportId, String wish, File[] images, Messenger callback, Boolean hasTriedReconnect) {

		// Status 1001 is sent before any request is built and 1002 just before sending. The 900x
		// codes below report failures.
		sendMessage(1001, getContext().getString(R.string.establishing_connection), callback, "syncStatus", "syncStatusText");

		try {

			HttpEntityEnclosingRequestBase httpPost = createRequest(true);

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			builder.addPart("command", new StringBody("postChat", PreloadDefaults.jsonContentType));

			String country = getStringPref("us_country", "--");
			builder.addPart("country", new StringBody(country, PreloadDefaults.jsonContentType));
			String lang = AppUtils.getInstance().getLanguageCode();
			builder.addPart("language", new StringBody(lang, PreloadDefaults.jsonContentType));
			builder.addPart("loc", new StringBody(AppUtils.getInstance().getLocaleOrDefault(), PreloadDefaults.jsonContentType));
			builder.addPart("id", new StringBody(String.valueOf(reportId), PreloadDefaults.jsonContentType));
			builder.addPart("text", new StringBody(wish, PreloadDefaults.jsonContentType));

			// Images are sent as file0, file1, and so on, and imgcnt carries the count. For
			// example, two images give file0, file1 and imgcnt=2. Null or empty input gives
			// imgcnt=0.
			int counter = 0;

			if(images != null && images.length > 0) {
				for(File img : images) {
					builder.addPart("file" + counter, new FileBody(img, ContentType.DEFAULT_BINARY));
					counter++;
				}
			}

			builder.addPart("imgcnt", new StringBody(String.valueOf(counter), PreloadDefaults.jsonContentType));

			HttpEntity entity = builder.build();
			ProgressListener progress = new ProgressListener(6);

			// The entity is wrapped so that upload progress is reported while the body is written.
			httpPost.setEntity(new ProgressHttpEntity(entity, progress));

			sendMessage(1002, getContext().getString(R.string.chat_posting_comment), callback, "syncStatus", "syncStatusText");

			CloseableHttpClient httpClient = createHttpClient();

			HttpResponse response = httpClient.execute(httpPost);

			int statusCode = response.getStatusLine().getStatusCode();

			if(statusCode == 200) {

				String responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");

				httpClient.close();

				return responseStr;

			} else if(statusCode == 401 && (hasTriedReconnect == null || !hasTriedReconnect)) {

				httpClient.close();

				// retry once after re-authentication
				invalidateAuthToken();
				return postChatComment(reportId, wish, images, callback, true);

			} else {

				httpClient.close();
				throw new IOException("Server returned non-OK status: " + statusCode);

			}

		} catch (FileNotFoundException ex) {
			sendMessage(9004, getContext().getString(R.string.fail_error_try_again_later), callback, "syncStatus", "syncStatusText");
			AppResourceHolder.getInstance().logException(ex);
		} catch (ConnectException ex) {
			sendMessage(9001, getContext().getString(R.string.fail_no_internet_try_again), callback, "syncStatus", "syncStatusText");
			AppResourceHolder.getInstance().logException(ex);
		} catch (IOException ex) {
			sendMessage(9002, getContext().getString(R.string.fail_check_internet_connection), callback, "syncStatus", "syncStatusText");
			AppResourceHolder.getInstance().logException(ex);
		} catch (Exception ex) {
			sendMessage(9004, getContext().getString(R.string.fail_error_try_again_later), callback, "syncStatus", "syncStatusText");
			AppResourceHolder.getInstance().logException(ex);
		}

		return null;

	}

	public final long getChatTimeout(Context callbackContext) {

		// The context comes from the argument, then this manager's context, then the login
		// session. With none of them available, the fixed 120 is returned.
		Context activity = callbackContext == null ? this.context : callbackContext;
		if(activity == null) activity = SyncSession.getLoginSession().getContext();

		if(activity != null) {

			// True when "chtlts" lies less than 3600 time units before now. For example, now 10000
			// and chtlts 7000 gives 6400 < 7000, so true. The default 0 gives false.
			final boolean chatTimeout = AppUtils.getInstance().getCurrentTime() - 3600L < getLongPref(0L, "chtlts");

			// One of four preference keys is chosen from battery-optimization state and that
			// recency. Each key falls back to 120.
			if(AppUtils.getInstance().isIgnoringBatteryOptimizations2(activity)) {
				return getLongPref(120L, chatTimeout ? "chtbffu" : "chtbfful");
			} else {
				return getLongPref(120L, chatTimeout ? "chtbffl" : "chtbffll");
			}

		}

		return 120L;

	}

	public final void updateQuestion(JsonObject jItem) {

		try {

			int questionId = jItem.get("id").getAsInt();

			// Only "act" equal to "0" removes the question. A missing "act" counts as active.
			if(jItem.has("act") && jItem.get("act").getAsString().equals("0")) {
				appConfiguration.getProfileQuestions().remove(Integer.valueOf(questionId));
			} else {

				Integer parent = jItem.has("parent") ? Integer.valueOf(jItem.get("parent").getAsInt()) : null;
				// A missing "mode" gives type 0 and a missing "parent" gives null.
				int type = jItem.has("mode") ? jItem.get("mode").getAsInt() : 0;
				int order = jItem.get("order").getAsInt();
				// An empty title or the literal text "null" becomes null. The same rule applies to
				// etitle.
				String title = TextUtils.isEmpty(jItem.get("title").getAsString()) || jItem.get("title").getAsString().equals("null") ? null : AppUtils.getInstance().unescapeXml(jItem.get("title").getAsString());
				String hint = AppUtils.getInstance().unescapeXml(jItem.get("hint").getAsString());
				String question = AppUtils.getInstance().unescapeXml(jItem.get("question").getAsString());
				String questionDate = jItem.has("questiondate") ? AppUtils.getInstance().unescapeXml(jItem.get("questiondate").getAsString()) : null;
				String editTitle = TextUtils.isEmpty(jItem.get("etitle").getAsString()) || jItem.get("etitle").getAsString().equals("null") ? null : AppUtils.getInstance().unescapeXml(jItem.get("etitle").getAsString());
				String editHint = AppUtils.getInstance().unescapeXml(jItem.get("ehint").getAsString());
				String editQuestion = AppUtils.getInstance().unescapeXml(jItem.get("equestion").getAsString());
				String editQuestionDate = jItem.has("equestiondate") ? AppUtils.getInstance().unescapeXml(jItem.get("equestiondate").getAsString()) : null;

				appConfiguration.getProfileQuestions().put(questionId,
						new SewingHistoryQuestion(questionId, type, parent, AppUtils.getInstance().unescapeXml(title), AppUtils.getInstance().unescapeXml(question), AppUtils.getInstance().unescapeXml(questionDate), AppUtils.getInstance().unescapeXml(hint),
								AppUtils.getInstance().unescapeXml(editTitle), AppUtils.getInstance().unescapeXml(editQuestion), AppUtils.getInstance().unescapeXml(editQuestionDate), AppUtils.getInstance().unescapeXml(editHint), order));

			}

		} catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}

		// Set even when parsing failed.
		initialized = true;

	}

}
