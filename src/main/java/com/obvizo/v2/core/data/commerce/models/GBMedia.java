/*
 * Builds a sized thumbnail URL from the stored image URL.
 */
package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.SettingsConstants;

import java.util.Locale;

/** An image on the shop's server, which renders it in the format and width asked for. */
public class GBMedia {
    public String url;

    public String getMediaUrl(SettingsConstants.ThumbFormat thumbFormat, CommonConstants.ImageSize imageSize) {
        if (url == null) return null;
        // Joins with & when the URL already has a query, so a.jpg?v=2 gets &thumb= and then
        // &size=. Locale.ROOT keeps the lower-casing the same whatever the device language.
        return url + (url.contains("?") ? "&" : "?") + "thumb=" + thumbFormat.name().toLowerCase(Locale.ROOT)
                + "&size=" + imageSize.name().toLowerCase(Locale.ROOT);
    }
}
