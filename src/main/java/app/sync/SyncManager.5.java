package app.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Messenger;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;
import de.quasania.quasania.R;
import de.quasania.quasania.commercial.Ad;
import de.quasania.quasania.marketfinder.Market;
import de.quasania.quasania.marketfinder.MarketGroup;
import de.quasania.quasania.shared.BasicAppConfiguration;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.sync2.UploadProgress;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Server requests and parsing of the synced data
 */
public final class SyncManager extends ContentManager {
	/**
	 * The /android service endpoint URL
	 */
	private final static String ANDROID_ENDPOINT = "https://srv.appserver.example/android";

	public ConcurrentHashMap<Integer, MarketGroup> marketGroups;
	public volatile LinkedHashMap entries;
	public BasicAppConfiguration appConfiguration;
	/**
	 * Set by parseAd2 on every call, whether or not the ad parsed.
	 */
	public boolean initialized = false;
	public final AtomicBoolean busy = new AtomicBoolean(false);
	/**
	 * Null until the first link lookup that returns a status. Keyed by the looked-up URL and
	 * checked against nowSeconds() for expiry.
	 */
	public HashMap<String, TimestampedMap> chatCache = null;
	public int counter;
	
	/**
	 * Creates a basic HTTP post request with the default content type and user agent
	 * @param withAuth Whether the auth token should be set as authorization header
	 * @return The created request object
	 */
	public final HttpPost createRequest(boolean withAuth) {
		HttpPost httpPost = new HttpPost(ANDROID_ENDPOINT);
		httpPost.addHeader("User-Agent", AppUtils.getInstance().getUserAgent());
		// setHeader replaces any earlier Accept-Encoding value, while the other headers are
		// appended with addHeader.
		httpPost.setHeader("Accept-Encoding", "gzip");
		if (withAuth) {
			// The token is read on every call, so a request rebuilt after invalidateAuthToken
			// carries whatever getAuthToken returns at that point.
			httpPost.addHeader("Authorization", "Bearer " + getAuthToken());
		}
		return httpPost;
	}

	/**
	 * Sets up the sync runner AsyncTask and starts it to load initial ads
	 * @param context The Context to be used
	 * @param synchronizers the synchronizers to use
	 */
	public final void launchAdLoad(@NonNull Context context, @NonNull List synchronizers) {
		// The task runs on the shared thread pool and this method returns at once.
		new SyncRunnerTask(context, synchronizers, null, null, null, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// The stored "intUS" value is the size of entries when the task is started, not after it
		// completes.
		putPrefForUser(entries.size(), "intUS");
	}
	
	/**
	 * Get the timestamp of ad-ban for a given ad
	 * @param ad The ad to check
	 * @return The timestamp as long or null
	 */
	@Nullable
	public final Long getBanEndTime(@Nullable Ad ad) {
		try {
			synchronized (this) {
				// A null ad or an id of 0 or below never matches.
				if (ad != null && ad.getId() > 0) {
					//pref entries start with the ad id, index 3 holds the end time
					HashSet<String> lastAdCount = getStringSetCopy("us_bancnt", null);
					if (lastAdCount == null) {
						return null;
					}
					// Set iteration order is unspecified, so if two entries share an ad id, either
					// may be returned. Malformed entries (a non-numeric id or value, too few
					// parts) are logged and skipped, and the search goes on.
					for (String idLevelDateTime : lastAdCount) {
						try {
							if (idLevelDateTime.contains(";")) {
								String[] parts = idLevelDateTime.split(";");
								if (parts.length >= 4 && Integer.valueOf(parts[0]).equals(ad.getId())) {
									return Long.valueOf(parts[3]);
								}
							}
						}
						catch (Exception ex) {
							AppResourceHolder.getInstance().logException(ex);
						}
					}
				}
			}
		}
		catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}
		return null;
	}

