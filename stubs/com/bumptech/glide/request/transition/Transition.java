// Stand-in for Glide's Transition (com.github.bumptech.glide:glide, an AAR): the animation from
// the placeholder to the image. The stand-in shows images without one.
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
