/*
 * Shows a topic page by placing one NewsFragment into the shared container and passing it the
 * category, special oid, image URL and title from the launching Intent. getBundle builds the
 * extras that a caller puts in that Intent, and initBundle reads them back into fields that
 * initView forwards.
 */
package com.solrovel.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.solrovel.R;
import com.solrovel.presenter.BasePresenterActivity;

/**
 * 专题页面
 */
public class SpecialListActivity extends BasePresenterActivity {

    public final static String EXTRA_CATEGORY = "category";
    public final static String EXTRA_SPECIAL_OID = "specialOid";
    public final static String EXTRA_SPECIAL_IMAGE_URL = "specialImageUrl";
    public final static String EXTRA_SPECIAL_TITLE = "specialTitle";

    private String mCategory = null;
    private String mSepcialOid = null;
    private String mSpecialImageUrl = null;
    private String mSpecialTitle = null;

    /**
     * Callers use this bundle as the Intent extras; any argument may be null, and NewsFragment
     * then receives null for it.
     */
    public static Bundle getBundle(String category, String specialOid, String specialImageUrl, String specialTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CATEGORY, category);
        bundle.putString(EXTRA_SPECIAL_OID, specialOid);
        bundle.putString(EXTRA_SPECIAL_IMAGE_URL, specialImageUrl);
        bundle.putString(EXTRA_SPECIAL_TITLE, specialTitle);
        return bundle;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_layout);
        // initView reads the m-fields, which stay null unless initBundle has already run.
        initView();
    }

    @Override
    protected void initBundle() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, all four fields stay null and the fragment gets null arguments.
        if (bundle != null) {
            mCategory = bundle.getString(EXTRA_CATEGORY);
            mSepcialOid = bundle.getString(EXTRA_SPECIAL_OID);
            mSpecialImageUrl = bundle.getString(EXTRA_SPECIAL_IMAGE_URL);
            mSpecialTitle = bundle.getString(EXTRA_SPECIAL_TITLE);
        }
    }

    @Override
    protected void initView() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        NewsFragment newsFragment = new NewsFragment();
        newsFragment.setArguments(NewsFragment.getBundle(mCategory, mSepcialOid, mSpecialImageUrl, mSpecialTitle));
        // Using replace keeps a single fragment in fl_fragment_container.
        transaction.replace(R.id.fl_fragment_container, newsFragment);
        transaction.commit();
    }
}
