// Stands in for the Play Billing library's SkuDetailsParams, which the first commit names
// models.QueryParams: the product type and the product ids of a details query.
package models;

import java.util.List;

public final class QueryParams {

    public String skuType;
    public List skuList;

    public QueryParams(int unused) {
    }
}
