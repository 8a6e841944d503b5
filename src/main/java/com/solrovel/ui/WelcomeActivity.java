/*
 * Shows a splash screen whose background image is loaded from a path in the launching intent, then
 * opens NewsActivity and passes on the three department-model extras unchanged. The switch happens
 * when the user taps the background or after a fixed delay. mHasJump records a tap or the screen's
 * destruction, and the delayed task checks it so it does not start NewsActivity again.
 */
package com.solrovel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.solrovel.NewsActivity;
import com.solrovel.R;
import com.solrovel.SyncImageLoader;
import com.solrovel.adapter.ZwMainAdapter;

public class WelcomeActivity extends Activity {
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String EXTRA_IS_DEPT_MODEL = "IsDeptModel";
    public static final String EXTRA_DEPT_MODEL_NAME = "DeptModelName";
    public static final String EXTRA_DEPT_MODEL_OID = "DeptModelOid";
    /**
     * Delay before the automatic switch: 1000 × 5 = 5000 milliseconds.
     */
    private static final long DELAY_TIME = 1000 * 5;
    /**
     * Set by a tap or by onDestroy; the delayed runnable starts NewsActivity only while this is
     * still false.
     */
    private boolean mHasJump = false;
    
    private LinearLayout mBackLayout = null;
    
    private SyncImageLoader.OnImageLoadZWListener mImageLoadListener = new SyncImageLoader.OnImageLoadZWListener() {

		@Override
		public void onImageLoadZW(Integer t, Drawable drawable,
				ZwMainAdapter.ImgTextWrapper vh) {
			// The loaded drawable becomes the background of the whole layout.
			mBackLayout.setBackgroundDrawable(drawable);
		}

		// On a load error nothing changes, so the layout keeps the background it was inflated
		// with.
		@Override
		public void onErrorZW(Integer t, ZwMainAdapter.ImgTextWrapper vh) {

		}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = this.getIntent();
        final String imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
        final String isDeptModel = intent.getStringExtra(EXTRA_IS_DEPT_MODEL);
        final String deptModelName = intent.getStringExtra(EXTRA_DEPT_MODEL_NAME);
        final String deptModelOid = intent.getStringExtra(EXTRA_DEPT_MODEL_OID);

        setContentView(R.layout.welcome_layout);
        
        mBackLayout = (LinearLayout) this.findViewById(R.id.backLayout);
        
        @SuppressWarnings("unchecked")
		SyncImageLoader syncImageLoader = new SyncImageLoader();
		// Index 0 and a null wrapper are passed because the listener uses only the drawable.
		syncImageLoader.loadImagezw(this, 0, null, imagePath, mImageLoadListener);
        
        // The task is posted to a Handler on the main thread and still runs after a tap or after
        // the user leaves, so it relies on mHasJump to skip a second start.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            	if (!mHasJump) {
                    Intent intent = new Intent(WelcomeActivity.this, NewsActivity.class);
                    intent.putExtra(EXTRA_IS_DEPT_MODEL, isDeptModel);
                    intent.putExtra(EXTRA_DEPT_MODEL_NAME, deptModelName);
                    intent.putExtra(EXTRA_DEPT_MODEL_OID, deptModelOid);
                    startActivity(intent);
            	}
            }
        }, DELAY_TIME);
        
        mBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                Intent intent = new Intent(WelcomeActivity.this, NewsActivity.class);
                intent.putExtra(EXTRA_IS_DEPT_MODEL, isDeptModel);
                intent.putExtra(EXTRA_DEPT_MODEL_NAME, deptModelName);
                intent.putExtra(EXTRA_DEPT_MODEL_OID, deptModelOid);
                startActivity(intent);
                mHasJump = true;
			}
        	
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the jump as done so a delayed task still pending after destruction does not open
        // NewsActivity.
        mHasJump = true;
    }
}
