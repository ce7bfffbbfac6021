// Stands in for a Play services location internal under the name the first commit gives it: the
// binder through which the location service hands back its result; it completes the given source.
package com.google.android.gms.internal.location;

import android.os.Binder;

import tasks.CompletionSource;

public class c_2 extends Binder {

    public c_2(CompletionSource completion) {
    }
}
