package com.calrira.business

/**
 * Typed error value carrying an SDK code, the HTTP status and optional request details.
 * It is an [Exception], so it can also be thrown and caught.
 */
data class ELError(
    val code: Int,
    val httpCode: Int,
    override val message: String,
    val requestId: String? = null,
    val errorCode: String? = null,
    val responseBody: String? = null
) : Exception(message) {

    companion object {

        /**
         * Exception is Serializable; a fixed value keeps serialized forms compatible when fields
         * change.
         */
        private const val serialVersionUID = 1L

        const val SUCCESS = 0
        const val EL_ERR_INVALID_PARAM = 1001
        const val EL_ERR_UNAUTHORIZED = 1002
        const val EL_ERR_FORBIDDEN = 1003
        const val EL_ERR_NOT_FOUND = 1004
        const val EL_ERR_VERSION_CONFLICT = 1005
        const val EL_ERR_SERVICE_UNAVAILABLE = 1006
        /**
         * Not an error: a 2xxx value, apart from the 1xxx and 3xxx failure codes.
         */
        const val EL_ACCEPTED = 2001
        const val EL_ERR_NETWORK = 3001
        const val EL_ERR_PARSE = 3002
        const val EL_ERR_NOT_INITIALIZED = 3003
    }
}
