// Stand-in for Glide's Transformation (com.github.bumptech.glide:glide, an AAR): a change made to
// a decoded image, such as a crop.
package com.bumptech.glide.load;

public interface Transformation<T> extends Key {
}
