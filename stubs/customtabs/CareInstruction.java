// Stands in for the custom-tabs support library's service interface (ICustomTabsService) as the
// first commit names it in this package.
package customtabs;

import android.os.IInterface;

public interface CareInstruction extends IInterface {
}
