// Stands in for the custom-tabs support library's callback interface (ICustomTabsCallback) as the
// first commit names it in this package.
package customtabs;

import android.os.IInterface;

public interface NotificationChannels extends IInterface {
}
