// Stand-in for the TSmart SDK's app language helper.
package com.velrivik.tsmart.utils;

import java.util.Locale;

public final class AppLanguageUtils {
    private AppLanguageUtils() {
    }

    public static String getAppLanguage() { return Locale.getDefault().getLanguage(); }
}
