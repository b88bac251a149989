/*
 * Response holding a result code, a message and an optional list of ChannelDisplay entries. It is
 * read from and written to a parcel in one fixed order: code, message, count, then each display.
 * The constructor and writeToJsonParcel must keep that order in step, or reads will pick up the
 * wrong fields.
 */
package com.vivo.push.subscribedialog;

import com.vivo.push.restructure.request.a.a.a_2;
import com.vivo.push.restructure.request.a.a.b_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public final class k implements b_2 {
    public static final b_2.a_2<k> a = new l();
    private int b;
    private String c;
    private List<ChannelDisplay> d;

    public k() {
    }

    // Reads code, message, display count and the displays in parcel order
    public k(a_2 parcel) throws JSONException {
        this.b = parcel.a();
        this.c = parcel.c();
        int count = parcel.a();
        // A count of zero or less leaves d null, so c() returns null rather than an empty list.
        if (count > 0) {
            ArrayList arrayList = new ArrayList(count);
            this.d = arrayList;
            for (int i = 0; i < count; i++) {
                arrayList.add(ChannelDisplay.CREATER.a(parcel));
            }
        }
    }

    @Override
    public final void writeToJsonParcel(a_2 parcel) {
        parcel.a(this.b);
        // A null message is written as an empty string and a null list as count 0. With two
        // displays, the parcel gets code, message, 2, then both displays in list order.
        parcel.a(this.c == null ? "" : this.c);
        List<ChannelDisplay> list = this.d;
        int size = list != null ? list.size() : 0;
        parcel.a(size);
        if (size > 0) {
            Iterator<ChannelDisplay> it = this.d.iterator();
            while (it.hasNext()) {
                it.next().writeToJsonParcel(parcel);
            }
        }
    }

    public final int a() {
        return this.b;
    }

    public final String b() {
        return this.c;
    }

    public final List<ChannelDisplay> c() {
        return this.d;
    }
}
