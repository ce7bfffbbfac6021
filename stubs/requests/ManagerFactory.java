// Stands in for Glide's factory of request managers (RequestManagerRetriever.RequestManagerFactory).
package requests;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public interface ManagerFactory {
    RequestManager buildManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context);
}
