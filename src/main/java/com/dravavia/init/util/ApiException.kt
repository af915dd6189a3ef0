package com.dravavia.init.util

/**
 * Carries the error code and message; the Exception's own message stays null.
 */
class ApiException(val error_code: Int, val errorMessage: String) : Exception()
