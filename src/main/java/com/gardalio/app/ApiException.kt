/*
 * Pairs a status with error text, which also becomes the exception message.
 */
package com.gardalio.app

class ApiException(val status: Int, val error: String) : IllegalStateException(error)
