/*
 * Shows one vote fetched by a news id: a header with title, start and end times, description image
 * and total, above a pull-down list of options whose counts can be tapped to cast a vote. onCreate
 * reads the id from the launching intent, builds the views in initView, then calls requestData.
 * requestData passes the command to doAsync and hands the result to a Handler, which decrypts it,
 * parses it with Gson into mVoteEntity, and fills the header and the adapter. mVoteEntity is the
 * shared state read by the description click, by each row's rendering and by every refresh. A vote
 * goes through the same doAsync-plus-Handler path in vote, and a success code calls requestData
 * again so the counts are reloaded.
 */
package com.solrovel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.NewsViewActivity;
import com.solrovel.R;
import com.solrovel.SyncImageLoader;
import com.solrovel.base.BaseActivity;
import com.solrovel.base.Callback;
import com.solrovel.biz.BizNews;
import com.solrovel.controls.PullDownView;
import com.solrovel.entity.VoteEntity;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.helper.SymmetricMethod;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * 投票主activity，包括投票列表
 *
 */
public class VoteActivity extends BaseActivity implements OnItemClickListener {
	/**
	 * Extra key for the news id; getBundle and startActivity both write it under this key and
	 * onCreate reads it back from the launching Intent.
	 */
	public static final String EXTRA_NEWS_OID = "news_oid";
	/**
	 * 文字类型投票
	 */
	public static final String SHOW_TYPE_TEXT = "1";
	
	/**
	 * 图片类型投票
	 */
	public static final String SHOW_TYPE_IMAGE = "2";
	
	/**
	 * 异步加载图片
	 */
	private SyncImageLoader<TextView> mSyncImageLoader;
	
	/**
	 * layout管理器
	 */
	private LayoutInflater mInflater = null;
	
	/**
	 * 投票顶部信息控件
	 */
	private TextView mVoteTitleView = null;
	/**
	 * These header views live inside the inflated header layout, not the activity layout, and
	 * their text is set only by initHeaderView.
	 */
	private TextView mVoteStartTimeView = null;
	private TextView mVoteEndTimeView = null;
	private TextView mVoteDescriptionView = null;
	private TextView mVoteListTipView = null;
	private TextView mVoteTotalView = null;
	
	/**
	 * 选项列表控件
	 */
	private PullDownView mVoteListView = null;
	/**
	 * Created in initView before the list receives it; it starts with no data, so the list shows
	 * only the header until the first response arrives.
	 */
	private VoteAdapter mVoteAdapter = null;
	
	/**
	 * 投票数据
	 */
	private VoteEntity mVoteEntity = null;
	/**
	 * Read once in onCreate and reused for every reload, both pull-to-refresh and the reload after
	 * a successful vote.
	 */
	private String mNewsOid = null;
	
