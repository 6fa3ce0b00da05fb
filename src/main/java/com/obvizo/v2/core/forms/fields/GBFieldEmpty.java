/*
 * With only a Context constructor it can't be inflated from XML; everything else keeps the base
 * defaults.
 */
package com.obvizo.v2.core.forms.fields;

import android.content.Context;

/**
 * The field of a type that the app doesn't know: it shows nothing, sends nothing and is always valid.
 */
public class GBFieldEmpty extends GBFieldCommon {
    public GBFieldEmpty(Context context) {
        super(context);
    }
}
