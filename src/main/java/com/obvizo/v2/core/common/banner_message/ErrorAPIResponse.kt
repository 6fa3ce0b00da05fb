package com.obvizo.v2.core.common.banner_message

/**
 * An error of the shop's API: the body's "error" object, {"error_code", "error_message", "error_language_var"
 * (the key of its translation), "error_ids" (e.g. the bag products not found)}.
 */
class ErrorAPIResponse(
    val errorCode: Int,
    val errorMessage: String?,
    val errorLanguageVar: String?,
    val errorIds: List<String>?
)
