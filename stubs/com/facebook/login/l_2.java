// Stands in for a Facebook login SDK internal under the name the first commit gives it: one of the
// SDK's merged small callbacks, chosen by its kind, with one int argument. The first commit only
// creates a default instance of kind 11 in billing/BillingHelper and never calls it.
package com.facebook.login;

public final class l_2 {

    public l_2(int kind, int argument) {
    }
}
