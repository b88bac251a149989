// Stand-in for the Airoha SDK (no registry serves it): outcome of a device request.
package com.airoha.sdk.api.utils;

public enum AirohaStatusCode {
    STATUS_SUCCESS,
    STATUS_FAIL,
    STATUS_TIMEOUT
}
