package com.velrivik.base;

import androidx.lifecycle.MutableLiveData;

import com.velrivik.tsmart.interfaces.HttpFormatCallback;

/**
 * SDK callback that hands the answer to a LiveData: the data on success, null on failure. Either
 * way the loading ends.
 */
public abstract class HttpUICallback<T> implements HttpFormatCallback<T> {
    private final MutableLiveData<T> mLiveData;

    public HttpUICallback(MutableLiveData<T> liveData) {
        mLiveData = liveData;
    }

    @Override
    public void onSuccess(T data) {
        BaseViewModel.endLoading();
        mLiveData.postValue(data);
    }

    @Override
    public void onFailure(int code, String msg) {
        BaseViewModel.endLoading();
        mLiveData.postValue(null);
    }
}
