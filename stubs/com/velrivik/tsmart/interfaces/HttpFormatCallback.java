// Stand-in for the TSmart SDK's HTTP answer callback.
package com.velrivik.tsmart.interfaces;

public interface HttpFormatCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg);
}
