// Stand-in for Play services' Base64Utils (basement AAR not taken); hands on to android.util.Base64.
package com.google.android.gms.common.util;

import android.util.Base64;

public final class Base64Utils {

    private Base64Utils() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
