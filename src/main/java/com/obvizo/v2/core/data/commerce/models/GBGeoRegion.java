package com.obvizo.v2.core.data.commerce.models;

/** A country, or one of its states, for the address dropdowns. */
public class GBGeoRegion {
    public String countryCode;
    public String countryName;
    public String regionCode;
    public String regionName;
}
