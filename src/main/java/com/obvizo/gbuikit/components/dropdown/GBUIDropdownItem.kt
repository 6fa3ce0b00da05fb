package com.obvizo.gbuikit.components.dropdown

/**
 * One entry of a dropdown: the value it shows.
 */
class GBUIDropdownItem(val value: String)
