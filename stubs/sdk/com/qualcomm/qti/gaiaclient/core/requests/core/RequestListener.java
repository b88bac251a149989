// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): the answer to one request.
package com.qualcomm.qti.gaiaclient.core.requests.core;

public interface RequestListener<R, P, E> {
    void onProgress(P progress);

    void onComplete(R result);

    void onError(E error);
}
