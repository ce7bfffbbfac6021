// Stand-in for Glide's Headers (com.github.bumptech.glide:glide, an AAR): the http headers that
// go with a url.
package com.bumptech.glide.load.model;

import java.util.Collections;
import java.util.Map;

public interface Headers {
    Headers NONE = Collections::emptyMap;

    Map<String, String> getHeaders();
}
