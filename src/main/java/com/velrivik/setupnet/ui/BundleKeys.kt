/*
 * Holds route path strings for the setup screens as constants.
 */
package com.velrivik.setupnet.ui

/**
 * Describe：配网页面路由路径 (ARouter).
 */
object BundleKeys {
    const val PATH_NET_DEV_DOMAIN = "/setupnet/devDomain"
    const val PATH_NET_AP_CONNET_FAILD_PSW_ERROR = "/setupnet/apConnectFailedPswError"
}
