package com.solrovel.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.solrovel.biz.BizGlobal;
import com.solrovel.connection.ConnectHelper;

/**
 * The base Fragment of MVP.
 */
public abstract class BasePresenterFragment extends Fragment {

    /**
     * These match BasePresenterActivity's request types, so both base classes share one
     * requestData() convention.
     */
    public static final int REQUEST_TYPE_NORMAL = 0;
    public static final int REQUEST_TYPE_REFRESH = 1;
    public static final int REQUEST_TYPE_MORE = 2;
    public static final int REQUEST_TYPE_FILTER = 3;

    /**
     * It is convenient for some business logic to use.
     */
    protected BasePresenterFragment mFragment = null;
    /**
     * To generate the other view, that make the controls.
     */
    protected LayoutInflater mInflater = null;
    /**
     * The requestData() method use this parameter to judge refresh or load more data.
     */
    protected int mRequestType = REQUEST_TYPE_NORMAL;
    /**
     * Global variable
     */
    protected BizGlobal mBizGlobal = null;
    /**
     * To connect server.
     */
    protected ConnectHelper mConnectHelper = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // These fields are set at attach time, so they stay null until the fragment is attached.
        mFragment = this;
        mInflater = activity.getLayoutInflater();
        // The host's application class must be BizGlobal, or this cast throws.
        mBizGlobal = (BizGlobal) activity.getApplicationContext();
        mConnectHelper = ConnectHelper.getInstance(activity.getApplicationContext());

        // This runs during onAttach(), before onCreate(), so initBundle() can read the fragment
        // arguments but no views exist yet.
        initBundle();
        afterAttach();
    }

    @Override
    public void onResume() {
        super.onResume();

        afterResume();
    }

    @Override
    public void onPause() {
        // Subclass pause work runs before the framework pause.
        beforePause();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Subclass cleanup runs before the framework destroy.
        beforeDestroy();

        super.onDestroy();
    }

    /**
     * Get the parameters from the intent
     */
    protected void initBundle() {

    }

    /**
     * Bind all events
     */
    protected void bindView() {

    }

    /**
     * Request data by requestType
     */
    protected void requestData(int requestType) {

    }

    /**
     * Operation after onAttach()
     */
    protected void afterAttach() {

    }

    /**
     * Operation after onResume()
     */
    protected void afterResume() {

    }

    /**
     * Operation before onPause()
     */
    protected void beforePause() {

    }

    /**
     * Operation before onDestroy()
     */
    protected void beforeDestroy() {

    }

    /**
     * Handle the back event
     */
    protected boolean handleBackPressed() {
        // The default is not consumed. This class never calls this method, so the host activity
        // has to forward back presses to it.
        return false;
    }

    /**
     * To start one Activity, and call the finish method though 'back' key.
     *
     * @param fromFragment
     * @param toActivityClass
     * @param bundle
     */
    public static void startActivity(Fragment fromFragment, Class<?> toActivityClass, Bundle bundle) {
        // The fragment must be attached, because the intent is built on the host activity.
        Intent intent = new Intent(fromFragment.getActivity(), toActivityClass);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        fromFragment.startActivity(intent);
    }

    /**
     * To start one Activity, and call the finish method though 'back' key.
     *
     * @param fromFragment
     * @param toActivityClass
     * @param bundle
     * @param flag
     */
    public static void startActivity(Fragment fromFragment, Class<?> toActivityClass, Bundle bundle, int flag) {
        Intent intent = new Intent(fromFragment.getActivity(), toActivityClass);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        intent.setFlags(flag);
        fromFragment.startActivity(intent);
    }

    /**
     * To start one Activity for a result.
     *
     * @param fromFragment
     * @param toActivityClass
     * @param bundle
     * @param requestCode
     */
    public static void startActivityForResult(Fragment fromFragment, Class<?> toActivityClass, Bundle bundle, int requestCode) {
        Intent intent = new Intent(fromFragment.getActivity(), toActivityClass);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        // Starting from the fragment delivers the result to the fragment's own onActivityResult().
        fromFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * To start one Activity with flags for a result.
     *
     * @param fromFragment
     * @param toActivityClass
     * @param bundle
     * @param flag
     * @param requestCode
     */
    public static void startActivityForResult(Fragment fromFragment, Class<?> toActivityClass, Bundle bundle, int flag, int requestCode) {
        Intent intent = new Intent(fromFragment.getActivity(), toActivityClass);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        // This replaces any flags already set on the intent.
        intent.setFlags(flag);
        fromFragment.startActivityForResult(intent, requestCode);
    }
}
