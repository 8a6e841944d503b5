package com.solrovel.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.adapter.NewsChannelAdapter;
import com.solrovel.adapter.NewsOtherAdapter;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.NewsModel;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.NewsDragGrid;
import com.solrovel.view.OtherGridView;

import java.util.ArrayList;

/**
 * Two grids, the user's channels and the other channels. A click moves an item from one grid to
 * the other with an animated copy. The order is saved when back is pressed.
 */
public class NewsChannelActivity extends BasePresenterActivity implements AdapterView.OnItemClickListener {
	public static String TAG = "ChannelActivity";

	private NewsDragGrid userGridView;                      //My channels
	NewsChannelAdapter userAdapter;              //User channel adapter
	NewsOtherAdapter otherAdapter;              //Other channel adapter
	private OtherGridView otherGridView;             //Other channel

	ArrayList<NewsModel> otherChannelList = new ArrayList<NewsModel>(); //Original data
	ArrayList<NewsModel> userChannelList = new ArrayList<NewsModel>();
	/**
	 * True from a move's click until its animation ends; clicks are ignored during that time.
	 */
	boolean isMove = false;

	/**
	 * 1 stores through BizZW (department models) and 2 through BizNews. saveChannel() uses this to
	 * pick the store.
	 */
	private int mNewsType = 2;
	private boolean mIsLogin = false;

	/**
	 * Only the presence of IsDeptModel matters to onCreate(); its value is never read.
	 */
	public static Bundle getBundle(String IsDeptModel, String DeptModelOid, String DeptModelName){
		Bundle bundle = new Bundle();
		bundle.putString("IsDeptModel", IsDeptModel);
		bundle.putString("DeptModelOid", DeptModelOid);
		bundle.putString("DeptModelName", DeptModelName);

		return bundle;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_channel);
		TextView mChannelText = (TextView)findViewById(R.id.my_category_text);

		mIsLogin = ((BizGlobal)getApplicationContext()).getIsLogin();
		Intent intent = this.getIntent();

		// Any non-null value, even "false", selects department mode.
		if (intent.getStringExtra("IsDeptModel") != null){
			String DeptModelOid = intent.getStringExtra("DeptModelOid");
			String DeptModelName = intent.getStringExtra("DeptModelName");
			mChannelText.setText(DeptModelName);
			// The last argument picks the list: 0 for other channels, 1 for user channels.
			otherChannelList = BizZW.getNewsModel(this, DeptModelOid, mIsLogin, 0);
			userChannelList = BizZW.getNewsModel(this, DeptModelOid, mIsLogin, 1);
			mNewsType = 1;
		} else {
			otherChannelList = BizNews.getNewsModel(this, mIsLogin, 0);
			userChannelList = BizNews.getNewsModel(this, mIsLogin, 1);
			mNewsType = 2;
		}


		// initView() must run before initData(), which sets adapters on the grids it finds.
		initView();
		initData();

