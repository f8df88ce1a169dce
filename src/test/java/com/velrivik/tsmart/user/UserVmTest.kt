/*
 * Tests two view models directly, without screens: BindThirdAccountVM against TSmartCloud, and
 * FamilyLocationActivityVM's address look-up and upload. Geocoder is replaced by the FixedGeocoder
 * shadow, whose getFromLocation returns whatever list the companion's ADDRESSES holds at the time
 * of the call. Each test therefore sets ADDRESSES before the call it wants answered. After each
 * view-model call the main looper is drained, and the result is read from that call's LiveData.
 * The tests expect null there after a wrong code, a missing location or an empty address list.
 */
package com.velrivik.tsmart.user

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.location.LocationManager.NETWORK_PROVIDER
import android.os.Looper
import com.velrivik.lib.authorize.entity.QQUserInfo
import com.velrivik.lib.authorize.interfaces.IUserInfo
import com.velrivik.tsmart.cloud.TSmartCloud
import com.velrivik.tsmart.cloud.entity.DeviceLocationEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.vm.BindThirdAccountVM
import com.velrivik.tsmart.user.vm.family.FamilyLocationActivityVM
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/** Third-party binding and device location, through their view models. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UserVmTest.FixedGeocoder::class])
class UserVmTest {
    /** The platform geocoder answering ADDRESSES (AMapManager makes a new Geocoder per look-up). */
    @Implements(Geocoder::class)
    class FixedGeocoder {
        /**
         * Ignores the coordinates and max, so every look-up gets the same list; an empty list is
         * the case where nothing is found.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> = ADDRESSES
    }

    companion object {
        /**
         * Lives in the companion object, so its value carries from one test to the next unless a
         * test sets it first, as each test here does before relying on it.
         */
        var ADDRESSES = listOf<Address>()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Loads one user whose SMS code is "123456" and one device, "dev-1"; loggedIn sets whether
     * that user starts out signed in.
     */
    private fun cloud(loggedIn: Boolean) = TSmartCloud.getInstance().load(
        """{"user":{"account":"a@x","loggedIn":$loggedIn,"smsCode":"123456"},"devices":[{"deviceId":"dev-1"}]}""")

    private fun loc(id: String, lon: String, lat: String) =
        DeviceLocationEntity().apply { deviceId = id; longitude = lon; latitude = lat }

    @Test
    fun bindThirdAccountChecksThenLogsIn() {
        cloud(false)
        val vm = BindThirdAccountVM()
        // A QQUserInfo gives thirdType 1, and the anonymous IUserInfo below gives 2 and is not yet
        // bound.
        vm.thirdBindAccountCheck("a@x", "", QQUserInfo().apply { openId = "qq-1" })
        idle()
        assertEquals(1, vm.thirdBindAccountCheckLiveData.value!!["thirdType"].asInt)
        val other = object : IUserInfo {
            override fun getOpenId() = "wx-1"
            override fun getToken() = "t"
            override fun getNickname() = "n"
            override fun getHeadImage() = ""
        }
        vm.thirdBindAccountCheck("a@x", "", other)
        idle()
        assertEquals(2, vm.thirdBindAccountCheckLiveData.value!!["thirdType"].asInt)
        assertFalse(vm.thirdBindAccountCheckLiveData.value!!["bound"].asBoolean)
        // A code other than the cloud's "123456" leaves the LiveData null; the right code fills it
        // and leaves TSmartApi logged in.
        vm.thirdPartyBindAndLoginCover("a@x", "000000", other)
        idle()
        assertNull(vm.thirdPartyBindAndLoginCoverLiveData.value)
        vm.thirdPartyBindAndLoginCover("a@x", "123456", other)
        idle()
        assertNotNull(vm.thirdPartyBindAndLoginCoverLiveData.value)
        assertTrue(TSmartApi.TSmartUser().isHttpLogin)
    }

    @Test
    fun addressFromTheEntityElseGpsElseNull() {
        val vm = FamilyLocationActivityVM()
        ADDRESSES = listOf(Address(Locale.ENGLISH).apply { locality = "Town" })
        // With coordinates on the entity, the geocoded address comes back with latitude 31.2 and
        // longitude 121.5 parsed from the entity's strings.
        vm.getAddress(loc("dev-1", "121.5", "31.2"))
        idle()
        val a = vm.getAddressLiveData.value!!
        assertEquals("Town", a.locality)
        assertEquals(31.2, a.latitude, 0.0)
        assertEquals(121.5, a.longitude, 0.0)
        val app = RuntimeEnvironment.getApplication()
        // With location permissions granted, both providers disabled and no last known location,
        // empty coordinates give null.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(NETWORK_PROVIDER, false)
        lm.setProviderEnabled(GPS_PROVIDER, false)
        vm.getAddress(loc("dev-1", "", ""))
        idle()
        assertNull(vm.getAddressLiveData.value)
        // the network look-up fails, the GPS one answers
        lm.setLastKnownLocation(GPS_PROVIDER, Location(GPS_PROVIDER).apply { latitude = 10.0; longitude = 20.0 })
        // A GPS last known location of (10, 20) answers even with the GPS provider disabled, and
        // its latitude 10.0 reaches the result.
        vm.getAddress(loc("dev-1", "", ""))
        idle()
        assertEquals(10.0, vm.getAddressLiveData.value!!.latitude, 0.0)
    }

    @Test
    fun setDeviceLocationUploadsOrGivesNull() {
        cloud(true)
        val vm = FamilyLocationActivityVM()
        // With one address the upload goes ahead and the LiveData carries the device id; an empty
        // list together with "dev-9", which the cloud does not hold, gives null.
        ADDRESSES = listOf(Address(Locale.ENGLISH))
        vm.setDeviceLocation(loc("dev-1", "121.5", "31.2"))
        idle()
        assertEquals("dev-1", vm.setDeviceLocationLiveData.value!!["deviceId"].asString)
        ADDRESSES = listOf()
        vm.setDeviceLocation(loc("dev-9", "121.5", "31.2"))
        idle()
        assertNull(vm.setDeviceLocationLiveData.value)
    }
}
