/*
 * Holds the saved cards and the default card's id, and finds that card by matching ids.
 */
package com.obvizo.v2.core.users.data;

import java.util.List;

/** The customer's saved cards and the id of the default one (JSON: sources, default_source). */
public class GBCustomerStripeData {
    private List<GBCustomerSource> sources;
    private String defaultSource;

    public List<GBCustomerSource> getSources() {
        return sources;
    }

    public void setSources(List<GBCustomerSource> sources) {
        this.sources = sources;
    }

    public void setDefaultSource(String sourceId) {
        defaultSource = sourceId;
    }

    /** The saved card whose id is the default source's, or null. */
    public GBCustomerSource getDefaultCustomerSource() {
        if (sources == null || defaultSource == null) return null;
        for (GBCustomerSource source : sources) {
            // equals is called on the default id, so a source with a null id is simply skipped;
            // the first match wins.
            if (defaultSource.equals(source.id)) return source;
        }
        return null;
    }
}
