package com.velrivik.base;

/**
 * A screen that runs the camera permission flow for the fragments it hosts.
 */
public interface RequestPermission {
    /** Explains, requests or opens settings for the camera permission, as its state needs. */
    void whyShouldCameraPermission();

    void onRequestCameraPermission();

    void onPermissionsSuccess(int requestCode);

    void onPermissionsFailure(int requestCode);
}
