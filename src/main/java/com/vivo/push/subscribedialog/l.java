/*
 * Creator behind k.a: builds a k from a parcel and, when construction throws, reports the
 * exception message to x.a under code 8101.
 */
package com.vivo.push.subscribedialog;

import com.vivo.push.restructure.request.a.a.a_2;
import com.vivo.push.restructure.request.a.a.b_2;
import com.vivo.push.util.x;

final class l implements b_2.a_2 {
    @Override
    public final b_2 a(a_2 parcel) {
        return b(parcel);
    }

    // Returns null when the parcel cannot be parsed
    private static k b(a_2 parcel) {
        try {
            return new k(parcel);
        } catch (Exception e) {
            x.a(8101, e.getMessage());
            return null;
        }
    }
}
