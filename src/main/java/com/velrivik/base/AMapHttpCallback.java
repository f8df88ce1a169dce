package com.velrivik.base;

/**
 * Answer of an AMapManager look-up.
 */
public interface AMapHttpCallback<T> {
    void onSuccess(T t);

    void onFailure(int code, String msg);
}
