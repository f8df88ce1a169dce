// Stand-in for the TSmart cloud's device entity (Kotlin, so SN and isOnline read as written).
package com.velrivik.tsmart.cloud.entity

class TBDevice {
    var productId: String? = null
    var deviceId: String? = null
    var deviceUid: String? = null
    var deviceName: String? = null
    var model: String? = null
    var extAddr: String? = null
    var SN: String? = null
    var isOnline: Boolean = false
    var familyId: Long = 0
    var roomId: Long = 0
    var version: String? = null
}
