/*
 * Receives the outcome of a subscribe-dialog request, logs it through x.d, and forwards it to the
 * caller's IPushSubscribeDialogCallback as exactly one onDialogResult call.
 */
package com.vivo.push.subscribedialog;

import com.vivo.push.listener.IPushSubscribeDialogCallback;
import com.vivo.push.restructure.request.a.a.b_2;
import com.vivo.push.restructure.request.c;
import com.vivo.push.util.x;

final class j implements c {
    final f b;
    final IPushSubscribeDialogCallback a;

    j(f manager, IPushSubscribeDialogCallback callback) {
        this.b = manager;
        this.a = callback;
    }

    @Override
    public final void a(b_2 result) {
        // The cast throws ClassCastException if the result is any b_2 other than k.
        k subscribeInfo = (k) result;
        if (subscribeInfo == null) {
            // No payload in the acknowledgement
            a.onDialogResult(10000, null, null);
        } else {
            x.d("SubscribeDialogManager", "onReceiveAck:" + subscribeInfo.a() + " displays:" + subscribeInfo.c() + " message: " + subscribeInfo.b());
            a.onDialogResult(subscribeInfo.a(), subscribeInfo.b(), subscribeInfo.c());
        }
    }

    @Override
    public final void a(int errorCode) {
        x.d("SubscribeDialogManager", "onError:".concat(String.valueOf(errorCode)));
        // Errors report only the code; the message and display list are passed as null.
        a.onDialogResult(errorCode, null, null);
    }
}
