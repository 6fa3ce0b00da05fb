package com.obvizo.v2.core.common.banner_message

/**
 * The error body of a commerce API answer: its code, the language key of its message and, for a
 * missing product, the ids concerned.
 */
class ErrorAPIResponse(val errorCode: Int, val errorLanguageVar: String?, val errorIds: List<String>?)
