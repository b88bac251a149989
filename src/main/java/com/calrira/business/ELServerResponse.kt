/*
 * A plain exception that carries only a message string.
 */
package com.calrira.business

class ELServerResponse(message: String) : Exception(message)
