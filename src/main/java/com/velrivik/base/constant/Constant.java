package com.velrivik.base.constant;

/**
 * Keys shared between modules.
 */
public final class Constant {
    /** Extra: the title CommonWebPageActivity shows. */
    public static final String KEY_FOR_WEB_PAGE_TITLE = "com.velrivik.base.KEY_FOR_WEB_PAGE_TITLE";
    /** Extra: the URL CommonWebPageActivity loads. */
    public static final String KEY_FOR_WEB_PAGE_URL = "com.velrivik.base.KEY_FOR_WEB_PAGE_URL";

    private Constant() {
    }
}
