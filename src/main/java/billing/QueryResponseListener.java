/*
 * Receives a query's result together with its product list.
 */
package billing;

import java.util.List;

public interface QueryResponseListener {
    void onQueryResponse(BillingResult result, List productList);
}
