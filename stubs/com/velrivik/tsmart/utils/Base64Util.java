// Stand-in for the TSmart SDK's Base64 helper.
package com.velrivik.tsmart.utils;

import android.util.Base64;

import java.util.regex.Pattern;

public final class Base64Util {
    private static final Pattern BASE64 =
            Pattern.compile("^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$");

    private Base64Util() {
    }

    public static boolean isBase64(String s) {
        return s != null && !s.isEmpty() && BASE64.matcher(s).matches();
    }

    public static byte[] decode(String s) { return Base64.decode(s, Base64.DEFAULT); }
}
