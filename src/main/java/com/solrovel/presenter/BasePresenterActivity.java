package com.solrovel.presenter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.account.PersonalActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.data.SimpleSharedPreferences;
import com.solrovel.utils.DialogUtils;

/**
 * The base Activity of MVP.
 */
public abstract class BasePresenterActivity extends FragmentActivity {

    /**
     * Passed to requestData() and kept in mRequestType; the Fragment base class uses the same
     * values 0 to 3.
     */
    public static final int REQUEST_TYPE_NORMAL = 0;
    public static final int REQUEST_TYPE_REFRESH = 1;
    public static final int REQUEST_TYPE_MORE = 2;
    public static final int REQUEST_TYPE_FILTER = 3;

    /**
     * The requestData() method use this parameter to judge refresh or load more data.
     */
    protected int mRequestType = REQUEST_TYPE_NORMAL;

    /**
     * It is convenient for some business logic to use.
     */
    protected BasePresenterActivity mActivity = null;
    /**
     * To generate the other view, that make the controls.
     */
    protected LayoutInflater mInflater = null;
    /**
     * Global variable
     */
    public BizGlobal mBizGlobal = null;
    /**
     * To control the ActionBar.
     */
    protected ActionBar mActionBar = null;
    /**
     * Assigned only in initActionBar(), so it is null before that runs. Subclasses that hide it
     * must call super.initActionBar() first.
     */
    protected View mPersonalView = null;
    /**
     * To connect server.
     */
    public ConnectHelper mConnectHelper = null;
    /**
     * To show the Dialog.
     */
    public DialogUtils mDialogUtils = null;
    /**
     * share preference
     */
	protected SimpleSharedPreferences mPreference = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These fields are set before any hook below runs, so overrides of the hooks can use them.
        mActivity = this;
        mInflater = this.getLayoutInflater();
        // The application class has to be BizGlobal, or this cast throws ClassCastException.
        mBizGlobal = (BizGlobal) this.getApplicationContext();
        mConnectHelper = ConnectHelper.getInstance(this.getApplicationContext());
        mDialogUtils = new DialogUtils(mActivity);

		mPreference = SimpleSharedPreferences.getInstance(this.getApplicationContext(), "config");

        // The hooks run in this order. initView() and bindView() are not called here, so
        // subclasses call them themselves.
        initConfig();
        initBundle();
        setBackground();
        initActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        afterResume();
    }

    @Override
    protected void onPause() {
        // Subclass pause work runs while the activity is still resumed.
        beforePause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Subclass cleanup runs before the framework tears the activity down.
        beforeDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Returning true consumes the back key. Returning false lets the default handling finish
        // the activity.
        boolean flag = handleBackPressed();
        if (false == flag) {
            super.onBackPressed();
        }
    }

    /**
     * Set the background
     */
    protected void setBackground() {
    }

    /**
     * Initial the ActionBar
     */
    protected void initActionBar() {
        mActionBar = getActionBar();
        // XOR flips each of the four flags from its current state. For example,
        // SHOW_HOME|SHOW_TITLE becomes SHOW_CUSTOM|USE_LOGO. The mask limits the change to these
        // four flags. This needs a theme with an action bar, because getActionBar() returns null
        // otherwise.
        int op = mActionBar.getDisplayOptions() ^ (ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
        mActionBar.setDisplayOptions(op, (ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO));
        mActionBar.setCustomView(R.layout.actionbar_news_normal);
        // These ids belong to the custom layout set just above, so this lookup must come after
        // setCustomView().
        TextView mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(getTitle());
        ImageView mBack = (ImageView) findViewById(R.id.iv_actionbar_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon goes through the same hook as the back key. When the hook does not
                // consume it, the icon finishes the activity directly.
                if (false == handleBackPressed()) {
                    finish();
                }
            }
        });
        mPersonalView = (ImageView) findViewById(R.id.iv_actionbar_personal);
        mPersonalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens PersonalActivity without extras.
				BasePresenterActivity.startActivity(mActivity, PersonalActivity.class, null);
			}
		});
    }

    /**
     * Initial the shared perferences and configrations
     */
    protected void initConfig() {

    }

    /**
     * Get the parameters from the intent
     */
    protected void initBundle() {

    }

    /**
     * Define all controls into java objects
     */
    protected void initView() {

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
     * Handle data
     */
    protected void handleData() {

    }

    /**
     * Handle Biz error
     */
    protected void handleBizError() {

    }

    /**
     * Handle error
     */
    protected void handleError() {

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
        // By default back is not consumed.
        return false;
    }

    /**
     * To start one Activity, and call the finish method though 'back' key.
     *
     * @param fromActivity
     * @param toActivityClass
     * @param bundle
     */
    public static void startActivity(Activity fromActivity, Class<?> toActivityClass, Bundle bundle) {
        Intent intent = new Intent(fromActivity, toActivityClass);
        // A null bundle means the intent carries no extras.
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        fromActivity.startActivity(intent);
    }

    /**
     * To start one Activity, and call the finish method though 'back' key.
     *
     * @param fromActivity
     * @param toActivityClass
     * @param bundle
     * @param flag
     */
    public static void startActivity(Activity fromActivity, Class<?> toActivityClass, Bundle bundle, int flag) {
        Intent intent = new Intent(fromActivity, toActivityClass);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        // setFlags replaces every flag already on the intent; it does not add to them.
        intent.setFlags(flag);
        fromActivity.startActivity(intent);
    }

    /**
     * To start one Activity for a result.
     *
     * @param fromActivity
     * @param toActivityClass
     * @param bundle
     * @param requestCode
     */
    public static void startActivityForResult(Activity fromActivity, Class<?> toActivityClass, Bundle bundle, int requestCode) {
        Intent intent = new Intent(fromActivity, toActivityClass);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        // The result comes back to fromActivity's onActivityResult() with this requestCode.
        fromActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * To start one Activity with flags for a result.
     *
     * @param fromActivity
     * @param toActivityClass
     * @param bundle
     * @param flag
     * @param requestCode
     */
    public static void startActivityForResult(Activity fromActivity, Class<?> toActivityClass, Bundle bundle, int flag, int requestCode) {
        Intent intent = new Intent(fromActivity, toActivityClass);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        // This replaces all flags on the intent, as in startActivity() above.
        intent.setFlags(flag);
        fromActivity.startActivityForResult(intent, requestCode);
    }
}
