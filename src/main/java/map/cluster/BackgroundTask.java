/*
 * Runs one of three kinds of work on an AsyncTask worker thread, and kind decides which. Kind 0
 * asks the StoreMapController's Clusterer for clusters and passes them to the map's ClusterHandler
 * on the main thread. Kind 1 downloads missing banner images for the SyncManager's configuration.
 * Every other kind clears Glide's disk cache for an OnlineSettingsFragment. doInBackground handles
 * kind 0 itself and sends the rest to runTask, and onPostExecute only acts on kind 0. The source
 * must match the kind, because every branch casts it to the class that kind expects.
 */
package map.cluster;

import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import util.CharArrayConstants;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import de.quasania.quasania.commercial.Ad;

import app.sync.BaseManager;
import app.sync.AppUtils;
import app.sync.SyncManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import app.account.OnlineSettingsFragment;

import app.storefinder.ui.StoreMapController;

import algorithms.Clusterer;

import rendering.ClusterSet;
import rendering.ClusterHandler;
import rendering.ClusterView;

import app.log.AppResourceHolder;

public final class BackgroundTask extends AsyncTask {
    /**
     * 0 runs clustering, 1 downloads banners, and any other value clears the Glide disk cache, in
     * doInBackground, onPostExecute and runTask alike.
     */
    public int kind;
    /**
     * Cast to StoreMapController for kind 0, SyncManager for kind 1 and OnlineSettingsFragment
     * otherwise; an object of another type raises ClassCastException.
     */
    public final Object source;
    
    /**
     * Constructor
     * @param kind which kind of background task
     * @param o task originator
     */
    public BackgroundTask(int kind, Object o) {
        super();
        this.kind = kind;
        this.source = o;
    }

    /**
     * Constructor for a clustering task
     * @param controller task originator
     */
    public BackgroundTask(StoreMapController controller) {
        // Kind 0 is the clustering branch, so the controller becomes the source that
        // doInBackground and onPostExecute cast back.
        this(0, controller);
    }
    
