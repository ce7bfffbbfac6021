// Stand-in for Glide's Lifecycle (com.github.bumptech.glide:glide, an AAR): tells the listeners
// of a request manager when its host starts, stops and is destroyed.
package com.bumptech.glide.manager;

public interface Lifecycle {
}
