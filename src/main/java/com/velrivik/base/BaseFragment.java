/*
 * Fragment counterpart of BaseActivity, with its setup moved to onViewCreated. onCreateView
 * inflates the layout. Once the view exists, the status bar height is read, the view model is
 * resolved through BaseActivity.viewModelClass, and the four hooks run in order: initUi, initData,
 * initListener, initLiveData.
 */
package com.velrivik.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.velrivik.base.utils.SingleToast;

/**
 * Base fragment: inflates getLayoutId into rootView, gets its view model from the type argument,
 * then calls initUi, initData, initListener and initLiveData once the view exists.
 */
public abstract class BaseFragment<VM extends BaseViewModel> extends Fragment
        implements View.OnClickListener {
    protected View rootView;
    protected int statusBarHeight;
    protected VM vm;

    protected abstract int getLayoutId();

    protected abstract void initUi();

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void initLiveData();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Same name-based lookup as BaseActivity.getStatusBarHeight, and 0 when the resource is
        // missing.
        statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        // Scoped to this fragment, so it is a separate instance from the host activity's view
        // model.
        vm = new ViewModelProvider(this).get(BaseActivity.<VM>viewModelClass(getClass()));
        // Unlike BaseActivity, initUi runs before initData here.
        initUi();
        initData();
        initListener();
        initLiveData();
    }

    public void playToast(String text) {
        // requireContext throws IllegalStateException if the fragment is not attached.
        SingleToast.show(requireContext(), text);
    }

    @Override
    public void onClick(View v) {
    }
}
