/*
 * Finds the device's position and turns a coordinate into an address, using only platform
 * services. Callers use the one shared instance, and init must run first: locate and getAddress
 * both use the context it stores. locate reports once on each of its paths through
 * AAMapLocationListener: a cached fix, a disabled provider, a fresh fix, the timeout, or a thrown
 * permission or provider error. getAddress answers through AMapHttpCallback on the calling thread,
 * because the Geocoder look-up blocks until it returns.
 */
package com.velrivik.base;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Location and address look-ups, on the platform's LocationManager and Geocoder (the map SDK is
 * not available). getGPSLocation2 asks the network provider, getGPSLocation the GPS provider:
 * the last known fix, else one fresh fix within LOCATION_TIMEOUT_MS.
 */
public class AMapManager {
    /**
     * Fifteen seconds of waiting for a fresh fix before locate stops the request and reports
     * onFailure.
     */
    private static final long LOCATION_TIMEOUT_MS = 15000;
    private static final AMapManager INSTANCE = new AMapManager();
    /**
     * Set by init and null until then, so any look-up made before init throws
     * NullPointerException.
     */
    private Context mContext;
    private boolean mDebug;
    private boolean mPrivacyAgree;

    public interface AAMapLocationListener {
        void onLocation(double latitude, double longitude);

        void onFailure();
    }

    public static AMapManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean debug) {
        // Stores the application context instead of the one passed in, so this process-wide
        // singleton does not hold a short-lived activity.
        mContext = context.getApplicationContext();
        mDebug = debug;
    }

    public void updatePrivacyAgree(boolean agree) {
        mPrivacyAgree = agree;
    }

    public void getGPSLocation2(AAMapLocationListener listener) {
        locate(LocationManager.NETWORK_PROVIDER, listener);
    }

    public void getGPSLocation(AAMapLocationListener listener) {
        locate(LocationManager.GPS_PROVIDER, listener);
    }

    /**
     * Both public look-ups use this method, and provider picks the source. A cached fix answers at
     * once, even when the provider is now disabled. Only when there is no cached fix is the
     * provider checked and one fresh update requested with a timeout.
     */
    private void locate(String provider, final AAMapLocationListener listener) {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = lm.getLastKnownLocation(provider);
            if (last != null) {
                listener.onLocation(last.getLatitude(), last.getLongitude());
                return;
            }
            if (!lm.isProviderEnabled(provider)) {
                listener.onFailure();
                return;
            }
            // The update and the timeout both run on the main looper, so they never run at the
            // same time, and whichever comes first cancels the other.
            final Handler handler = new Handler(Looper.getMainLooper());
            // The one-slot array lets the timeout lambda, which is created before the listener,
            // reach the listener when it fires.
            final LocationListener[] holder = new LocationListener[1];
            final Runnable timeout = () -> {
                lm.removeUpdates(holder[0]);
                listener.onFailure();
            };
            holder[0] = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Cancels the pending timeout, so onFailure does not follow a fix that has
                    // already been delivered.
                    handler.removeCallbacks(timeout);
                    listener.onLocation(location.getLatitude(), location.getLongitude());
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String p) {
                }

                @Override
                public void onProviderDisabled(String p) {
                }
            };
            lm.requestSingleUpdate(provider, holder[0], Looper.getMainLooper());
            handler.postDelayed(timeout, LOCATION_TIMEOUT_MS);
        } catch (SecurityException | IllegalArgumentException e) {
            // SecurityException means location permission is missing, and IllegalArgumentException
            // means the provider is unknown. Both are reported as onFailure.
            listener.onFailure();
        }
    }

    /** The address at a point, in the given language ("en", "zh", ...). */
    public void getAddress(String language, double longitude, double latitude,
                           AMapHttpCallback<Address> callback) {
        try {
            // Note the argument order: latitude comes first here, the reverse of this method's
            // parameters. The Locale decides the language of the address lines, and at most one
            // match is asked for.
            List<Address> list = new Geocoder(mContext, new Locale(language))
                    .getFromLocation(latitude, longitude, 1);
            // A null or empty list means no address is known for the point, and it is reported
            // with code -1.
            if (list != null && !list.isEmpty()) {
                callback.onSuccess(list.get(0));
            } else {
                callback.onFailure(-1, "no address");
            }
        } catch (Exception e) {
            // Catches Geocoder errors such as IOException when no geocoding backend is reachable.
            // String.valueOf turns a null message into the text "null".
            callback.onFailure(-1, String.valueOf(e.getMessage()));
        }
    }
}
