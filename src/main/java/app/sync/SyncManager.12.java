package app.sync;
import android.text.TextUtils;
import android.util.SparseArray;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import app.log.AppResourceHolder;
import app.json.JsonStreamReader;
import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import de.quasania.quasania.comment.Comment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncManager extends BaseManager {

	public SparseArray callbacks = new SparseArray<>();
	public final AtomicBoolean refreshing = new AtomicBoolean(false);

	/**
	 * Fetches details of project id, serving a cached result while it is fresh. A null or false
	 * retry allows one re-authentication attempt after a 401; TRUE disables it.
	 */
	public final SyncState loadProject(int id, Boolean retry) {
		if (callbacks.get(id) != null) {
			// The entry is reused while its stamp plus 300 is greater than the current reading of
			// the same source used to stamp it when stored. For example, stamped at 1000, it is
			// served until the reading reaches 1300, then removed and fetched again.
			if (TimestampedState.getTimestamp((TimestampedState) callbacks.get(id)) + (5 * 60) > androidx.activity.e_2.b()) {
				return TimestampedState.getState((TimestampedState) callbacks.get(id));
			} else {
				callbacks.remove(id);
			}
		}
		SyncState state = new SyncState();
		try {
			HttpEntityEnclosingRequestBase request = createRequest(true);
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("command", "getProjectDetails"));
			// "--" is sent when no country preference is stored.
			pairs.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
			pairs.add(new BasicNameValuePair("id", String.valueOf(id)));
			request.setEntity(new UrlEncodedFormEntity(pairs, Consts.UTF_8));
			CloseableHttpClient httpClient = createHttpClient();
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			InputStream content = response.getEntity().getContent();
			try {
				if (statusCode == 200) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"));
					// The whole body has to be one JSON document
					JsonElement json;
					try {
						JsonStreamReader jsonReader = new JsonStreamReader(reader);
						json = com.facebook.login.l_2.j(jsonReader);
						// A bare JSON null passes this check. The cast below then fails for it, as
						// it does for any non-object body. The surrounding handler logs that, and
						// the state is returned empty.
						if (!(json instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
							throw new JsonSyntaxException("Did not consume the entire document.");
						}
					} catch (MalformedJsonException e) {
						throw new JsonSyntaxException(e);
					} catch (IOException e) {
						throw new JsonIOException(e);
					} catch (NumberFormatException e) {
						throw new JsonSyntaxException(e);
					}
					JsonObject jsonObject = (JsonObject) json;
					try {
						JsonElement j;
						// Only an answer reporting exactly one project, with an object under
						// "project", fills the state. Anything else leaves it empty.
						if (jsonObject.getAsJsonObject("@attributes").getAsJsonPrimitive("count").getAsInt() == 1
								&& jsonObject.has("project") && (j = jsonObject.get("project")).isJsonObject()) {
							JsonObject p = (JsonObject) j;
							JsonObject project = p.getAsJsonObject("@attributes");
							int projectId = project.get("id").getAsInt();
							if (project.has("sumfct")) {
								try {
									// A malformed "sumfct" only loses the params. The remaining
									// fields are still read.
									state.setParams(AppUtils.getInstance().parseKeyValueString(AppUtils.getInstance().unescapeXml(project.get("sumfct").getAsString()), "~§"));
								} catch (Exception e) {
									AppResourceHolder.getInstance().logException(e);
								}
							}
							// Comments are only taken over when the answer belongs to the requested project
							if (projectId == id && p.has("comment")) {
								JsonElement c = p.get("comment");
								// A comment arrives as a single object or as an array of objects.
								// In the single case any missing required attribute aborts the
								// outer try, which also skips the project fields below.
								if (c.isJsonObject()) {
									Comment comment;
									JsonObject commentAttributes = ((JsonObject) c).getAsJsonObject("@attributes");
									ArrayList<Integer> pictureIds = new ArrayList<>();
									// A photo can likewise be one object or an array. Bad array
									// entries are dropped one by one.
									if (((JsonObject) c).has("photo")) {
										JsonElement pic = ((JsonObject) c).get("photo");
										if (pic.isJsonObject()) {
											pictureIds.add(((JsonObject) pic).getAsJsonObject("@attributes").get("id").getAsInt());
										} else if (pic.isJsonArray()) {
											for (JsonElement photo : (JsonArray) pic) {
												try {
													pictureIds.add(((JsonObject) photo).getAsJsonObject("@attributes").get("id").getAsInt());
												} catch (Exception e) {
													AppResourceHolder.getInstance().logException(e);
												}
											}
										}
									}
									String pictureFull = null;
									// Absent or empty picture strings stay null rather than
									// becoming empty strings.
									if (commentAttributes.has("trlg")) {
										if (!TextUtils.isEmpty(commentAttributes.get("trlg").getAsString())) {
											pictureFull = AppUtils.getInstance().unescapeXml(commentAttributes.get("trlg").getAsString());
										}
									}
									String pictureLarge = null;
									if (commentAttributes.has("tren")) {
										if (!TextUtils.isEmpty(commentAttributes.get("tren").getAsString())) {
											pictureLarge = AppUtils.getInstance().unescapeXml(commentAttributes.get("tren").getAsString());
										}
									}
									String pictureSmall = null;
									if (commentAttributes.has("trde")) {
										if (!TextUtils.isEmpty(commentAttributes.get("trde").getAsString())) {
											pictureSmall = AppUtils.getInstance().unescapeXml(commentAttributes.get("trde").getAsString());
										}
									}
									// "id", "user" and "text" are required. Missing "tsc", "tsu"
									// or "rpl" become null, and "sticky" and "norp" are true only
									// for the string "1".
									comment = new Comment("commentProject", commentAttributes.get("id").getAsInt(),
											commentAttributes.get("user").getAsInt(),
											AppUtils.getInstance().unescapeXml(commentAttributes.get("text").getAsString()),
											pictureFull, pictureLarge, pictureSmall,
											commentAttributes.has("tsc") ? Long.valueOf(commentAttributes.get("tsc").getAsLong()) : null,
											commentAttributes.has("tsu") ? Long.valueOf(commentAttributes.get("tsu").getAsLong()) : null,
											pictureIds,
											commentAttributes.has("sticky") ? Boolean.valueOf(commentAttributes.get("sticky").getAsString().equals("1")) : false,
											commentAttributes.has("rpl") ? commentAttributes.get("rpl").getAsInt() : null,
											commentAttributes.has("norp") ? Boolean.valueOf("1".equals(commentAttributes.get("norp").getAsString())) : false);
									if (commentAttributes.has("lik")) {
										if (commentAttributes.get("lik").getAsInt() == 1) {
											comment.setLikedByMe(true);
										}
									}
									if (commentAttributes.has("likers")) {
										comment.setCommentLikingUsers(AppUtils.getInstance().parseIntList(commentAttributes.get("likers").getAsString()));
									}
									// Comments are keyed by id, so a repeated id replaces the
									// earlier entry.
									state.getCache().put(commentAttributes.get("id").getAsInt(), comment);
								} else if (c.isJsonArray()) {
									// Each array element has its own try, so one malformed comment
									// is logged and the others are still cached.
									for (JsonElement comments : (JsonArray) c) {
										try {
											JsonObject o = (JsonObject) comments;
											JsonObject commentAttributes = o.getAsJsonObject("@attributes");
											ArrayList<Integer> pictureIds = new ArrayList<>();
											if (o.has("photo")) {
												JsonElement pic = o.get("photo");
												if (pic.isJsonObject()) {
													pictureIds.add(((JsonObject) pic).getAsJsonObject("@attributes").get("id").getAsInt());
												} else if (pic.isJsonArray()) {
													for (JsonElement photo : (JsonArray) pic) {
														try {
															pictureIds.add(((JsonObject) photo).getAsJsonObject("@attributes").get("id").getAsInt());
														} catch (Exception e) {
															AppResourceHolder.getInstance().logException(e);
														}
													}
												}
											}
											String pictureFull = null;
											if (commentAttributes.has("trlg")) {
												if (!TextUtils.isEmpty(commentAttributes.get("trlg").getAsString())) {
													pictureFull = AppUtils.getInstance().unescapeXml(commentAttributes.get("trlg").getAsString());
												}
											}
											String pictureLarge = null;
											if (commentAttributes.has("tren")) {
												if (!TextUtils.isEmpty(commentAttributes.get("tren").getAsString())) {
													pictureLarge = AppUtils.getInstance().unescapeXml(commentAttributes.get("tren").getAsString());
												}
											}
											String pictureSmall = null;
											if (commentAttributes.has("trde")) {
												if (!TextUtils.isEmpty(commentAttributes.get("trde").getAsString())) {
													pictureSmall = AppUtils.getInstance().unescapeXml(commentAttributes.get("trde").getAsString());
												}
											}
											Comment comment = new Comment("commentProject", commentAttributes.get("id").getAsInt(),
													commentAttributes.get("user").getAsInt(),
													AppUtils.getInstance().unescapeXml(commentAttributes.get("text").getAsString()),
													pictureFull, pictureLarge, pictureSmall,
													commentAttributes.has("tsc") ? Long.valueOf(commentAttributes.get("tsc").getAsLong()) : null,
													commentAttributes.has("tsu") ? Long.valueOf(commentAttributes.get("tsu").getAsLong()) : null,
													pictureIds,
													commentAttributes.has("sticky") ? Boolean.valueOf(commentAttributes.get("sticky").getAsString().equals("1")) : false,
													commentAttributes.has("rpl") ? commentAttributes.get("rpl").getAsInt() : null,
													commentAttributes.has("norp") ? Boolean.valueOf("1".equals(commentAttributes.get("norp").getAsString())) : false);
											if (commentAttributes.has("lik")) {
												if (commentAttributes.get("lik").getAsInt() == 1) {
													comment.setLikedByMe(true);
												}
											}
											if (commentAttributes.has("likers")) {
												comment.setCommentLikingUsers(AppUtils.getInstance().parseIntList(commentAttributes.get("likers").getAsString()));
											}
											state.getCache().put(commentAttributes.get("id").getAsInt(), comment);
										} catch (Exception e) {
											AppResourceHolder.getInstance().logException(e);
										}
									}
								}
							}
							// The project fields are read in order inside one try. A failure keeps
							// the fields already set and skips the rest.
							try {
								if (project.has("fav")) {
									if (project.get("fav").getAsInt() == 1) {
										state.markCancelled();
									}
								}
								if (project.has("like")) {
									if (project.get("like").getAsInt() == 1) {
										state.markFinished();
									}
								}
								if (project.has("favs")) {
									state.setProgress(project.get("favs").getAsInt());
								}
								// A "likers" list takes precedence, and "liks" is used for the
								// count only when no list is present.
								if (project.has("likers")) {
									state.setItems(AppUtils.getInstance().parseIntList(project.get("likers").getAsString()));
								} else if (project.has("liks")) {
									state.setItemCount(project.get("liks").getAsInt());
								}
								if (project.has("text")) {
									state.setTitle(AppUtils.getInstance().unescapeXml(project.get("text").getAsString()));
								}
								if (project.has("nocom")) {
									if ("1".equals(project.get("nocom").getAsString())) {
										state.markStarted();
									}
								}
								if (project.has("tren")) {
									// Values are trimmed first, so whitespace-only entries are
									// ignored.
									if (!TextUtils.isEmpty(project.get("tren").getAsString().trim())) {
										state.setMessage(AppUtils.getInstance().unescapeXml(project.get("tren").getAsString().trim()));
									}
								}
								if (project.has("trde")) {
									if (!TextUtils.isEmpty(project.get("trde").getAsString().trim())) {
										state.setUrl(AppUtils.getInstance().unescapeXml(project.get("trde").getAsString().trim()));
									}
								}
								if (project.has("trfen")) {
									if (!TextUtils.isEmpty(project.get("trfen").getAsString().trim())) {
										state.setPath(AppUtils.getInstance().unescapeXml(project.get("trfen").getAsString().trim()));
									}
								}
								if (project.has("trfde")) {
									if (!TextUtils.isEmpty(project.get("trfde").getAsString().trim())) {
										state.setTag(AppUtils.getInstance().unescapeXml(project.get("trfde").getAsString().trim()));
									}
								}
							} catch (Exception e) {
								AppResourceHolder.getInstance().logException(e);
							}
						}
					} catch (Exception e) {
						AppResourceHolder.getInstance().logException(e);
					}
				} else if (statusCode == 401 && (retry == null || !retry)) {
					// Unauthorized: invalidate the token and ask once more
					invalidateAuthToken();
					// The nested call caches its own result. A second 401 is not retried; it falls
					// through with an empty state, which is then cached.
					return loadProject(id, Boolean.TRUE);
				}
			} catch (Exception e) {
				AppResourceHolder.getInstance().logException(e);
			} finally {
				// Closing here also runs after the nested retry call has returned.
				httpClient.close();
			}
		} catch (Exception e) {
			SyncState.enableRetry(state);
			AppResourceHolder.getInstance().logException(e);
		}
		// Only states marked for retry by the outer handler skip the cache, so the next call
		// fetches again. Failures caught by the inner handlers still leave a cached, possibly
		// empty state.
		if (!SyncState.isRetry(state)) {
			callbacks.put(id, new TimestampedState(state, androidx.activity.e_2.b()));
		}
		return state;
	}

}
