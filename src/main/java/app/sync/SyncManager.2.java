package app.sync;

import android.accounts.AccountManager;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.SparseArray;
import app.core.PreloadDefaults;
import app.json.JsonTextReader;
import app.log.AppResourceHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;
import de.quasania.quasania.R;
import de.quasania.quasania.commercial.PublicSewingDiaryItemAd;
import de.quasania.quasania.projects.PatternInfo;
import de.quasania.quasania.projects.PublicSewingDiaryItem;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class SyncManager extends ContentManager
{
    public ConcurrentHashMap cache;
    public ConcurrentHashMap cache2 = new ConcurrentHashMap<>();
    public SparseArray adStates = new SparseArray<>();
    public HashSet pendingIds;
    public int retryCount;
    public boolean dirty2 = false;
    public AccountManager accountManager;

    public final PhotoChangeSet parseItems(JsonObject json, String key, Integer offset, Integer limit)
    {
        // A LinkedHashMap keeps items in the order the server sent them.
        LinkedHashMap diaryItems = new LinkedHashMap<>();

        // A null offset counts as 0 in the limit check below.
        if(offset == null)
            offset = 0;

        try
        {
            JsonElement diaryElement = json.j("diaryitem");
            if(diaryElement instanceof JsonObject)
            {
                JsonObject itemJson = ((JsonObject) diaryElement).k("@attributes");

                if(itemJson.m("ad") && "1".equals(itemJson.j("ad").g()))
                {
                    PublicSewingDiaryItemAd ad = parseAd(itemJson);
                    // ads are stored under their negated id
                    if(ad != null)
                        diaryItems.put(ad.getAdId() * -1, ad);
                }
                else if(itemJson.m("user"))
                {
                    ArrayList<PatternInfo> pi = new ArrayList<>();
                    String pinf = AppUtils.getInstance().unescapeXml(itemJson.j("patinf").g());
                    // entries are separated by "~@", their two parts by "~§"
                    if (pinf.contains("~@"))
                    {
                        for (String patinf : (pinf).split("~@"))
                        {
                            if (patinf.contains("~§"))
                            {
                                String[] tmpPi = patinf.split(Pattern.quote("~§"));

                                // split drops trailing empty strings, so "A~§" gives one part and
                                // "A~§1~§2" gives three. Both are skipped. For "A~§1~@B~§2" two
                                // PatternInfo entries result.
                                if (tmpPi.length == 2)
                                    pi.add(new PatternInfo(tmpPi[0], tmpPi[1]));
                            }
                        }
                    }
                    else if (pinf.contains("~§"))
                    {
                        String[] tmpPi = pinf.split(Pattern.quote("~§"));

                        if (tmpPi.length == 2)
                            pi.add(new PatternInfo(tmpPi[0], tmpPi[1]));
                    }
    
                    // Items whose author getUser does not know are dropped without a log entry.
                    if (getUser(itemJson.j("user").e()) != null)
                    {
                        // likers and fav are read only when the item's user equals getUserKey().
                        // For other users they stay null and 0, while lik, cmt, slik and sfav are
                        // read for every item.
                        diaryItems.put(itemJson.j("id").e(), new PublicSewingDiaryItem(
                                itemJson.j("id").e(),
                                itemJson.j("user").e(),
                                AppUtils.getInstance().parseIntList(AppUtils.getInstance().unescapeXml(
                                        itemJson.j("photos").g())),
                                AppUtils.getInstance().unescapeXml(itemJson.j("title").g()),
                                itemJson.m("sumtrlg") && !TextUtils.isEmpty(itemJson.j("sumtrlg").g()) ? AppUtils.getInstance().unescapeXml(
                                        itemJson.j("sumtrlg").g()) : null,
                                itemJson.m("tittren") && !TextUtils.isEmpty(itemJson.j("tittren").g()) ? AppUtils.getInstance().unescapeXml(
                                        itemJson.j("tittren").g()) : null,
                                itemJson.m("tittrde") && !TextUtils.isEmpty(itemJson.j("tittrde").g()) ? AppUtils.getInstance().unescapeXml(
                                        itemJson.j("tittrde").g()) : null,
                                itemJson.j("type").e(),
                                pi,
                                itemJson.j("pubts").f(),
                                null,
                                itemJson.m("cmt") ? itemJson.j("cmt").e() : 0,
                                itemJson.j("user").e() == getUserKey() && itemJson.m("likers") ? AppUtils.getInstance().parseIntList(AppUtils.getInstance().unescapeXml(itemJson.j("likers").g())) : null,
                                itemJson.m("lik") ? itemJson.j("lik").e() : 0,
                                itemJson.j("user").e() == getUserKey() && itemJson.m("fav") ? itemJson.j("fav").e() : 0,
                                itemJson.m("identifier") ? AppUtils.getInstance().unescapeXml(
                                        itemJson.j("identifier").g()) : null,
                                itemJson.m("slik") && "1".equals(itemJson.j("slik").g()),
                                itemJson.m("sfav") && "1".equals(itemJson.j("sfav").g())));
                    }
                }
            }
            else
            {
                // Anything that is neither an object nor an array fails this cast, and the outer
                // catch returns the failure result.
                for(JsonElement item : (JsonArray) diaryElement)
                {
                    // A bad entry in an array is logged and skipped so the rest still load. In the
                    // single-object branch the same failure falls to the outer catch and nothing
                    // is returned.
                    try
                    {
                        JsonObject itemJson = ((JsonObject) item).k("@attributes");

                        if(itemJson.m("ad") && "1".equals(itemJson.j("ad").g()))
                        {
                            PublicSewingDiaryItemAd ad = parseAd(itemJson);
                            if (ad != null)
                                diaryItems.put(ad.getAdId() * -1, ad);
                        }
                        else if(itemJson.m("user"))
                        {
                            ArrayList<PatternInfo> pi = new ArrayList<>();
                            String pinf = AppUtils.getInstance().unescapeXml(itemJson.j("patinf").g());
                            if (pinf.contains("~@"))
                            {
                                for (String patinf : (pinf).split("~@"))
                                {
                                    if (patinf.contains("~§"))
                                    {
                                        String[] tmpPi = patinf.split(Pattern.quote("~§"));

                                        if (tmpPi.length == 2)
                                            pi.add(new PatternInfo(tmpPi[0], tmpPi[1]));
                                    }
                                }
                            }
                            else if (pinf.contains("~§"))
                            {
                                String[] tmpPi = pinf.split(Pattern.quote("~§"));

                                if (tmpPi.length == 2)
                                    pi.add(new PatternInfo(tmpPi[0], tmpPi[1]));
                            }

                            if(getUser(itemJson.j("user").e()) != null)
                            {
                                diaryItems.put(itemJson.j("id").e(), new PublicSewingDiaryItem(
                                        itemJson.j("id").e(),
                                        itemJson.j("user").e(),
                                        AppUtils.getInstance().parseIntList(AppUtils.getInstance().unescapeXml(
                                                itemJson.j("photos").g())),
                                        AppUtils.getInstance().unescapeXml(itemJson.j("title").g()),
                                        itemJson.m("sumtrlg") && !TextUtils.isEmpty(itemJson.j("sumtrlg").g()) ? AppUtils.getInstance().unescapeXml(
                                                itemJson.j("sumtrlg").g()) : null,
                                        itemJson.m("tittren") && !TextUtils.isEmpty(itemJson.j("tittren").g()) ? AppUtils.getInstance().unescapeXml(
                                                itemJson.j("tittren").g()) : null,
                                        itemJson.m("tittrde") && !TextUtils.isEmpty(itemJson.j("tittrde").g()) ? AppUtils.getInstance().unescapeXml(
                                                itemJson.j("tittrde").g()) : null,
                                        itemJson.j("type").e(),
                                        pi,
                                        itemJson.j("pubts").f(),
                                        null,
                                        itemJson.m("cmt") ? itemJson.j("cmt").e() : 0,
                                        itemJson.j("user").e() == getUserKey() && itemJson.m("likers") ? AppUtils.getInstance().parseIntList(AppUtils.getInstance().unescapeXml(itemJson.j("likers").g())) : null,
                                        itemJson.m("lik") ? itemJson.j("lik").e() : 0,
                                        itemJson.j("user").e() == getUserKey() && itemJson.m("fav") ? itemJson.j("fav").e() : 0,
                                        itemJson.m("identifier") ? AppUtils.getInstance().unescapeXml(
                                                itemJson.j("identifier").g()) : null,
                                        itemJson.m("slik") && "1".equals(itemJson.j("slik").g()),
                                        itemJson.m("sfav") && "1".equals(itemJson.j("sfav").g())));
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        AppResourceHolder.getInstance().logException(e);
                    }
                }
            }

            // Items skipped for an unknown user or a failed parse do not count, so the limit can
            // read as not reached though the server sent a full page. With offset 40, 12 parsed
            // items and limit 50, 40 + 12 = 52 >= 50 sets it. A null or non-positive limit never
            // sets it.
            boolean limitReached = (limit != null && limit > 0 && (diaryItems.size() + offset) >= limit);
            PhotoChangeSet result = new PhotoChangeSet(true, limitReached, diaryItems);

            // Only successful parses are cached, stamped in seconds. A failed call leaves any
            // earlier entry for the key as it was.
            if (key != null)
                cache2.put(key, new TimestampedData(AppUtils.getInstance().nowSeconds(), result));

            return result;
        }
        catch(Exception e)
        {
            AppResourceHolder.getInstance().logException(e);
        }

        // The failure result carries no items and reports the limit as reached.
        return new PhotoChangeSet(false, true, null);
    }

    public final void loadFromFile(Messenger responseTarget)
    {
        if(getContext().getFileStreamPath(PreloadDefaults.keyPrefixY).exists())
        {
            FileInputStream fi;
            try
            {
                sendProgress(2901, responseTarget, getContext().getString(R.string.sync_notifications_loading_from_file));

                fi = getContext().openFileInput(PreloadDefaults.keyPrefixY);
                cache = (ConcurrentHashMap)AppUtils.getInstance().readEncryptedObject(fi);
                // On an exception before this close the stream is not closed here. The catch only
                // logs it and sends progress 2903.
                fi.close();

                sendProgress(2902, responseTarget, getContext().getString(R.string.sync_notifications_loading_from_file_done));
            }
            catch(Exception e)
            {
                AppResourceHolder.getInstance().logException(e);

                sendProgress(2903, responseTarget, getContext().getString(R.string.sync_notifications_loading_from_file_done_with_errors));
            }
        }

        // A missing file, a failed read or a null read result all leave a usable map. After a
        // failed read, a cache that was already set is kept as it was.
        if(cache == null)
            cache = new ConcurrentHashMap<>();
    }

    public final void syncProjects(InputStream pDataContent, Messenger responseTarget)
    {
        androidx.activity.e_2.v(this, R.string.sync_projects_updating_from_server, 3104, responseTarget);
        // Starts from the stored value, so if ts cannot be read the same value is written back on
        // success.
        Long newServerTs = getLongPref(0L, "syncProjectsServerTs");
        int newCount = 0;

        boolean hasErrors = false;
        try
        {
            BufferedReader r = new BufferedReader(new InputStreamReader(pDataContent));
            JsonElement root;
            try
            {
                JsonTextReader jsonReader = new JsonTextReader(r);
                root = com.facebook.login.l_2.j(jsonReader);
                // the stream has to hold exactly one JSON document
                if(!(root instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT)
                    throw new JsonSyntaxException("Did not consume the entire document.");
            }
            catch(MalformedJsonException e)
            {
                // Read errors are rethrown as Gson exceptions, and the outer catch turns them into
                // hasErrors.
                throw new JsonSyntaxException(e);
            }
            catch(IOException e)
            {
                throw new JsonIOException(e);
            }
            catch(NumberFormatException e)
            {
                throw new JsonSyntaxException(e);
            }
            // A JsonNull root or a non-object root fails this cast and counts as an error.
            JsonObject json = (JsonObject) root;

            JsonObject meta = json.k("@attributes");
            try
            {
                newServerTs = meta.l("ts").f();
                newCount = meta.j("count").e();
            }
            catch (Exception e)
            {
                AppResourceHolder.getInstance().logException(e);
                newCount = 0;
            }

            // With no project element nothing is parsed, and the sync still counts as successful.
            if(json.m("project"))
            {
                JsonElement projects = json.j("project");
                if(projects instanceof JsonObject)
                {
                    if(!parseProject(((JsonObject) projects).k("@attributes")))
                        hasErrors = true;
                }
                else if(projects instanceof JsonArray)
                {
                    for(JsonElement project : (JsonArray) projects)
                    {
                        // Every project is attempted even after one fails, and a single failure
                        // marks the whole sync as failed.
                        if(!parseProject(((JsonObject) project).k("@attributes")))
                            hasErrors = true;
                    }
                }
            }
        }
        catch(Exception e)
        {
            AppResourceHolder.getInstance().logException(e);
            hasErrors = true;
        }

        // Neither timestamp is advanced unless every project parsed, so after a failure the stored
        // server timestamp keeps its old value.
        if(!hasErrors)
        {
            // dirty2 is set only when a positive server timestamp arrives with a positive count. A
            // count of 0 still advances the timestamp.
            if(newServerTs != null && newServerTs > 0)
            {
                putPrefForUser(newServerTs, "syncProjectsServerTs");
                if(newCount > 0)
                    dirty2 = true;
            }

            putPrefForUser(AppUtils.getInstance().nowSeconds(), "syncProjectsLocalTs");
            sendProgress(3105, responseTarget, getContext().getString(R.string.sync_projects_updating_from_server_done));
        }
        else
        {
            androidx.activity.e_2.v(this, R.string.sync_projects_updating_from_server_done_with_errors, 3106, responseTarget);
        }
    }
}
