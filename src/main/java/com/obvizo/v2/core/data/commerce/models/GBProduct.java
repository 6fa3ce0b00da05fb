/*
 * Holds a product's text, collection ids and images, with helpers that pick the first image and a
 * collection id by index.
 */
package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.SettingsConstants;

import java.util.List;

/** A product, as its variants carry it. */
public class GBProduct {
    public String id;
    public String title;
    public String summary;
    public List<String> collections;
    public List<GBMedia> medias;
    /** Only when the product is asked for itself. */
    public List<GBVariant> variants;

    /** The first image's URL, or null. */
    public String getMainThumbnail(SettingsConstants.ThumbFormat thumbFormat, CommonConstants.ImageSize imageSize) {
        // Null when there are no medias or when the first one's URL is null.
        return medias != null && !medias.isEmpty() ? medias.get(0).getMediaUrl(thumbFormat, imageSize) : null;
    }

    public Object getCollectionIdFromIndex(int index) {
        // Null when collections is null or the index is past the end.
        return collections != null && index < collections.size() ? collections.get(index) : null;
    }
}
