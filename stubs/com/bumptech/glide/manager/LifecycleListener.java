// Stand-in for Glide's LifecycleListener (com.github.bumptech.glide:glide, an AAR).
package com.bumptech.glide.manager;

public interface LifecycleListener {
    void onStart();

    void onStop();

    void onDestroy();
}
