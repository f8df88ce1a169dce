/*
 * Checks product ids against one fixed id; getProductId returns that fixed id on a match and the
 * input otherwise.
 */
package com.velrivik.base.utils

object ProductIdUtil {
    fun getProductId(id: String): String {
        return if (isHaidunProduct(id)) "9476244f473a485caac55969e759a728" else id
    }

    /**
     * 判断是否为固定的产品id
     *
     * @param productId
     * @return
     */
    fun isHaidunProduct(productId: String): Boolean {
        return productId == "9476244f473a485caac55969e759a728"
    }
}
