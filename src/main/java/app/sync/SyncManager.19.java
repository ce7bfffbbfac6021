package app.sync;

import android.accounts.AccountManager;
import android.os.Messenger;

import app.log.AppResourceHolder;
import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Builds one form-encoded sync request per subject code, posts it, and hands a 200 response body
 * to the parser for that subject. The result is left empty when the call is skipped, the subject
 * is unknown, the status is not 200, or anything throws.
 */
public final class SyncManager extends BaseManager {

    // When set, sync requests return without contacting the server
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    // Set after the server rejected a sync request with HTTP 401
    public final AtomicBoolean initialized = new AtomicBoolean(false);

    public AccountManager accountManager;

    /**
     * Generic sync method that routes to the appropriate parser based on the subject type.
     */
    public final SyncResult2 runSync(int subject, Messenger listener, String parameter) {
        // Starts empty and is returned empty on every path that does not reach a parser. Only
        // subjects 6 and 7 replace it with the parser's result, and subject 4 only fills
        // newUserIds.
        SyncResult2 rslt = new SyncResult2();
        // Skip the request while the refreshing flag is set
        try {
            if (refreshing != null && refreshing.get()) return rslt;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return rslt;
        }

        InputStream inStream = null;
        HttpEntityEnclosingRequestBase meth = null;
        HttpResponse returnedResponse = null;
        CloseableHttpClient client = null;
        try{
            meth = createRequest(true);

            List<BasicNameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<BasicNameValuePair>();
            // Subject codes 2 to 11 differ only in the "subject" name and the preference key that
            // holds that subject's server timestamp. Keep each pair matched when adding a code,
            // since a mismatched key sends another subject's ts. Unknown codes fall to default and
            // return before any client is created.
            switch (subject) {
                case 2:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    // Falls back to "--" when no country is stored, so the country field is always
                    // sent.
                    String u_country = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country));
                    nameValuePairs.add(new BasicNameValuePair("language", SyncHelper.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", SyncHelper.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "stores"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncStoresServerTs"))));
                    break;
                case 3:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country1 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country1));
                    nameValuePairs.add(new BasicNameValuePair("language", SyncHelper.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", SyncHelper.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "ratings"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncRatingsServerTs"))));
                    break;
                case 4:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country2 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country2));
                    nameValuePairs.add(new BasicNameValuePair("language", SyncHelper.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", SyncHelper.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "favorites"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncFavoritesServerTs"))));
                    break;
                case 5:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country3 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country3));
                    nameValuePairs.add(new BasicNameValuePair("language", SyncHelper.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", SyncHelper.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "comments"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncCommentsServerTs"))));
                    break;
                case 6:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country4 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country4));
                    nameValuePairs.add(new BasicNameValuePair("language", SyncHelper.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", SyncHelper.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "photos"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncPhotosServerTs"))));
                    break;
                case 7:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country5 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country5));
                    nameValuePairs.add(new BasicNameValuePair("language", SyncHelper.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", SyncHelper.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "users"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncUsersServerTs"))));
                    break;
                case 9:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country6 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country6));
                    nameValuePairs.add(new BasicNameValuePair("language", SyncHelper.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", SyncHelper.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "fabricsMarkets"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncMarketsServerTs"))));
                    break;
                case 8:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country7 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country7));
                    nameValuePairs.add(new BasicNameValuePair("language", SyncHelper.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", SyncHelper.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "appConfiguration"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncAppConfigurationServerTs"))));
                    try{
                        // The ban list and ad count are optional extras. A missing or empty set
                        // and a zero count leave the fields out, and any failure here is logged
                        // while the request still goes out without them.
                        if(getStringSetPref("us_bancnt_lst", null) != null && getStringSetPref("us_bancnt_lst", null).size() > 0)
                            nameValuePairs.add(new BasicNameValuePair("banstat",SyncHelper.getInstance().joinWithComma(getStringSetPref("us_bancnt_lst", null))));
                        if(getIntPref(0, "us_advcnt_lst") != 0)
                            nameValuePairs.add(new BasicNameValuePair("adstat",String.valueOf(getIntPref(0, "us_advcnt_lst"))));
                    }catch (Exception e){
                        AppResourceHolder.getInstance().logException(e);
                    }
                    break;
                case 10:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country10 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country10));
                    nameValuePairs.add(new BasicNameValuePair("language", SyncHelper.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", SyncHelper.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "notes"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncNotesServerTs"))));
                    break;
                case 11:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country11 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country11));
                    nameValuePairs.add(new BasicNameValuePair("language", SyncHelper.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", SyncHelper.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "projects"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncProjectsServerTs"))));
                    break;
                case 1:
                    // A null parameter is sent as "--", so the method field is always present and
                    // always comes first in the form.
                    if(parameter != null){
                        nameValuePairs.add(new BasicNameValuePair("method", parameter));
                    }else{
                        nameValuePairs.add(new BasicNameValuePair("method", "--"));
                    }
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country9 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country9));
                    nameValuePairs.add(new BasicNameValuePair("language", SyncHelper.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", SyncHelper.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "app"));
                    // Unlike the other subjects, the app subject sends the current time in seconds
                    // rather than a stored server timestamp.
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(SyncHelper.getInstance().nowSeconds())));
                    break;
                default:
                    return rslt;
            }

            // Fields are URL-encoded as UTF-8, so non-ASCII country, language or locale values
            // keep their characters.
            meth.setEntity(new UrlEncodedFormEntity(nameValuePairs, Consts.UTF_8));
            client = createHttpClient();
            // Exceptions from execute, including connect and timeout failures, land in the outer
            // catch and are only logged. The 9002 progress message reaches the listener only for
            // network failures raised while the response is being handled.
            returnedResponse = client.execute(meth);
            int responseCode = returnedResponse.getStatusLine().getStatusCode();

            inStream = returnedResponse.getEntity().getContent();

            if(inStream == null){
                // Response body was null — report server unreachable
                sendProgress(9002, listener, getContext().getString(de.quasania.quasania.R.string.sync_server_could_not_be_reached));
            }

            try {
                switch(responseCode){
                    case 200:
                        switch (subject) {
                            case 7:
                                // getContentLength returns a negative value when the response
                                // carries no length, for example a chunked body, and the parsers
                                // receive that value as is.
                                rslt = syncUsersFromStream(inStream, returnedResponse.getEntity().getContentLength(), listener);
                                break;
                            case 2:
                                syncStoresFromStream(inStream, returnedResponse.getEntity().getContentLength(), listener);
                                break;
                            case 3:
                                parseRatings(inStream, returnedResponse.getEntity().getContentLength(), listener);
                                break;
                            case 4:
                                HashMap favResult = syncFavorites(inStream, listener);
                                // The map is raw and keyed by Integer 0; containsKey(0) autoboxes
                                // to Integer, so a Long key would never match. newUserIds stays
                                // unset when the set is missing or empty.
                                if (favResult.containsKey(0) && favResult.get(0) != null && ((HashSet) favResult.get(0)).size() > 0) {
                                    rslt.newUserIds = (HashSet) favResult.get(0);
                                }
                                break;
                            case 6:
                                rslt = syncFromStream(inStream, returnedResponse.getEntity().getContentLength(), listener);
                                break;
                            case 9:
                                updateMarketsFromStream(inStream, returnedResponse.getEntity().getContentLength(), listener);
                                break;
                            case 10:
                                syncNotes(inStream, listener);
                                break;
                            case 11:
                                syncProjects(inStream, listener);
                                break;
                            case 5:
                                syncComments(inStream, returnedResponse.getEntity().getContentLength(), listener);
                                break;
                            case 1:
                                applyServerSettings(inStream, listener);
                                break;
                            case 8:
                                syncAppConfiguration(inStream, listener);
                                break;
                        }
                        // Close the stream and client after parsing
                        inStream.close();
                        client.close();
                        break;

                    case 401:
                        // 401: drop the auth token and flag the rejected request
                        try {
                            // A failing close is logged so that the client is still closed, the
                            // token still invalidated and the flag still set.
                            inStream.close();
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                        client.close();
                        invalidateAuthToken();
                        initialized.set(true);
                        break;

                    default:
                        // Log unexpected HTTP status
                        AppResourceHolder.getInstance().logException(new Exception("Sync HTTP " + responseCode));
                        // Other status: close stream and client
                        try {
                            inStream.close();
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                        client.close();
                }
            } catch (ConnectException e) {
                // Network failures are reported as an unreachable server
                AppResourceHolder.getInstance().logException(e);
                sendProgress(9002, listener, getContext().getString(de.quasania.quasania.R.string.sync_server_could_not_be_reached));
            } catch (SocketTimeoutException e) {
                AppResourceHolder.getInstance().logException(e);
                sendProgress(9002, listener, getContext().getString(de.quasania.quasania.R.string.sync_server_could_not_be_reached));
            } catch (SocketException e) {
                AppResourceHolder.getInstance().logException(e);
                sendProgress(9002, listener, getContext().getString(de.quasania.quasania.R.string.sync_server_could_not_be_reached));
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            } finally {
                // Runs on every path through the inner try, so the client is closed even when a
                // parser throws. On the 200 and 401 paths it has already been closed once by this
                // point.
                client.close();
            }
        }
        catch (Exception e){
            AppResourceHolder.getInstance().logException(e);
        }

        return rslt;
    }

}
