/*
 * Exception that carries a numeric error code and a message, both fixed at construction.
 */
package com.dravavia.init.util

class ApiException(val errorCode: Int, val errorMessage: String) : Exception()
