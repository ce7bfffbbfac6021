// Stand-in for Glide's Key (com.github.bumptech.glide:glide, an AAR): what tells two cached
// images apart.
package com.bumptech.glide.load;

public interface Key {
}
