package app.sync;

import android.accounts.AccountManager;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.SparseArray;
import app.core.PreloadDefaults;
import app.favorites.FavoriteResult;
import app.log.AppResourceHolder;
import app.support.PlanSnapshot;
import app.transfer.ProgressListener;
import com.google.gson.JsonObject;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import de.quasania.quasania.R;
import de.quasania.quasania.marketfinder.Market;
import de.quasania.quasania.marketfinder.MarketGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncManager extends BaseManager
{
	public final AtomicBoolean refreshing = new AtomicBoolean(false);
	
	public SparseArray callbacks = new SparseArray<>();
	public ConcurrentHashMap<String, PlanSnapshot> featureCache;
	public ConcurrentHashMap<Integer, MarketGroup> marketGroups;
	public AccountManager accountManager;

	/**
	 * Downloads the thumbnails of the given photos as a zip and extracts them.
	 * Returns true on success, false if an error was reported.
	 */
	public final Boolean downloadThumbnails(Boolean isRetry, ArrayList<Integer> photos, final Messenger listener, final String country)
	{
		boolean ret = true;

		try
		{
			// A null list returns true without sending any progress message.
			if (photos == null)
			{
				return true;
			}

			boolean needSync = false;
			
			for (Integer cnt : photos)
			{
				// Each entry is looked up; one photo missing locally is enough to run a sync
				// before the download.
				if (UserDatabase.getInstance(appContext).getPhoto(cnt) == null)
				{
					needSync = true;
				}
			}

			if (needSync)
			{
				SyncChanges changes = runSync(6, listener, null);
				// When changes.entries is null, syncPhotos receives null instead of a collection.
				syncPhotos( (changes.entries != null ? changes.entries.values() : null), changes.idSet, changes.first, changes.last);
			}
			
			// An empty list never sets needSync and returns true without contacting the server.
			if (photos.size() == 0)
			{
				return true;
			}

			if (TextUtils.isEmpty(country))
			{
				sendProgress(2501, listener, getContext().getString(R.string.sync_download_thumbnails_from_server));
			}
			else
			{
				sendProgress(2501, listener, String.format(getContext().getString(R.string.sync_download_thumbnails_from_server_parted), country));
			}

			final StringBuilder queryBuffer = new StringBuilder();
			
			String separator = "";
			// Only positive ids go into the pid part, so [12, 0, 7] sends "12,7". A null entry
			// throws on unboxing and is reported through the outer catch as done with errors.
			for (final int pNum : photos)
			{
				if (pNum > 0)
				{
					queryBuffer.append(separator);
					queryBuffer.append(pNum);
					separator = ",";
				}
			}
			
			//append params
			final HttpEntityEnclosingRequestBase post = this.createRequest(true);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.addPart("command", new StringBody("download", PreloadDefaults.jsonContentType));
			builder.addPart("country", new StringBody(getStringPref("us_country", "--"), PreloadDefaults.jsonContentType));
			builder.addPart("subject", new StringBody("thumbnails", PreloadDefaults.jsonContentType));
			builder.addPart("pid", new StringBody(queryBuffer.toString(), PreloadDefaults.jsonContentType));
			
			HttpEntity mp = builder.build();

			ProgressListener l = new ProgressListener(8);
			ProgressHttpEntity pe = new ProgressHttpEntity(mp, l);
			post.setEntity(pe);
			
			final CloseableHttpClient httpClient = createHttpClient();

			//fire
			CloseableHttpResponse resp = httpClient.execute(post);
			final int code = resp.getStatusLine().getStatusCode();
			final InputStream data = resp.getEntity().getContent();
			// The entity reports -1 when the length is unknown, and this value is passed into the
			// progress text as is.
			final long contentLength = resp.getEntity().getContentLength();
			
			// extract file name
			final String can = resp.getHeaders("Content-Disposition")[0].getValue();
			// If the response lacks Content-Disposition or Content-Type, the [0] index throws. The
			// outer IndexOutOfBoundsException catch then reports errors and returns false.
			final String mimeType = resp.getHeaders("Content-Type")[0].getValue();

			try
			{
				// A response that is not a zip sends 2503 without reading its body.
				if (mimeType != null && mimeType.equalsIgnoreCase("application/zip"))
				{
					File dir = getContext().getCacheDir();
					String fileName = can;
					
					try
					{
						// "attachment; filename=thumbs.zip" splits into "attachment; file" and
						// "thumbs.zip", so index 1 is the name.
						fileName = can.split("name=")[1];	
					}
					catch (Exception e)
					{
						// keep the whole header value as name
					}

					// createTempFile rejects a prefix shorter than three characters. The inner
					// catch reports that as done with errors.
					File tf = File.createTempFile(fileName, null, dir);
					tf.deleteOnExit();
					OutputStream out = new FileOutputStream(tf);
					
					// Only a 200 response is written and extracted. A 401 on a first attempt
					// (isRetry null or false) invalidates the token and calls this method once
					// more with isRetry true. A second 401 therefore stops the retrying.
					if (code == 200)
					{
						// write the download to the temp file
						long bytesDownloaded = 0;
						
						byte[] buffer = new byte[1024];
					    int len;
					    // A progress message goes out for every chunk read, which is at least 1024
					    // messages for 1 MiB.
					    while ((len = data.read(buffer)) != -1)
					    {
					        bytesDownloaded += len;
					        
					        if (TextUtils.isEmpty(country))
					        {
					        	sendProgress(2501, listener, String.format(getContext().getString(R.string.sync_download_thumbnails_from_server_progress), AppUtils.getInstance().formatFileSize(bytesDownloaded, false, contentLength) + " / " + AppUtils.getInstance().formatFileSize(contentLength, true, null)));
					        }
					        else
					        {
					        	sendProgress(2501, listener, String.format(getContext().getString(R.string.sync_download_thumbnails_from_server_progress_parted), country, AppUtils.getInstance().formatFileSize(bytesDownloaded, false, contentLength) + " / " + AppUtils.getInstance().formatFileSize(contentLength, true, null)));
					        }

					        out.write(buffer, 0, len);
					    }
						
						out.flush();
						out.close();
						data.close();
						
						if (TextUtils.isEmpty(country))
				        {
				        	sendProgress(2501, listener, getContext().getString(R.string.sync_download_thumbnails_extracting));
				        }
				        else
				        {
				        	sendProgress(2501, listener, String.format(getContext().getString(R.string.sync_download_thumbnails_extracting_parted), country));
				        }

						// Unzipping runs only after the stream has been flushed and closed, so the
						// archive is complete on disk.
						AppUtils.getInstance().unzip(photoDir, tf);
						
						//cleanup
						tf.delete();
						sendProgress(2502, listener, getContext().getString(R.string.sync_download_thumbnails_from_server_done));
					}
					else if (code == 401 && (isRetry == null || !isRetry))
					{
						// token problem?
		            	this.invalidateAuthToken();
		            	
						//retry!
						downloadThumbnails(true, photos, listener, country);
					}
				}
				else
				{
					sendProgress(2503, listener, getContext().getString(R.string.sync_download_thumbnails_from_server_done_with_errors));
				}
			}
			catch (ConnectException e)
			{
				AppResourceHolder.getInstance().logException(e);
				sendProgress(9002, listener, getContext().getString(R.string.sync_server_could_not_be_reached));
				ret = false;
			}
			catch (SocketException e)
			{
				AppResourceHolder.getInstance().logException(e);
				sendProgress(9002, listener, getContext().getString(R.string.sync_server_could_not_be_reached));
				ret = false;
			}
			catch (NumberFormatException e)
			{
			    AppResourceHolder.getInstance().logException(e);
			    sendProgress(2503, listener, getContext().getString(R.string.sync_download_thumbnails_from_server_done_with_errors));
			    ret = false;
			}
			catch (Exception e)
			{
				AppResourceHolder.getInstance().logException(e);
			    sendProgress(2503, listener, getContext().getString(R.string.sync_download_thumbnails_from_server_done_with_errors));
				ret = false;
			}
			finally
			{
				// The client is closed on every path that reached createHttpClient, including the
				// error paths.
				httpClient.close();
			}
		}
		catch (IndexOutOfBoundsException ioob)
		{
		    AppResourceHolder.getInstance().logException(ioob);
		    sendProgress(2503, listener, getContext().getString(R.string.sync_download_thumbnails_from_server_done_with_errors));
		    ret = false;
		}
		catch (Exception e)
		{
			AppResourceHolder.getInstance().logException(e);
		    sendProgress(2503, listener, getContext().getString(R.string.sync_download_thumbnails_from_server_done_with_errors));
			ret = false;
		}

	    return ret;
	}
	
	/**
	 * Returns the paused flag of the cached plan for us_fts, or else of us_sku when subscribed. A
	 * missing cache entry throws, gets logged, and yields false.
	 */
	public final boolean isFtsEnabled3()
	{
	    try
	    {
            // A us_fts value that is not in the cache falls through to the subscription check.
            if (hasPref("us_fts") && featureCache.containsKey(getStringPref("us_fts", "")))
            {
                return ((PlanSnapshot)featureCache.get(getStringPref("us_fts", ""))).paused;
            }
            else if (this.isSubscribed())
            {
                return ((PlanSnapshot)featureCache.get(getStringPref("us_sku", ""))).paused;
            }
        }
        catch (Exception e)
        {
            AppResourceHolder.getInstance().logException(e);
        }

	    return false;
	}
	
	/**
	 * No input, no marketGroups or no id gives a result with the last argument true. An id whose
	 * group cannot be found returns null.
	 */
	public final FavoriteResult setFavoriteFromJson(JsonObject jsResponse)
	{
	    if (jsResponse != null && marketGroups != null)
	    {
            if (jsResponse.has("id"))
            {
                int id = jsResponse.get("id").getAsInt();
                
                Integer groupIdFromResponse = null;
                if (jsResponse.has("group"))
                {
                    groupIdFromResponse = jsResponse.get("group").getAsInt();
                }

                Integer groupId = null;

                // A group sent in the response is used directly. Otherwise the first group found
                // holding the market is used.
                if (groupIdFromResponse == null)
                {
                    // look up the group that holds the market
                    for (MarketGroup mg : marketGroups.values())
                    {
                        if (mg.getMarkets().containsKey(id))
                        {
                            groupId = mg.getGroupId();
                            break;
                        }
                    }
                }
                else
                {
                    groupId = groupIdFromResponse;
                }

                if (groupId != null)
                {
                    // The response's group may be unknown locally or may not hold the market.
                    // Favorite is set only when "fav" is exactly "1"; a missing "fav" clears it.
                    if (marketGroups.containsKey(groupId) && marketGroups.get(groupId).getMarkets().containsKey(id))
                    {
                        ((Market) marketGroups.get(groupId).getMarkets().get(id)).setFavorite(jsResponse.has("fav") ? (jsResponse.get("fav").getAsString().equals("1")) : false);
                        return new FavoriteResult(this, groupId, Integer.valueOf(id), false);
                    }
                    else
                    {
                        return new FavoriteResult(this, null, null, false);
                    }
                }
                else
                {
                    return null;
                }
            }
            else
            {
                return new FavoriteResult(this, null, null, true);
            }
        }
        else
        {
            return new FavoriteResult(this, null, null, true);
        }
	}
}
