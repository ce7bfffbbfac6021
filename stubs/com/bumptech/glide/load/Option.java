// Stand-in for Glide's Option (com.github.bumptech.glide:glide, an AAR): a named setting of a
// request with its default value.
package com.bumptech.glide.load;

public final class Option<T> {

    private final String key;

    private Option(String key) {
        this.key = key;
    }

    public static <T> Option<T> memory(String key, T defaultValue) {
        return new Option<>(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Option && key.equals(((Option<?>) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
