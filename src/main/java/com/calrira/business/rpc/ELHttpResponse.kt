/*
 * Holds an HTTP status code and the response body decoded as text.
 */
package com.calrira.business.rpc

data class ELHttpResponse(
    val code: Int,
    val body: String,
)
