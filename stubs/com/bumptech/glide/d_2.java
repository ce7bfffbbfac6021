// Stands in for a Play billing internal under the name the first commit gives it (it sits in
// Glide's package only by name): builds the log event that the billing client records for a
// failed billing call, from the failure reason, the billing operation and the result.
package com.bumptech.glide;

import billing.BillingResult;

public final class d_2 {

    private d_2() {
    }

    public static String W(int reason, int operation, BillingResult result) {
        return "reason=" + reason + " operation=" + operation + " responseCode=" + result.responseCode
                + " debugMessage=" + result.debugMessage;
    }
}
