/*
 * Receives the product details list from a query.
 */
package billing;

import java.util.List;

public interface ProductListListener {
    void onProductDetailsResponse(List details);
}