    @Override
    public final Object doInBackground(Object[] params) {
        switch (this.kind) {
            // Kind 1 and every other non-zero kind share this path; runTask does its own switch,
            // and the task's result is null.
            case 1:
            default: {
                runTask();
                return null;
            }
            case 0: {
                StoreMapController sm = (StoreMapController) this.source;
                // execute must be called with Float arguments for this cast to hold; only the
                // first one reaches getClusters, and an empty array throws inside the try, after
                // the lock is taken.
                Float[] zs = (Float[]) params; 
    
                final Clusterer cluster = sm.algorithm;
                // The Clusterer stays locked for the whole query and is unlocked in finally, so an
                // exception from getClusters still releases it.
                cluster.lock();
                try {
                    return cluster.getClusters(zs[0]);
                } finally {
                    cluster.unlock();
                }
            }
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        // Runs on the main thread after doInBackground and receives its return value.
        switch (this.kind) {
            case 0: {
                @SuppressWarnings("rawtypes")
                Set clusters = (Set) result;
                // Requires the controller's strategy to be a ClusterView; its updateHandler
                // receives the new clusters.
                ClusterHandler ch = ((ClusterView)((StoreMapController)this.source).strategy).updateHandler; 
                // The pending set is written under the handler's monitor, so code that reads
                // pendingSet while synchronized on the same handler sees a complete object;
                // message 0 then tells the handler to pick it up.
                synchronized(ch) {
                    ch.pendingSet = new ClusterSet(ch.owner, clusters);
                }
                ch.sendEmptyMessage(0);
                break;
            }
            default: {
                // Other kinds return null from doInBackground and need no main-thread step.
                super.onPostExecute(result);
                break;
            }
        }
    }
    
    /**
     * Non-derived
     */
    
    public final void runTask() {
        // Called from doInBackground for every non-zero kind, so both branches normally run off
        // the main thread.
        switch (this.kind) {
            case 1: {
                // This cast sits outside the try, so a wrong source type propagates instead of
                // being logged.
                final SyncManager sm = (SyncManager)this.source;
                
                try
                {
                    // Each banner is handled on its own: the inner catch logs a failure and the
                    // loop moves on, while this outer catch covers errors from reading the
                    // configuration or from the checks themselves.
                    for(Ad ad : sm.appConfiguration.getBanners().values())
                    {
                        // A banner is skipped when it has no target file, has an empty image name,
                        // or its file already exists, so a file already on disk is not downloaded
                        // again.
                        if(ad.getImgFile() != null)
                        {
                            if(!TextUtils.isEmpty(ad.getImgName()))
                            {                                                           
                                //Does not exist yet - get image
                                if(!ad.getImgFile().exists())
                                {
                                    try {
                        
                                        //also query image based on screen resolution + density for adv.
                                        String denStr = "";
                                        String resStr = "";
                                        // With the nested tries, a failure in the resolution step
                                        // keeps the density, while a density failure leaves both
                                        // strings empty; in either case the request is still sent.
                                        try
                                        {
                                            denStr = "&den="+sm.getContext().getResources().getDisplayMetrics().density;
                                            try
                                            {
                                                // Integer pixels divided by the float density give
                                                // float sizes: width 1080, height 1920 and density
                                                // 3.0 produce "&res=360.0x640.0" next to "&den=3.0".
                                                resStr = "&res="+sm.getContext().getResources().getDisplayMetrics().widthPixels/sm.getContext().getResources().getDisplayMetrics().density+"x"+sm.getContext().getResources().getDisplayMetrics().heightPixels/sm.getContext().getResources().getDisplayMetrics().density;
                                            }
                                            catch(Exception e)
                                            {
                                                // resolution stays empty
                                            }
                                        }
                                        catch(Exception e)
                                        {
                                            // density stays empty
                                        } 
                                        
                                        // Builds the request from the banner's image name and id
                                        // plus the optional density and resolution parameters.
                                        HttpGet httpGet = new HttpGet("https://srv.banner-service.example/android?command=getBanner"
                                                + "&file=" + ad.getImgName() + "&id=" + ad.getId() + denStr + resStr);
                                        
                                        httpGet.setHeader("User-Agent", AppUtils.getInstance().getUserAgent());
                                        // Each request carries the app's user agent and the sync
                                        // manager's bearer token.
                                        httpGet.setHeader("Authorization", "Bearer " + sm.getAuthToken());
                                        
                                        // A new client is made for each banner and closed in the
                                        // finally below, whether or not the request succeeds.
                                        CloseableHttpClient httpClient = BaseManager.createHttpClient();
                                        try
                                        {
                                        CloseableHttpResponse httpResponse = httpClient.execute(httpGet);
                                        
                                        int statusCode = httpResponse.getStatusLine().getStatusCode();
                                        InputStream inputStream = httpResponse.getEntity().getContent();
                                        
                                        //Determine content type
                                        String contentType =  httpResponse.getHeaders("Content-Type")[0].getValue();
                                            // Only jpeg, gif and png responses are written; the
                                            // first Content-Type header is used, and if there is
                                            // none the array access throws and the catch below
                                            // logs it.
                                            if(
                                                 contentType != null && (
                                                     contentType.equalsIgnoreCase("image/jpeg") ||
                                                     contentType.equalsIgnoreCase("image/gif")
                                                 ) || contentType.equalsIgnoreCase("image/png")
                                            ) {
                                            
                                                final File fp = ad.getImgFile();
                                                try {
                                                
                                                // write content to file
                                                if (statusCode == 200) {
                                                    // Only a 200 response is saved; other statuses leave
                                                    // the file absent, so the next run tries again.
                                                    OutputStream outStream = new FileOutputStream(fp);
                                                    // saved becomes true only after the whole body is
                                                    // copied and flushed; if copying throws, the finally
                                                    // deletes the partial file, which would otherwise
                                                    // pass the exists check above and never be replaced.
                                                    boolean saved = false;
                                                    try {
                                                    // Copies the body in 1024-byte chunks until read
                                                    // returns -1 at the end of the stream.
                                                    byte[] buffer = new byte[1024];
                                                    int len;
                                                    while ((len = inputStream.read(buffer)) != -1) {
                                                        outStream.write(buffer, 0, len);
                                                    }
                                                    outStream.flush();
                                                    saved = true;
                                                    } finally {
                                                        outStream.close();
                                                        if (!saved) {
                                                            fp.delete();
                                                        }
                                                    }
                                                }
                                                } finally {
                                                    inputStream.close();
                                                }       
                                            }                                           
                                        }
                                        catch(Exception e)
                                        {
                                            // Logs a request or write failure for this banner, and
                                            // the loop continues with the next one.
                                            AppResourceHolder.getInstance().logException(e);
                                        }
                                        finally
                                        {
                                            httpClient.close();
                                        }                                                                                           
                                    }
                                    catch(Exception e)
                                    {
                                        AppResourceHolder.getInstance().logException(e);
                                    }                                                                                                                                                                                                                          
                                }
                            }                            
                        }
                    }
                }
                catch(Exception e)
                {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            }
            default: {
                try
                {
                    // Glide is obtained through the application context of the fragment's context.
                    com.bumptech.glide.Glide glide = com.bumptech.glide.Glide.get(((OnlineSettingsFragment)this.source).getContext().getApplicationContext());
                    // touches the utility class so that it is initialised
                    char[] chars = CharArrayConstants.CHARS;
                    
                    // Clearing Glide's disk cache must not happen on the main thread; runTask
                    // normally runs from doInBackground, so this throw is reached only when
                    // runTask is called directly on the main thread, and the catch below logs it.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        throw new IllegalArgumentException("You must call this method on a background thread");
                    }

                    glide.clearDiskCache();
                }
                catch(Exception e)
                {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            }
        }
    }
}
