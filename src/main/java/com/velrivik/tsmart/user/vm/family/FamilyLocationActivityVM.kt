/*
 * Turns a family device's position into a street address and uploads a device's coordinates,
 * passing each result to observers through two LiveData fields. The entity-based getAddress uses
 * the entity's stored coordinates when both are present. Otherwise it asks AMapManager for a
 * location fix. Both routes end in the coordinate-based getAddress, which posts the
 * reverse-geocoded Address or null. setDeviceLocation turns loading on, runs a reverse geocode,
 * then uploads the entity's raw coordinates and turns loading off when the upload answers. Results
 * go out with postValue, which can be called from any thread.
 */
package com.velrivik.tsmart.user.vm.family

import android.location.Address
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.AMapHttpCallback
import com.velrivik.base.AMapManager
import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.cloud.entity.DeviceLocationEntity
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.AppLanguageUtils

class FamilyLocationActivityVM : BaseViewModel() {

    /**
     * Receives the looked-up Address, or null when either the location fix or the geocoding fails;
     * the null carries no reason code.
     */
    val getAddressLiveData = MutableLiveData<Address?>()

    /**
     * Receives the upload response body, or null when the upload fails.
     */
    val setDeviceLocationLiveData: MutableLiveData<JsonObject?> = MutableLiveData<JsonObject?>()

    fun getAddress(locationEntity: DeviceLocationEntity) {
        if (!TextUtils.isEmpty(locationEntity.longitude) &&
            !TextUtils.isEmpty(locationEntity.latitude)
        ) {
            getAddress(
                locationEntity.latitude.toDouble(),
                locationEntity.longitude.toDouble()
            )
        } else {
            val amapManager = AMapManager.getInstance()
            // With no stored coordinates, the code first tries getGPSLocation2 to get a fix.
            amapManager.getGPSLocation2(object : AMapManager.AAMapLocationListener {
                override fun onLocation(latitude: Double, longitude: Double) {
                    getAddress(latitude, longitude)
                }

                // Fall back to the plain GPS lookup before giving up
                override fun onFailure() {
                    amapManager.getGPSLocation(object : AMapManager.AAMapLocationListener {
                        override fun onLocation(latitude: Double, longitude: Double) {
                            getAddress(latitude, longitude)
                        }

                        override fun onFailure() {
                            // Both location attempts failed, so observers get null, the same as
                            // for a geocoding failure.
                            getAddressLiveData.postValue(null)
                        }
                    })
                }
            })
        }
    }

    fun getAddress(latitude: Double, longitude: Double) {
        val amapManager = AMapManager.getInstance()
        // The coordinates are passed longitude first, then latitude; swapping them would look up a
        // different point.
        amapManager.getAddress(
            AppLanguageUtils.getAppLanguage(),
            longitude,
            latitude,
            object : AMapHttpCallback<Address> {
                override fun onSuccess(t: Address?) {
                    // Writes the queried coordinates onto the result so observers see the input
                    // point. A null result is posted as null.
                    t?.latitude = latitude
                    t?.longitude = longitude
                    getAddressLiveData.postValue(t)
                }

                override fun onFailure(code: Int, msg: String) {
                    getAddressLiveData.postValue(null)
                }
            })
    }

    fun setDeviceLocation(location: DeviceLocationEntity) {
        // Loading stays on until one of the four upload callbacks below turns it off.
        showLoading(true)
        AMapManager.getInstance().getAddress(AppLanguageUtils.getAppLanguage(),
            location.longitude.toDouble(), location.latitude.toDouble(),
            object : AMapHttpCallback<Address> {
                // Either outcome of the lookup leads to the same upload of the entity's own
                // coordinates, so a geocoding failure does not stop the upload.
                override fun onSuccess(address: Address?) {
                    TSmartApi.TSmartDevice().uploadDeviceLocation(
                        "https://inner.cloud.example:743/web-api",
                        location.deviceId,
                        location.longitude.toDouble(),
                        location.latitude.toDouble(),
                        object : HttpFormatCallback<JsonObject> {
                            override fun onSuccess(data: JsonObject?) {
                                showLoading(false)
                                setDeviceLocationLiveData.postValue(data)
                            }

                            override fun onFailure(code: Int, msg: String) {
                                showLoading(false)
                                setDeviceLocationLiveData.postValue(null)
                            }
                        }
                    )
                }

                // When the lookup fails, the upload still runs with the same arguments, and its
                // result reaches setDeviceLocationLiveData the same way.
                override fun onFailure(code: Int, msg: String) {
                    TSmartApi.TSmartDevice().uploadDeviceLocation(
                        "https://inner.cloud.example:743/web-api",
                        location.deviceId,
                        location.longitude.toDouble(),
                        location.latitude.toDouble(),
                        object : HttpFormatCallback<JsonObject> {
                            override fun onSuccess(data: JsonObject?) {
                                showLoading(false)
                                setDeviceLocationLiveData.postValue(data)
                            }

                            override fun onFailure(code: Int, msg: String) {
                                showLoading(false)
                                setDeviceLocationLiveData.postValue(null)
                            }
                        }
                    )
                }
            })
    }
}
