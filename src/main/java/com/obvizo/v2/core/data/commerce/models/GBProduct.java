package com.obvizo.v2.core.data.commerce.models;

import java.util.List;

/** A product, as its variants carry it. */
public class GBProduct {
    public String id;
    public String title;
    public String summary;
    public List<String> collections;
    public List<GBMedia> medias;

    public Object getCollectionIdFromIndex(int index) {
        return collections != null && index < collections.size() ? collections.get(index) : null;
    }
}