		// The default result is RESULT_CANCELED; handleBackPressed() changes it to RESULT_OK only
		// after a save.
		setResult(RESULT_CANCELED);
	}

	private void initData() {


		userAdapter = new NewsChannelAdapter(this, userChannelList);
		userGridView.setAdapter(userAdapter);

		otherAdapter = new NewsOtherAdapter(this, otherChannelList);
		otherGridView.setAdapter(otherAdapter);
		//The Item of the gridview clicks on the listening setting
		otherGridView.setOnItemClickListener(this);
		userGridView.setOnItemClickListener(this);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		// This must follow super, which is where mPersonalView is assigned.
		mPersonalView.setVisibility(View.GONE);
	}

	/**
	 * Initialize the views
	 */
	@Override
	protected void initView() {
		userGridView = (NewsDragGrid) findViewById(R.id.userGridView);
		otherGridView = (OtherGridView) findViewById(R.id.otherGridView);
	}


	/**
	 * Item click listener
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
							final int position, long id) {
		//If you click on the animation is not over, do not respond to the user
		if (isMove) {
			return;
		}
		//Snapshot image of the clicked item
		final ImageView moveImageView = getView(view);
		//Which grid was clicked
		switch (parent.getId()) {
			case R.id.userGridView:
				//position is not the first two items, i.e. the channel is not fixed to be deleted
				if (position != 0 && position != 1) {
					if (moveImageView != null) {
						TextView newTextView = (TextView) view.findViewById(R.id.text_item);
						final int[] startLocation = new int[2];
						newTextView.getLocationInWindow(startLocation);
						// The channel is read before any add or remove changes the positions.
						final NewsModel channel = ((NewsChannelAdapter) parent.getAdapter()).getItem(position);//After getting a click on the channel value
						// Paired with setVisible(true) when the animation ends.
						otherAdapter.setVisible(false);
						//Adds a click on the end of the ListView channel to complete the source data update operations
						otherAdapter.addItem(channel);
						// Clicks are ignored from here on, not only once the animation starts.
						isMove = true;
						// The 50 ms delay lets the grid lay out the added item before its location
						// is read.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								try {
									//Gets the location of the final item
									int[] endLocation = new int[2];
									//Gets the position of lastVisiblePosition, lastVisiblePosition GridView is shown in the last data
									otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
									MoveAnim(moveImageView, startLocation, endLocation, channel, userGridView);
									// This only marks the item; remove() at animation end drops
									// it.
									userAdapter.setRemove(position);
								} catch (Exception localException) {
									isMove = false;
								}
							}
						}, 50L);
					}
				}
				break;
			case R.id.otherGridView:
				if (moveImageView != null) {
					TextView newTextView = (TextView) view.findViewById(R.id.text_item);
					final int[] startLocation = new int[2];
					newTextView.getLocationInWindow(startLocation);
					// The channel is read before the lists change.
					final NewsModel channel = ((NewsOtherAdapter) parent.getAdapter()).getItem(position);
					userAdapter.setVisible(false);
					//Add the end of the GridView item, complete the data update source
					userAdapter.addItem(channel);
					isMove = true;
					new Handler().postDelayed(new Runnable() {
						public void run() {
							try {
								//Gets the location of the final item
								int[] endLocation = new int[2];
								//Gets the position of lastVisiblePosition, lastVisiblePosition representative GridView is shown in the last data
								userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
								MoveAnim(moveImageView, startLocation, endLocation,
										channel, otherGridView);
								otherAdapter.setRemove(position);
							} catch (Exception localException) {
								isMove = false;
							}
						}
					}, 50L);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Point to point animation operation
	 *
	 * @param moveView          Animation Object View
	 * @param startLocation     Start location
	 * @param endLocation       End location
	 * @param moveChannel       The moved channel
	 * @param clickGridView     Click on the GridView,
	 */
	private void MoveAnim(View moveView, int[] startLocation, int[] endLocation, final NewsModel moveChannel,
						  final GridView clickGridView) {
		int[] initLocation = new int[2];
		//Gets the coordinates of the drag item in the window
		moveView.getLocationInWindow(initLocation);
		//Get the data and view binding, add to the layout
		final ViewGroup moveViewGroup = getMoveViewGroup();
		final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
		// These are offsets from where the copy is laid out, not absolute points. With the copy at
		// (0, 0), start (40, 300) and end (200, 900) carry it across those window points.
		TranslateAnimation moveAnimation = new TranslateAnimation(
				startLocation[0], endLocation[0], startLocation[1],
				endLocation[1]);
		moveAnimation.setDuration(300L);//Animation execution time
		AnimationSet moveAnimationSet = new AnimationSet(true);
		// The copy is removed at the end anyway, so its final state is not kept.
		moveAnimationSet.setFillAfter(false);//Do not keep the end state
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isMove = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				moveViewGroup.removeView(mMoveView);//Remove the moving copy, the real item shows instead

				// clickGridView is the source grid. NewsDragGrid means the item left the user
				// list.
				if (clickGridView instanceof NewsDragGrid) {
					otherAdapter.setVisible(true);
					otherAdapter.notifyDataSetChanged();
					userAdapter.remove();
				} else {
					userAdapter.setVisible(true);
					userAdapter.notifyDataSetChanged();
					otherAdapter.remove();
				}
				isMove = false;
			}
		});
	}

	/**
	 * Get the moving (Item) view
	 *
	 * @param viewGroup
	 * @param view
	 * @param initLocation
	 * @return
	 */
	private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
		int x = initLocation[0];
		int y = initLocation[1];
		//Add a view to the bottom
		viewGroup.addView(view);
		// LinearLayout params are used because the parent is the LinearLayout layer; the margins
		// set its position.
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}

	/**
	 * Create animation layers
	 *
	 * @return
	 */
	private ViewGroup getMoveViewGroup() {
		// A full-size layer is added to the decor view, so the copy draws above all content.
		ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
		LinearLayout moveLinearLayout = new LinearLayout(this);
		moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}

	/**
	 * Get the moving item picture
	 *
	 * @param view
	 * @return
	 */
	private ImageView getView(View view) {
		// The old cache is dropped first so the snapshot shows the item's current look.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		// The bitmap is copied because the cache is released when caching is turned off just
		// below.
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());

		view.setDrawingCacheEnabled(false);
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(cache);
		return iv;
	}

	/**
	 * Save the channel visibility and order
	 */
	private void saveChannel() {
		// The sort index continues across both lists. With 3 user channels and 2 others, the user
		// channels get 0 to 2 and the others 3 and 4.
		int i = 0;
		for (NewsModel chan : this.userAdapter.getChannnelLst()){
			if (mNewsType == 1 )
			{
				BizZW.SaveZWIsShow(this, chan.ModelOid, true);
				BizZW.SaveZWSort(this, chan.ModelOid, i);
			} else{
				BizNews.SetNewsModelChecked(this, chan.ModelOid, true);
				BizNews.SetNewsModelSort(this, chan.ModelOid, i);
			}
			i += 1;
		}

		for (NewsModel chan : this.otherAdapter.getChannnelLst()){
			if (mNewsType == 1 )
			{
				BizZW.SaveZWIsShow(this, chan.ModelOid, false);
				BizZW.SaveZWSort(this, chan.ModelOid, i);
			} else{
				BizNews.SetNewsModelChecked(this, chan.ModelOid, false);
				BizNews.SetNewsModelSort(this, chan.ModelOid, i);
			}
			i += 1;
		}
	}

	@Override
	protected boolean handleBackPressed() {
		// Saves only when the user list reports a change.
		if (userAdapter.isListChanged()) { //Whether has been modified
			saveChannel();
			setResult(RESULT_OK);
		}

		// Both back paths come here. Returning false lets the base class finish the activity with
		// this transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		return false;
	}
}
