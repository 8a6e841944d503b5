/*
 * Shows a place's longitude and latitude as text instead of a map. Callers build the intent extras
 * with getBundle, initBundle reads them back into mLon and mLat, and initView formats both into
 * the map_location string. The fields must be filled before initView runs, or they are formatted
 * as the text null.
 */
package com.solrovel;

import android.os.Bundle;
import android.widget.TextView;

import com.solrovel.presenter.BasePresenterActivity;

/**
 * 地点位置页面：没有地图组件，以文字显示文章所给的经纬度
 */
public class ClientMapDh extends BasePresenterActivity {

	public static final String EXTRA_LON = "lon";
	public static final String EXTRA_LAT = "lat";

	private String mLon = null;
	private String mLat = null;

	/**
	 * The keys match EXTRA_LON and EXTRA_LAT, the names initBundle reads. Either value may be
	 * null.
	 */
	public static Bundle getBundle(String lon, String lat) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_LON, lon);
		bundle.putString(EXTRA_LAT, lat);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_map_layout);
		initView();
	}

	@Override
	protected void initBundle() {
		Bundle bundle = getIntent().getExtras();
		// Without extras, both fields stay null.
		if (bundle != null) {
			mLon = bundle.getString(EXTRA_LON);
			mLat = bundle.getString(EXTRA_LAT);
		}
	}

	@Override
	protected void initView() {
		TextView locationView = (TextView) findViewById(R.id.tv_map_location);
		locationView.setText(getString(R.string.map_location, mLon, mLat));
	}
}
