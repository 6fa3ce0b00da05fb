/*
 * Names a country and, for a state, its region and the zip prefixes that belong to it.
 */
package com.obvizo.v2.core.data.commerce.models;

import java.util.List;

/** A country, or one of its states, for the address dropdowns. */
public class GBGeoRegion {
    public String countryCode;
    public String countryName;
    public String regionCode;
    public String regionName;
    /** A state's zip codes begin with one of these. */
    public List<String> zipcodePrefixes;
}