	/**
	 * Get the ban count for a given ad
	 * @param ad The ad to check
	 * @return The count, 0 if none is stored
	 */
	public final int getBanCount(@Nullable Ad ad) {
		try {
			synchronized (this) {
				if (ad != null && ad.getId() > 0) {
					//pref entries start with the ad id, index 1 holds the count
					HashSet<String> lastAdCount = getStringSetCopy("us_bancnt", null);
					if (lastAdCount == null) {
						return 0;
					}
					// Reads the same "us_bancnt" entries as getBanEndTime. A two-part entry such
					// as "42;2" is enough for the count but too short for an end time.
					for (String idCountEntry : lastAdCount) {
						try {
							if (idCountEntry.contains(";")) {
								String[] parts = idCountEntry.split(";");
								if (parts.length >= 2 && Integer.valueOf(parts[0]).equals(ad.getId())) {
									return Integer.valueOf(parts[1]);
								}
							}
						}
						catch (Exception ex) {
							AppResourceHolder.getInstance().logException(ex);
						}
					}
				}
			}
		}
		catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}
		return 0;
	}

	/**
	 * Parses an Ad
	 * @param ad The json object for an Ad entry
	 * @return true for success, false otherwise
	 */
	public final boolean parseAd2(JsonObject ad) {
		boolean overallResult = false;
		try {
			// "id" is required. Without it nothing is removed or stored and the result is false.
			int id = ad.get("id").getAsInt();
			String adTypeIdentifier;
			File imgFile;
			// "act" equal to "0" removes the banner. Any other value, or no "act" at all, adds or
			// replaces it.
			if (ad.has("act") && ad.get("act").getAsString().equals("0")) {
				Ad existingAd = appConfiguration.getBanners().remove(id);
				if (existingAd != null && existingAd.getImgFile() != null && existingAd.getImgFile().exists()) {
					//remove existing img on disk
					//noinspection ResultOfMethodCallIgnored
					existingAd.getImgFile().delete();
				}
				overallResult = true;
			}
			else {
				// The old image is deleted before the new Ad is built. The replacement is stored
				// under the same id below.
				if (appConfiguration.getBanners().containsKey(id)) {
					//remove existing img on disk
					Ad oldAd = appConfiguration.getBanners().get(id);
					if (oldAd != null && oldAd.getImgFile() != null && oldAd.getImgFile().exists()) {
						//noinspection ResultOfMethodCallIgnored
						oldAd.getImgFile().delete();
					}
				}
				if (ad.has("ver") && ad.get("ver").getAsString().length() > 0) {
					adTypeIdentifier = AppUtils.getInstance().unescapeXml(ad.get("ver").getAsString());
				}
				else {
					// Without "ver", a random 16-character identifier is generated, so parsing the
					// same ad again yields a different identifier each time.
					adTypeIdentifier = AppUtils.getInstance().randomString(16, true);
				}
				String language = ad.has("lang") && !TextUtils.isEmpty(ad.get("lang").getAsString()) ? ad.get("lang").getAsString() : null;
				String region = ad.has("reg") && !TextUtils.isEmpty(ad.get("reg").getAsString()) ? ad.get("reg").getAsString() : null;
				String imgUrl = null;
				if (ad.has("img") && ad.get("img").getAsString().length() > 0) {
					imgUrl = AppUtils.getInstance().unescapeXml(ad.get("img").getAsString());
				}
				//imgFile name must not contain "/" char
				if (!TextUtils.isEmpty(imgUrl)) {
					// Only the last path segment of the URL is kept, prefixed with the ad id: id
					// 42 with ".../img/banner.png" gives "42-banner.png". The prefix keeps ads
					// that share a file name apart.
					imgFile = new File(tempDir, id + "-" + imgUrl.substring(imgUrl.lastIndexOf("/") + 1));
				}
				else {
					imgFile = null;
				}
				// "op" and "name" are required. A missing one throws, is logged, and the ad is not
				// stored.
				int outputPosition = ad.get("op").getAsInt();
				String adName = AppUtils.getInstance().unescapeXml(ad.get("name").getAsString());
				Integer dateModulo = ad.has("mod") ? ad.get("mod").getAsInt() : null;
				Integer dateOffset = ad.has("ofs") ? ad.get("ofs").getAsInt() : null;
				int weight = ad.has("mv") ? ad.get("mv").getAsInt() : 0;
				String linkUrl = null;
				if (ad.has("url") && ad.get("url").getAsString().length() > 0) {
					linkUrl = AppUtils.getInstance().unescapeXml(ad.get("url").getAsString()).trim();
				}
				// "w" and "h" treat an empty string as absent. The other numeric keys are read
				// whenever present, and a non-numeric value ends the parse with false.
				Integer imgWidth = ad.has("w") && ad.get("w").getAsString().length() > 0 ? ad.get("w").getAsInt() : null;
				Integer imgHeight = ad.has("h") && ad.get("h").getAsString().length() > 0 ? ad.get("h").getAsInt() : null;
				Integer notShownForDays = ad.has("nsf") ? ad.get("nsf").getAsInt() : null;
				Long timerDelay = ad.has("gap") ? ad.get("gap").getAsLong() : null;
				String bgColorHex = null;
				if (ad.has("bg") && ad.get("bg").getAsString().length() > 0) {
					bgColorHex = AppUtils.getInstance().unescapeXml(ad.get("bg").getAsString());
				}
				String textColorHex = null;
				if (ad.has("tc") && ad.get("tc").getAsString().length() > 0) {
					textColorHex = AppUtils.getInstance().unescapeXml(ad.get("tc").getAsString());
				}
				String text = null;
				if (ad.has("txt") && ad.get("txt").getAsString().length() > 0) {
					text = AppUtils.getInstance().unescapeXml(ad.get("txt").getAsString());
				}
				Long minVersion = ad.has("start") && !TextUtils.isEmpty(ad.get("start").getAsString()) ? ad.get("start").getAsLong() : null;
				Long maxVersion = ad.has("end") && !TextUtils.isEmpty(ad.get("end").getAsString()) ? ad.get("end").getAsLong() : null;
				String filterIdObfuscated = null;
				if (ad.has("fil") && ad.get("fil").getAsString().length() > 0) {
					filterIdObfuscated = AppUtils.getInstance().unescapeXml(ad.get("fil").getAsString());
				}
				// Flags count as set only for the exact string "1".
				boolean passbackEmbed = ad.has("emb") && ad.get("emb").getAsString().equals("1");
				boolean cutOff = ad.has("cut") && ad.get("cut").getAsString().equals("1");
				String infoDialogTitle = null;
				if (ad.has("dgtit") && ad.get("dgtit").getAsString().length() > 0) {
					infoDialogTitle = AppUtils.getInstance().unescapeXml(ad.get("dgtit").getAsString());
				}
				String infoDialogText = null;
				if (ad.has("dgtxt") && ad.get("dgtxt").getAsString().length() > 0) {
					infoDialogText = AppUtils.getInstance().unescapeXml(ad.get("dgtxt").getAsString());
				}
				String infoDialogOpenUrlText = null;
				if (ad.has("dgcls") && ad.get("dgcls").getAsString().length() > 0) {
					infoDialogOpenUrlText = AppUtils.getInstance().unescapeXml(ad.get("dgcls").getAsString());
				}
				String infoDialogUrl = null;
				if (ad.has("dgurl") && ad.get("dgurl").getAsString().length() > 0) {
					infoDialogUrl = AppUtils.getInstance().unescapeXml(ad.get("dgurl").getAsString());
				}

				Integer parallaxTextDelta = null;
				if (ad.has("pds")) {
					parallaxTextDelta = ad.get("pds").getAsInt();
				}
				Integer tabTextColorElapsed = null;
				if (ad.has("pde")) {
					tabTextColorElapsed = ad.get("pde").getAsInt();
				}
				Integer parallaxTextElapsedTime = null;
				if (ad.has("pdt")) {
					parallaxTextElapsedTime = ad.get("pdt").getAsInt();
				}
				Integer flipDelay10Ms = null;
				if (ad.has("pdb")) {
					flipDelay10Ms = ad.get("pdb").getAsInt();
				}
				boolean widthFullCutOff = ad.has("fwc") && ad.get("fwc").getAsString().equals("1");
				Integer serverSideFrequency = null;
				if (ad.has("ssf")) {
					serverSideFrequency = ad.get("ssf").getAsInt();
				}
				Ad parsedAd = new Ad(adTypeIdentifier, language, region, outputPosition, id, adName, dateModulo, dateOffset, weight, linkUrl, imgUrl,
						imgFile, imgWidth, imgHeight, notShownForDays, timerDelay, bgColorHex, textColorHex, text, minVersion, maxVersion, filterIdObfuscated, passbackEmbed,
					cutOff, infoDialogTitle, infoDialogText, infoDialogOpenUrlText, infoDialogUrl, parallaxTextDelta, tabTextColorElapsed,
					parallaxTextElapsedTime, flipDelay10Ms, widthFullCutOff, serverSideFrequency);
				appConfiguration.getBanners().put(id, parsedAd);
				overallResult = true;
			}
		}
		catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}
		// Set after every call, including failed parses and removals.
		initialized = true;
		return overallResult;
	}

	/**
	 * Parses a Market
	 * @param market The json object for a Market entry
	 * @return true for success, false otherwise
	 */
	public final boolean parseMarket(JsonObject market) {
		// The result is false only when an exception is thrown. A market without "active", or an
		// inactive one that is not cached, is ignored and still reports true.
		boolean error = false;
		try {
			JsonObject marketAttributes = market.getAsJsonObject("@attributes");
			int marketId = marketAttributes.get("id").getAsInt();
			int marketGroup = marketAttributes.get("group").getAsInt();

			// Only "active" equal to "1" adds or replaces the market, by id, within its group.
			if (marketAttributes.has("active") && marketAttributes.get("active").getAsString().equals("1")) {
				String marketAddress = "";
				if (marketAttributes.has("address")) {
					if (marketAttributes.has("address2")) {
						// "address2" is used only together with "address", joined by a newline.
						marketAddress = marketAttributes.get("address").getAsString() + "\n" + marketAttributes.get("address2").getAsString();
					}
					else {
						marketAddress = marketAttributes.get("address").getAsString();
					}
				}
				String url = null;
				if (marketAttributes.has("web")) {
					url = marketAttributes.get("web").getAsString();
				}

				// Comments of an existing group are captured first and set back after the market
				// is added, and only when there are any.
				ConcurrentHashMap existingComments = null;
				if (marketGroups.containsKey(marketGroup)) {
					existingComments = marketGroups.get(marketGroup).getComments();
				}

				if (!marketGroups.containsKey(marketGroup)) {
					marketGroups.put(marketGroup, new MarketGroup(marketGroup));
				}
				ConcurrentHashMap<Integer, Market> existingMarkets = marketGroups.get(marketGroup).getMarkets();

				// lat and lng are parsed from their string form. These, plus name, zip, city,
				// country, day, from and till, are required, and a missing one skips the market
				// with false.
				Market existingMarket = new Market(marketId, marketGroup, Double.valueOf(marketAttributes.get("lat").getAsString()),
					Double.valueOf(marketAttributes.get("lng").getAsString()), AppUtils.getInstance().unescapeXml(marketAttributes.get("name").getAsString()),
					AppUtils.getInstance().unescapeXml(marketAddress), marketAttributes.get("zip").getAsString(), AppUtils.getInstance().unescapeXml(marketAttributes.get("city").getAsString()),
					AppUtils.getInstance().unescapeXml(marketAttributes.get("country").getAsString()), url, marketAttributes.get("day").getAsInt(),
					marketAttributes.get("from").getAsString(), marketAttributes.get("till").getAsString()
				);
				existingMarkets.put(marketId, existingMarket);
				if (existingComments != null && existingComments.size() > 0) {
					marketGroups.get(marketGroup).setComments(existingComments);
				}
			}
			else if (marketAttributes.has("active") && marketAttributes.get("active").getAsString().equals("0") && marketGroups.containsKey(marketGroup) && marketGroups.get(marketGroup).getMarkets() != null && marketGroups.get(marketGroup).getMarkets().containsKey(marketId)) {
				//Remove no-longer-active market from cached data set if present
				marketGroups.get(marketGroup).getMarkets().remove(marketId);
			}
		}
		catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
			error = true;
		}
		return !error;
	}

	/**
	 * Deletes the whole account for the current user
	 * @param password The password to use
	 * @param fbToken The facebook token to use (alternatively to password)
	 * @param authTokenRetried Whether a new auth token was already fetched
	 * @return The raw server response for internal processing
	 */
	@Nullable
	public final String deleteAccount(@Nullable String password, @Nullable String fbToken, @Nullable Boolean authTokenRetried) {
		try {
			HttpPost httpPost = createRequest(true);
			List<NameValuePair> parameters = new ArrayList<>();
			parameters.add(new BasicNameValuePair("command", "deleteAccount"));
			parameters.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
			parameters.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
			parameters.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
			// fbToken takes precedence. The password is sent only when no token is given.
			if (fbToken != null) {
				parameters.add(new BasicNameValuePair("fbToken", fbToken));
			}
			else {
				parameters.add(new BasicNameValuePair("password", password));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(parameters, Consts.UTF_8));
			CloseableHttpClient httpClient = createHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			int returnValue = response.getStatusLine().getStatusCode();
			if (returnValue == HttpURLConnection.HTTP_OK) {
				String content = EntityUtils.toString(response.getEntity(), "UTF-8");
				httpClient.close();
				return content;
			}
			else {
				// A 401 is retried once. The retry passes true, so a second 401 reaches the
				// IOException below, which is caught and logged, and the method returns null. The
				// client is closed before recursing because the retry builds its own request and
				// client.
				if (returnValue == HttpURLConnection.HTTP_UNAUTHORIZED && (authTokenRetried == null || !authTokenRetried)) {
					//fetch new auth token and retry the request
					httpClient.close();
					invalidateAuthToken();
					return deleteAccount(password, fbToken, true);
				}
				else {
					httpClient.close();
					throw new IOException("Server returned non-OK status: " + returnValue);
				}
			}
		}
		catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
		return null;
	}

	/**
	 * Notifies the server about a click on an ad
	 * @param adId The ad ID to use
	 * @param authTokenRetried Whether a new auth token was already fetched
	 * @return The raw server response for internal processing
	 */
	@Nullable
	public final String reportAdClick(int adId, @Nullable Boolean authTokenRetried) {
		try {
			HttpPost httpPost = createRequest(true);
			List<NameValuePair> parameters = new ArrayList<>();
			parameters.add(new BasicNameValuePair("command", "adClick"));
			parameters.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
			parameters.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
			parameters.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
			parameters.add(new BasicNameValuePair("id", String.valueOf(adId)));
			httpPost.setEntity(new UrlEncodedFormEntity(parameters, Consts.UTF_8));
			CloseableHttpClient httpClient = createHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			int returnValue = response.getStatusLine().getStatusCode();
			if (returnValue == HttpURLConnection.HTTP_OK) {
				String content = EntityUtils.toString(response.getEntity(), "UTF-8");
				httpClient.close();
				return content;
			}
			else {
				// Same single retry on 401 as in deleteAccount. Every other failure ends in a
				// logged exception and a null result.
				if (returnValue == HttpURLConnection.HTTP_UNAUTHORIZED && (authTokenRetried == null || !authTokenRetried)) {
					//fetch new auth token and retry the request
					httpClient.close();
					invalidateAuthToken();
					return reportAdClick(adId, true);
				}
				else {
					httpClient.close();
					throw new IOException("Server returned non-OK status: " + returnValue);
				}
			}
		}
		catch (IOException ex) {
			AppResourceHolder.getInstance().logException(ex);
		}
		catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}
		return null;
	}

	/**
	 * Fetch additional data for the given URL so the client doesn't have to.
	 * Results are cached for 15 minutes.
	 * @param message The URL to look up
	 * @param authTokenRetried Whether this method has already been rerun with a fresh auth token after the last one failed
	 * @return A HashMap with the link attributes, or null
	 */
	@Nullable
	public final HashMap<String, String> prefetchLinkInfo(@Nullable String message, @Nullable Boolean authTokenRetried) {
		if (TextUtils.isEmpty(message)) {
			return null;
		}
		//check cache first
		try {
			if (chatCache != null && chatCache.containsKey(message)) {
				// Cache entries live for 15 * 60 = 900 seconds: an entry stamped at 1000 is served
				// while nowSeconds() is at most 1900 and dropped on the first lookup after that. A
				// cached null is returned as is, so a failed lookup is not repeated until its
				// entry expires.
				if (chatCache.get(message).timestamp + 15 * 60 >= AppUtils.getInstance().nowSeconds()) {
					return chatCache.get(message).values;
				}
				else {
					chatCache.remove(message);
				}
			}
		}
		catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}

		try {
			// Offline calls return null without touching the cache, so the URL is looked up again
			// once the device is online.
			if (!AppUtils.getInstance().isOnline()) {
				return null;
			}
			HttpPost httpPost = createRequest(true);
			List<NameValuePair> parameters = new ArrayList<>();
			parameters.add(new BasicNameValuePair("command", "prefetchChatLinkInfo"));
			parameters.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
			parameters.add(new BasicNameValuePair("german", AppUtils.getInstance().isGerman() ? "1" : "0"));
			parameters.add(new BasicNameValuePair("url", message));
			httpPost.setEntity(new UrlEncodedFormEntity(parameters, Consts.UTF_8));
			CloseableHttpClient httpClient = createHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			int returnValue = response.getStatusLine().getStatusCode();

			InputStream responseBodyStream = response.getEntity().getContent();
			try {
				if (returnValue == HttpURLConnection.HTTP_OK) {
					@SuppressWarnings("rawtypes") final HashMap linkDataMap = new HashMap<>();

					InputStreamReader in = new InputStreamReader(responseBodyStream, "UTF-8");
					BufferedReader jsonReader = new BufferedReader(in);
					JsonElement streamReader = JsonParser.parseReader(jsonReader);
					JsonObject streamRoot = (JsonObject)streamReader;
					//check status
					JsonObject dataElements = streamRoot.getAsJsonObject("@attributes");
					// Without a status attribute nothing is cached and the method falls through to
					// return null.
					if (dataElements.has("status")) {
						if (chatCache == null) {
							chatCache = new HashMap<>();
						}
						if (dataElements.get("status").getAsString().equals("ok") && streamRoot.has("link")) {
							JsonObject link = streamRoot.get("link").getAsJsonObject();
							JsonObject linkElements = link.getAsJsonObject("@attributes");
							for (String key : linkElements.keySet()) {
								//noinspection unchecked
								linkDataMap.put(key, linkElements.get(key).getAsString());
							}
							// An empty attribute set is cached as null, so the first call returns
							// the empty map while later cache hits return null.
							chatCache.put(message, new TimestampedMap(linkDataMap.size() > 0 ? linkDataMap : null));
							return linkDataMap;
						}
						else {
							// Any status other than "ok", or an "ok" without a link, is cached as
							// a negative result for the same 15 minutes.
							chatCache.put(message, new TimestampedMap(null));
							return null;
						}
					}
					httpClient.close();
				}
				else {
					// Only a 401 leads to a retry. Any other non-OK status returns null and caches
					// nothing.
					if (returnValue == HttpURLConnection.HTTP_UNAUTHORIZED && (authTokenRetried == null || !authTokenRetried)) {
						//fetch new auth token and retry the request
						invalidateAuthToken();
						// The retry runs inside this try, so this call's client is closed by the
						// finally only after the retry has returned.
						return prefetchLinkInfo(message, true);
					}
				}
			}
			catch (Exception ex) {
				AppResourceHolder.getInstance().logException(ex);
			}
			finally {
				httpClient.close();
			}
		}
		catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}
		return null;
	}

	/**
	 * Uploads a bug report/log server-side
	 * @param logFile The file to upload
	 * @param responder The responder to use to report the progress, leave out for uploading without a visible progress bar
	 * @param authTokenRetried Whether a new auth token was already fetched
	 * @return The raw server response for internal processing
	 */
	@Nullable
	public final String sendBugReport(@Nullable File logFile, @Nullable Messenger responder, @Nullable Boolean authTokenRetried) {
		// Status 1001 is sent even when there is no file to upload. Status 1002 is sent only once
		// the file is known to exist.
		if (responder != null) {
			sendMessage(1001, getContext().getString(R.string.establishing_connection), responder, "bugReportStatus", "bugReportStatusText");
		}
		// A null or missing file sends no request and returns null.
		if (logFile != null && logFile.exists()) {
			try {
				String sendingBugReportProgress = getContext().getString(R.string.sending_bug_report_progress);
				if (responder != null) {
					sendMessage(1002, sendingBugReportProgress, responder, "bugReportStatus", "bugReportStatusText");
				}
				HttpPost httpPost = createRequest(true);

				MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
				multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

				multipartEntityBuilder.addPart("command", new StringBody("createBugReport", PreloadDefaults.jsonContentType));
				multipartEntityBuilder.addPart("country", new StringBody(getStringPref("us_country", "--"), PreloadDefaults.jsonContentType));
				multipartEntityBuilder.addPart("language", new StringBody(AppUtils.getInstance().getLanguageCode(), PreloadDefaults.jsonContentType));
				multipartEntityBuilder.addPart("loc", new StringBody(AppUtils.getInstance().getLocaleOrDefault(), PreloadDefaults.jsonContentType));

				multipartEntityBuilder.addPart("file", new FileBody(logFile, ContentType.DEFAULT_BINARY));
				
				UploadProgress progressCallbackEntity;
				progressCallbackEntity = new UploadProgress(
					this,
					responder,
					sendingBugReportProgress,
					5);
				
				HttpEntity baseEntity = multipartEntityBuilder.build();
				// The built multipart entity is wrapped so that UploadProgress can report to the
				// responder while the body is written.
				httpPost.setEntity(new ProgressHttpEntity(baseEntity, progressCallbackEntity));

				CloseableHttpClient httpClient = createHttpClient();
				HttpResponse response = httpClient.execute(httpPost);
				int returnValue = response.getStatusLine().getStatusCode();
				if (returnValue == HttpURLConnection.HTTP_OK) {
					String content = EntityUtils.toString(response.getEntity(), "UTF-8");
					httpClient.close();
					return content;
				}
				else {
					// Same single retry on 401. The retry uploads the whole file again and resends
					// both status messages.
					if (returnValue == HttpURLConnection.HTTP_UNAUTHORIZED && (authTokenRetried == null || !authTokenRetried)) {
						//fetch new auth token and retry the request
						httpClient.close();
						invalidateAuthToken();
						return sendBugReport(logFile, responder, true);
					}
					else {
						httpClient.close();
						throw new IOException("Server returned non-OK status: " + returnValue);
					}
				}
			}
			catch (IOException ex) {
				AppResourceHolder.getInstance().logException(ex);
			}
			catch (Exception ex) {
				AppResourceHolder.getInstance().logException(ex);
			}
		}
		return null;
	}
}
