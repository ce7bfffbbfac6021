// Stand-in for Glide's GlideUrl (com.github.bumptech.glide:glide, an AAR): a url with the
// headers to fetch it with.
package com.bumptech.glide.load.model;

import java.util.Map;

public class GlideUrl {

    private final String url;
    private final Headers headers;

    public GlideUrl(String url) {
        this(url, Headers.NONE);
    }

    public GlideUrl(String url, Headers headers) {
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        this.url = url;
        this.headers = headers;
    }

    /**
     * Returns the url as given; Glide returns it with unsafe characters escaped.
     */
    public String toStringUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers.getHeaders();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideUrl && url.equals(((GlideUrl) o).url) && getHeaders().equals(((GlideUrl) o).getHeaders());
    }

    @Override
    public int hashCode() {
        return url.hashCode() * 31 + getHeaders().hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
