package com.mobile.eris.custom;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * An image address for Glide whose cache key may differ from the address: a story image is
 * fetched under a signed preview address and cached under its own key.
 */
public class ImageModel extends GlideUrl {

    private final String cacheKey;

    public ImageModel(String url, String cacheKey) {
        super(url);
        this.cacheKey = cacheKey;
    }

    @Override
    public String getCacheKey() {
        return cacheKey != null ? cacheKey : super.getCacheKey();
    }
}
