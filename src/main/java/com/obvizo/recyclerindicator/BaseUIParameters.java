package com.obvizo.recyclerindicator;

/**
 * Base of the style parameters that an indicator builds once per section and hands to its cells.
 */
public class BaseUIParameters {
}
