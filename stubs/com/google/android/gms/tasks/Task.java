// Stand-in for Play services' Task (com.google.android.gms:play-services-tasks, an AAR): the
// result of an asynchronous call. The stand-in's tasks are complete when they are handed out;
// success listeners run on the given executor.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener);
}
