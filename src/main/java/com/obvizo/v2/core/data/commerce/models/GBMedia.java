package com.obvizo.v2.core.data.commerce.models;

/** An image on the shop's server. */
public class GBMedia {
    public String url;
}
