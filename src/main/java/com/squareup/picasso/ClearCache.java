/*
 * Empties the in-memory cache of the given Picasso instance.
 */
package com.squareup.picasso;

// Lives in Picasso's package because its memory cache is package-private.
public class ClearCache {
    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
