package com.velrivik.base;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Base view model: showLoading drives the loading dialog of the activity that owns it.
 */
public class BaseViewModel extends ViewModel {
    /** View models whose loading is on; HttpUICallback ends them when an answer arrives. */
    private static final List<BaseViewModel> LOADING = new ArrayList<>();

    /** Observed by BaseActivity: true shows its loading dialog, false dismisses it. */
    final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public void showLoading(boolean show) {
        synchronized (LOADING) {
            LOADING.remove(this);
            if (show) LOADING.add(this);
        }
        loading.postValue(show);
    }

    /** Ends the loading of every view model that has it on. */
    static void endLoading() {
        List<BaseViewModel> vms;
        synchronized (LOADING) {
            vms = new ArrayList<>(LOADING);
        }
        for (BaseViewModel vm : vms) vm.showLoading(false);
    }

    @Override
    protected void onCleared() {
        synchronized (LOADING) {
            LOADING.remove(this);
        }
    }
}
