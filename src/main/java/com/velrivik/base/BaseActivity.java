/*
 * Common base for the app's screens. onCreate builds a fixed frame of title bar, top progress bar
 * and centre container, and inflates the subclass layout into the centre. It then gets the view
 * model whose class comes from the generic superclasses and binds its loading LiveData to a modal
 * dialog, all before the subclass hooks run. The class also provides toasts, status-bar helpers
 * and a lazily made PermissionsManager, and it turns each permission result into one success or
 * failure callback per request code.
 */
package com.velrivik.base;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.velrivik.base.utils.PermissionsManager;
import com.velrivik.base.utils.SingleToast;
import com.velrivik.base.view.TitleBar;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base screen: title bar, top progress bar and the screen's own layout in the centre; its view
 * model comes from the type argument. onCreate then calls initData, initUi and initLiveData.
 */
public abstract class BaseActivity<VM extends BaseViewModel> extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * Assigned in onCreate before initData, so all three hooks may use it.
     */
    protected VM vm;
    protected TitleBar mTitleBar;
    protected ProgressBar mProgressBarTop;
    /**
     * Bound to the main looper, so runnables that subclasses post here run on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first showLoading and then reused. It cannot be cancelled, so only a non-true
     * loading value or onDestroy removes it.
     */
    private Dialog mLoadingDialog;
    private PermissionsManager mPermissionsManager;

    protected abstract int getCenterLayoutId();

    protected abstract void initData();

    protected abstract void initUi();

    protected abstract void initLiveData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);
        mTitleBar = findViewById(R.id.base_title_bar);
        mProgressBarTop = findViewById(R.id.base_pb_top);
        // attachToRoot is true, so the subclass layout is added straight into the centre container
        // and takes its layout params from it.
        LayoutInflater.from(this).inflate(getCenterLayoutId(),
                (ViewGroup) findViewById(R.id.base_fl_center), true);
        // ViewModelProvider keeps the instance across configuration changes. The class is resolved
        // from the type argument of the concrete subclass.
        vm = new ViewModelProvider(this).get(viewModelClass(getClass()));
        vm.loading.observe(this, show -> {
            // The observer is tied to this activity's lifecycle. Only Boolean.TRUE shows the
            // dialog; false or null dismisses it.
            if (Boolean.TRUE.equals(show)) showLoading();
            else dismissLoading();
        });
        // initData runs before initUi so the UI can use values read from the intent, as
        // CommonWebPageActivity does. initLiveData runs last.
        initData();
        initUi();
        initLiveData();
    }

    /** The VM type argument given to BaseActivity (BaseViewModel when none is found). */
    @SuppressWarnings("unchecked")
    static <T> Class<T> viewModelClass(Class<?> cls) {
        // Walks up from the concrete class because an intermediate class may declare the argument.
        // Example: with A extends B and B extends BaseActivity<LoginVM>, A's generic superclass B
        // is not parameterized, so the loop moves to B and finds LoginVM. Only the first type
        // argument is checked.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                // The instanceof Class test skips type variables such as VM when a subclass stays
                // generic. Such a class, or a non-view-model argument, ends up with BaseViewModel.
                if (arg instanceof Class && BaseViewModel.class.isAssignableFrom((Class<?>) arg)) {
                    return (Class<T>) arg;
                }
            }
        }
        return (Class<T>) BaseViewModel.class;
    }

    public int getStatusBarHeight() {
        // Looks the height up by name in the platform's resources and returns 0 when the resource
        // is absent.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** Hides the title bar. */
    public void hintViewTop() {
        mTitleBar.setVisibility(View.GONE);
    }

    public void fullScreenMode() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setStatusBarBg(int colorRes) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
    }

    public void playToast(String text) {
        SingleToast.show(this, text);
    }

    public void playToast(int textRes) {
        SingleToast.show(this, getString(textRes));
    }

    public void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this);
            mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoadingDialog.setContentView(new ProgressBar(this));
            mLoadingDialog.setCancelable(false);
        }
        // Showing a dialog on a finishing activity can fail, so that case is skipped. The
        // isShowing test keeps repeated calls from calling show again on the dialog while it is
        // already up.
        if (!mLoadingDialog.isShowing() && !isFinishing()) mLoadingDialog.show();
    }

    public void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
    }

    public PermissionsManager getPermissionsManager() {
        // Created on first use and then kept for the life of the activity.
        if (mPermissionsManager == null) mPermissionsManager = new PermissionsManager();
        return mPermissionsManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts false for an empty result array, which the platform delivers when a request is
        // interrupted, so that case counts as a failure. Any single denied entry also makes it
        // false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        if (granted) onPermissionsSuccess(requestCode);
        else onPermissionsFailure(requestCode);
    }

    /** All requested permissions were granted. */
    public void onPermissionsSuccess(int requestCode) {
    }

    /** At least one requested permission was denied. */
    public void onPermissionsFailure(int requestCode) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog before the window goes away, so it is not leaked with the
        // destroyed activity.
        dismissLoading();
        super.onDestroy();
    }
}
