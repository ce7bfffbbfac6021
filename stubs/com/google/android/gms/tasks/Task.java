// Stand-in for Play services' Task (com.google.android.gms:play-services-tasks, an AAR): the
// result of an asynchronous call. The stand-in's tasks are complete when they are handed out;
// success listeners run on the main thread (or the given executor) after the call returns.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener);

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        Handler main = new Handler(Looper.getMainLooper());
        return addOnSuccessListener(main::post, listener);
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
    }
}
