/*
 * Builds QueryParams from a SKU type and SKU list, throwing IllegalArgumentException if either is
 * still null.
 */
package billing;

import java.util.List;

import models.QueryParams;

public final class QueryParamsBuilder {
      public String skuType;
      public List skuList;

    public QueryParams build() {
        if (skuType == null) {
            throw new IllegalArgumentException("SKU type must be set");
        }
        if (skuList == null) {
            throw new IllegalArgumentException("SKU list must be set");
        }

        QueryParams params = new QueryParams(5);

        params.skuType = skuType;
        params.skuList = skuList;
        return params;
    }

    public QueryParamsBuilder(int i) {}
}