	/**
	 * Packs the news id under the same key that startActivity puts on its Intent.
	 */
	public static Bundle getBundle(String newsOid) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_NEWS_OID, newsOid);
		
		return bundle;
	}
	
	/**
	 * Without the extra, mNewsOid is null and that null is passed on to the vote-info command.
	 */
	public static void startActivity(Activity activity, String newsOid) {
		Intent intent = new Intent(activity, VoteActivity.class);
		intent.putExtra(EXTRA_NEWS_OID, newsOid);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.vote_layout);
		
		mInflater = LayoutInflater.from(this);
		mSyncImageLoader = new SyncImageLoader<TextView>();
		
		mNewsOid = getIntent().getStringExtra(EXTRA_NEWS_OID);
		
		// initView must run before requestData, because the response handler writes into the
		// header views and adapter that initView creates.
		initView();
		requestData(mNewsOid);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		View titleLayout = findViewById(R.id.rl_vote_layout_title);
		TextView titleView = (TextView) titleLayout.findViewById(R.id.title);
		Button backView = (Button) titleLayout.findViewById(R.id.back);
		titleView.setText(R.string.news_vote_title);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Inflated with no parent and added as a list header, so it scrolls with the options and
		// shifts every list position by the header count, which onItemClick subtracts.
		View headerLayout = mInflater.inflate(R.layout.vote_header_layout, null);
		mVoteTitleView = (TextView) headerLayout.findViewById(R.id.tv_vote_title);
		mVoteStartTimeView = (TextView) headerLayout.findViewById(R.id.tv_vote_start_time);
		mVoteEndTimeView = (TextView) headerLayout.findViewById(R.id.tv_vote_end_time);
		mVoteDescriptionView = (TextView) headerLayout.findViewById(R.id.tv_vote_description);
		mVoteListTipView = (TextView) headerLayout.findViewById(R.id.tv_vote_list_tip);
		mVoteTotalView = (TextView) headerLayout.findViewById(R.id.tv_vote_total_count);
		
		//投票描述点击后，查看
		mVoteDescriptionView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 投票数据未加载时不响应
				if (mVoteEntity == null) {
					return;
				}
				NewsViewActivity.startActivity(VoteActivity.this, SHOW_TYPE_IMAGE,
						2, mVoteEntity.showType, mVoteEntity.newsOid,
						mVoteEntity.headNewsEntity);
			}
		});
		
		mVoteAdapter = new VoteAdapter();
		
		mVoteListView = (PullDownView) findViewById(R.id.lv_vote_layout);
		// The header is added before setAdapter, which older ListView versions require for header
		// views to appear.
		mVoteListView.getListView().addHeaderView(headerLayout);
		mVoteListView.getListView().setAdapter(mVoteAdapter);
		mVoteListView.getListView().setOnItemClickListener(this);
		mVoteListView.getListView().setDivider(getResources().getDrawable(R.drawable.list_divider));
		// A fully transparent cache colour hint keeps the list from painting a solid background
		// while it scrolls.
		mVoteListView.getListView().setCacheColorHint(Color.parseColor("#00000000"));
		// Only pull-down refresh is turned on; it re-requests the whole vote with the same id.
		mVoteListView.enablePullDown(true);
		mVoteListView.enableLoadMore(false);
		mVoteListView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			
			@Override
			public void onRefresh() {
				requestData(mNewsOid);
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
	}

	/**
	 * 初始化投票顶部信息
	 * @param voteEntity
	 */
	private void initHeaderView(VoteEntity voteEntity) {
		mVoteTitleView.setText(voteEntity.voteTitle);
		// The start and end times are inserted as format arguments into string resources, so the
		// surrounding text comes from the resource and the raw values appear as given.
		mVoteStartTimeView.setText(getString(R.string.news_vote_start_time, voteEntity.voteStartTime));
		mVoteEndTimeView.setText(getString(R.string.news_vote_end_time, voteEntity.voteEndTime));
		
		// The description image becomes the background of the description TextView; a null
		// drawable and a load error both fall back to the default news icon.
		SyncImageLoader.OnImageLoadListener<TextView> imageLoader = new SyncImageLoader.OnImageLoadListener<TextView>() {
			
			@Override
			public void onImageLoad(Integer t, Drawable drawable, TextView imageView) {
				if (drawable == null) {
					imageView.setBackgroundResource(R.drawable.newsdefaulticon);
				} else {
					imageView.setBackgroundDrawable(drawable);
				}
			}

			@Override
			public void onError(Integer t, TextView imageView) {
				imageView.setBackgroundResource(R.drawable.newsdefaulticon);
			}
		};
		// Index 0 is passed as the position argument, which neither listener reads.
		mSyncImageLoader.loadImage(this, 0, mVoteDescriptionView, voteEntity.voteDescriptionImageUrl,
				imageLoader);
		mVoteListTipView.setText(getString(R.string.news_vote_list_tip));
		mVoteTotalView.setText(getString(R.string.news_vote_total_count, voteEntity.voteTotalCount));
	}

	/**
	 * 获取投票数据并加载
	 * @param newsOid
	 */
	private void requestData(final String newsOid) {
		// The no-argument Handler binds to the thread that calls requestData (onCreate, the
		// refresh listener or vote's handler, all on the main thread), so handleMessage can touch
		// views.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				RealResultEntity obj = (RealResultEntity) msg.obj;			
				try {
					// ResultStr holds an encrypted payload that is decrypted to JSON and mapped
					// onto VoteEntity. If either step throws, the exception is only printed and
					// mVoteEntity keeps its earlier value, so a failed refresh redraws the
					// previous vote.
					String json = SymmetricMethod.decryptString(obj.resultEntity.ResultStr);
					mVoteEntity = (new Gson()).fromJson(json, VoteEntity.class);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				if (mVoteEntity != null) {
					initHeaderView(mVoteEntity);
					mVoteAdapter.setData(mVoteEntity.voteList);
				}
				
				// Called whether or not data arrived, so the pull-down indicator is reset after
				// every response.
				mVoteListView.notifyDidDataLoad(false);
			}
		};
		
		// doAsync receives the command to run and a callback; the callback does no UI work itself
		// but posts the result to the Handler, so view updates happen on the Handler's thread.
		doAsync(new Callable<RealResultEntity>() {
			@Override
			public RealResultEntity call() throws Exception {
				CmdEntity cmd = BizNews.getVoteInfoCmd(VoteActivity.this,newsOid);
				return CmdHelper.GetResult(cmd,VoteActivity.this);
			}
		}, new Callback<RealResultEntity>() {

			@Override
			public void onCallback(RealResultEntity resu) {
				handler.obtainMessage(0, resu).sendToTarget();
			}
		});
	}
	
	/**
	 * 投票
	 * @param view
	 * @param newsOid
	 */
	private void vote(TextView view, final String newsOid) {
		// Same pattern as requestData, but ResultStr is compared here as plain text, with no
		// decryption.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				RealResultEntity obj = (RealResultEntity) msg.obj;

				// Each result code picks its own toast. "1" also reloads the data so counts and
				// total show the new vote. A failed request (no result string), 9 or a value
				// containing "Error" shows the failure toast; any other value shows nothing.
				if ("1".equals(obj.resultEntity.ResultStr)) {
					Toast
							.makeText(
									VoteActivity.this,
									getString(R.string.news_vote_success),
									Toast.LENGTH_LONG).show();
					requestData(mNewsOid);
				} else if ("2".equals(obj.resultEntity.ResultStr)) {
					Toast.makeText(
							VoteActivity.this,
							getString(R.string.news_vote_overtime),
							Toast.LENGTH_LONG).show();
				} else if ("7".equals(obj.resultEntity.ResultStr)) {
					Toast.makeText(
							VoteActivity.this,
							getString(R.string.news_vote_overtimes),
							Toast.LENGTH_LONG).show();
				} else if ("8".equals(obj.resultEntity.ResultStr)) {
					Toast.makeText(
							VoteActivity.this,
							getString(R.string.news_vote_register),
							Toast.LENGTH_LONG).show();
				} else if (obj.resultEntity.isError || "9".equals(obj.resultEntity.ResultStr)
						|| obj.resultEntity.ResultStr.contains("Error")) {
					Toast.makeText(
							VoteActivity.this,
							getString(R.string.news_vote_failure),
							Toast.LENGTH_LONG).show();
				}
			}
		};
		
		doAsync(new Callable<RealResultEntity>() {
			@Override
			public RealResultEntity call() throws Exception {
				// newsOid here is the tapped option's own id from its VoteItem, not the screen's
				// mNewsOid.
				CmdEntity cmd = BizNews.getVoteCmd(VoteActivity.this,newsOid);
				return CmdHelper.GetResult(cmd,VoteActivity.this);
			}
		}, new Callback<RealResultEntity>() {

			@Override
			public void onCallback(RealResultEntity resu) {
				handler.obtainMessage(0, resu).sendToTarget();
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions include header rows. With the one header added in initView, tapping position 3
		// gives index 2, the third option, and tapping the header gives -1. The upper bound
		// rejects any position past the last option.
		int index = position - mVoteListView.getListView().getHeaderViewsCount();
		// 点击列表头部时不对应任何选项
		if (index < 0 || index >= mVoteAdapter.getCount()) {
			return;
		}
		VoteEntity.VoteItem voteItem = mVoteAdapter.getItem(index);
		// Opens the option's own content, using the option's showType and newsOid rather than the
		// vote's.
		NewsViewActivity.startActivity(this, SHOW_TYPE_IMAGE,
				2, voteItem.showType,
				voteItem.newsOid, voteItem.itemNewsEntity);
	}
	
	/**
	 * 选项列表适配器
	 */
	private class VoteAdapter extends BaseAdapter {
		/**
		 * Holds the list passed to setData as is; until the first successful response it is null,
		 * which getCount treats as empty and getItem answers with null.
		 */
		private ArrayList<VoteEntity.VoteItem> mData = null;

		/**
		 * Replaces the list reference and asks the list to redraw; passing null empties it.
		 */
		public void setData(ArrayList<VoteEntity.VoteItem> data) {
			mData = data;
			notifyDataSetChanged();
		}

		// 决定数量
		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public VoteEntity.VoteItem getItem(int position) {
			return mData == null ? null : mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so row lookups go by position, as onItemClick does.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a row is inflated only when convertView is null, and its two
			// views are cached in a ViewHolder tag so later reuse skips findViewById.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.vote_item, null);
				
				viewHolder.tipView = (TextView) convertView.findViewById(R.id.tv_vote_tip);
				viewHolder.praiseView = (TextView) convertView.findViewById(R.id.tv_vote_count);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final VoteEntity.VoteItem voteItem = mData.get(position);
			// mVoteEntity is non-null here because setData is only called from requestData's
			// handler after mVoteEntity has been set.
			if (SHOW_TYPE_IMAGE.equals(mVoteEntity.showType)) {
				// Image-type options clear the text and show the image as the row's background,
				// with the same default-icon fallback as the header.
				viewHolder.tipView.setText("");
				SyncImageLoader.OnImageLoadListener<TextView> imageLoader = new SyncImageLoader.OnImageLoadListener<TextView>() {
					
					@Override
					public void onImageLoad(Integer t, Drawable drawable, TextView imageView) {
						if (drawable == null) {
							imageView.setBackgroundResource(R.drawable.newsdefaulticon);
						} else {
							imageView.setBackgroundDrawable(drawable);
						}
					}

					@Override
					public void onError(Integer t, TextView imageView) {
						imageView.setBackgroundResource(R.drawable.newsdefaulticon);
					}
				};
				mSyncImageLoader.loadImage(VoteActivity.this, 0, viewHolder.tipView,
						voteItem.voteImageUrl, imageLoader);
			} else {
				viewHolder.tipView.setText(voteItem.voteDescription);
				// Clears any image that a recycled row kept from an earlier image-type bind.
				viewHolder.tipView.setBackgroundDrawable(null);
			}
			
			viewHolder.praiseView.setText(getString(R.string.news_vote_count,
					voteItem.voteCount));
			
			// A new listener is set on every bind so a recycled row votes for the option it now
			// shows. Tapping the count casts the vote, while tapping elsewhere on the row opens
			// the option through onItemClick.
			viewHolder.praiseView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					vote((TextView) view, voteItem.newsOid);
				}
			});
			
			return convertView;
		}
		
		private class ViewHolder {
			private TextView tipView;
			private TextView praiseView;
		}
	}
}
