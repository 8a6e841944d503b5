/*
 * Shows the paged news list of one topic, with a header row for the topic itself. onCreate reads
 * the topic from the intent's JSON and starts the first load through initArrays. The refresh and
 * load-more listeners call initArrays again, each with its own Handler; that Handler replaces or
 * extends the shared arrays list and then notifies the adapter. MyZTAdapter draws row 0 as the
 * topic header and each later row from arrays at position minus one, choosing one of three layouts
 * by NewsType. A click on a row opens NewsViewActivity with that row's entity as JSON.
 */
package com.solrovel;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovel.base.BaseActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizZW;
import com.solrovel.controls.PullDownView;
import com.solrovel.controls.ScrollOverListView;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.ViewHolder;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.RealResultEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 专题新闻列表Activity
 */
public class ZTNewsActivity extends BaseActivity {

	/**
	 * Application context cast to BizGlobal; its getSystemConfig decides in getView whether list
	 * thumbnails are shown.
	 */
	private BizGlobal bizglobal;
	/**
	 * Null until the first load is delivered, and getCount reports no rows until then. The first
	 * load and each refresh replace this list, and load more appends to it.
	 */
	private List<NewsEntity> arrays;// 数据数组
	private MyZTAdapter adapter;// 适配器
	private ScrollOverListView listView;
	/**
	 * Page number that initArrays sends with the request. A refresh resets it to 1 and load more
	 * raises it by one before requesting.
	 */
	private int pageIndex = 1;
	
	private Button btnBack;
	private PullDownView pullDownView;
	int startLeft;

	/**
	 * Above 1000 pixels, item rows get larger title and info text in getView.
	 */
	private static int ScreenWidth = 0;

	/**
	 * Topic fields are copied from the intent in onCreate; the header row shows title, info and
	 * picture, and ZTNewsOid goes into every page request.
	 */
	private String ZTNewsOid = "";
	private String ZTNewsTitle = "";
	private String ZTNewsInfo = "";
	private String ZTNewsPicPath = "";
	/** Set in onCreate from the intent; picks the command of this screen's requests. */
	private int mNewsType = 0;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ztnewslayout);
		bizglobal = (BizGlobal) getApplicationContext();

		btnBack = (Button) findViewById(R.id.button1);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent mainIntent = getIntent();
		// The "ListNews" extra must hold the JSON of a NewsEntity, because its fields are read
		// straight after parsing.
		NewsEntity obj = JsonHelper.parseObject(
				mainIntent.getStringExtra("ListNews"), NewsEntity.class);
		// When the extra is absent this is 2, which makes initArrays use the BizNews command; any
		// other value uses the BizZW command.
		mNewsType = mainIntent.getIntExtra("NewsModelType", 2);
		ZTNewsOid = obj.NewsId;
		ZTNewsTitle = obj.NewsTitle;
		ZTNewsInfo = obj.NewsTopContent;
		// Every occurrence of "small" is removed from the entity's image path, and the result is
		// used as the header picture.
		ZTNewsPicPath = obj.NewsImgPath.replace("small", "");

		pageIndex = 1;
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		ScreenWidth = dMetrics.widthPixels;

		// 下拉刷新配置
		pullDownView = (PullDownView) findViewById(R.id.pullDownView1);
		pullDownView.enableAutoFetchMore(true, 1);

		// 初始化
		adapter = new MyZTAdapter();

		// 获取ListView对象
		listView = pullDownView.getListView();
		listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
		// A fully transparent cache color hint keeps the list from painting a solid background
		// behind rows while scrolling.
		listView.setCacheColorHint(Color.parseColor("#00000000"));

		// The adapter is set before any data arrives; with arrays still null it reports zero rows,
		// so the list stays empty until the first handler runs.
		listView.setAdapter(adapter);
		
		// First load: the delivered page becomes the whole list, and the pull-down view is told
		// the initial load is done.
		initArrays(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				arrays = (List<NewsEntity>) msg.obj;
				adapter.notifyDataSetChanged();
				pullDownView.notifyDidDataLoad(false);
			}
		});

		// 下拉刷新监听
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				// Refresh starts again at page 1 and its result replaces the whole list, so rows
				// from later pages are dropped.
				pageIndex = 1;
				initArrays(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						arrays = (List<NewsEntity>) msg.obj;
						adapter.notifyDataSetChanged();
						// Passes whether the refreshed list came back empty.
						pullDownView.notifyDidRefresh(arrays.isEmpty());
					}
				});
			}

			@Override
			public void onLoadMore() {
				// Raised before the request so that the background call asks for the next page;
				// after the first load and two load-mores, page 3 is requested.
				pageIndex = pageIndex + 1;
				initArrays(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// New rows are appended in the order received, after the rows already
						// shown.
						for (NewsEntity obj : (List<NewsEntity>) msg.obj) {
							arrays.add(obj);
						}
						adapter.notifyDataSetChanged();
						// An empty page means there is no more to load.
						pullDownView.notifyDidLoadMore(((List<NewsEntity>) msg.obj).isEmpty());
					}
				});
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) return;// 专题头部
				Intent interNews = new Intent(ZTNewsActivity.this,
						NewsViewActivity.class);
				// The tag holds the id of the row currently bound to this view.
				interNews.putExtra("NewsOid", ((ViewHolder) view.getTag()).NewsOid);
				// Every row opened from this screen is sent with the news type "2", whatever the
				// row's own NewsType.
				interNews.putExtra("NewsType", "2");
				interNews.putExtra("NewsModelType", mNewsType);
				// Row n shows arrays.get(n - 1), as in getView.
				interNews.putExtra("ListNews", JsonHelper.toJSON(arrays.get(position - 1)));
				startActivity(interNews);
			}
		});
	}

	// 初始化数据数组
	private void initArrays(final Handler handler) {
		// The Callable builds and runs the request, and its result goes to the Callback. That
		// Callback posts the list to the given handler, so the handler's changes to arrays and the
		// adapter run on the thread where that Handler was created, the main thread here.
		doAsync(new Callable<RealResultEntity>() {

			@Override
			public RealResultEntity call() throws Exception {
				com.solrovel.helper.RealResultEntity objEntity;
				// mNewsType picks the command builder; both get the topic id and the current page
				// number as strings.
				if (mNewsType == 2) {
					objEntity = CmdHelper.GetResult(BizNews.GetZTNewsCmd(
							ZTNewsOid, String.valueOf(pageIndex),
							ZTNewsActivity.this), ZTNewsActivity.this);
				}else{
					objEntity = CmdHelper.GetResult(BizZW.GetZWZTNewsCmd(
							ZTNewsOid, String.valueOf(pageIndex),
							ZTNewsActivity.this), ZTNewsActivity.this);
				}
				return objEntity;
			}

		}, new com.solrovel.base.Callback<com.solrovel.helper.RealResultEntity>() {

			@Override
			public void onCallback(com.solrovel.helper.RealResultEntity resu) {
				// A failed request (no list) hands on an empty page.
				handler.obtainMessage(0, resu.resultList == null ? new ArrayList<NewsEntity>() : resu.resultList).sendToTarget();
			}
		});
	}

	// 专题新闻列表适配器
	private class MyZTAdapter extends BaseAdapter {

		/**
		 * The five listeners below differ only in the target view: this one sets the header
		 * background, the others set the thumbnail and the three gallery images. Each sets the
		 * loaded drawable, or newsdefaulticon on error, and skips holders lacking that view.
		 */
		SyncImageLoader.OnImageLoadListener<ViewHolder> imageHeadLoadListener = new SyncImageLoader.OnImageLoadListener<ViewHolder>() {

			@Override
			public void onImageLoad(Integer t, Drawable drawable,
					ViewHolder viewholder) {
				if (viewholder != null) {
					if (viewholder.ztHeader != null) {
						viewholder.ztHeader.setBackgroundDrawable(drawable);
					}
				}
			}

			@Override
			public void onError(Integer t, ViewHolder viewholder) {
				if (viewholder != null) {
					if (viewholder.ztHeader != null) {
						viewholder.ztHeader
								.setBackgroundResource(R.drawable.newsdefaulticon);
					}
				}
			}
		};

		SyncImageLoader.OnImageLoadListener<ViewHolder> imageLoadListener = new SyncImageLoader.OnImageLoadListener<ViewHolder>() {

			@Override
			public void onImageLoad(Integer t, Drawable drawable,
					ViewHolder viewholder) {
				if (viewholder != null) {
					if (viewholder.iv != null) {
						viewholder.iv.setBackgroundDrawable(drawable);
					}
				}
			}

			@Override
			public void onError(Integer t, ViewHolder viewholder) {
				if (viewholder != null) {
					if (viewholder.iv != null) {
						viewholder.iv
								.setBackgroundResource(R.drawable.newsdefaulticon);
					}
				}
			}
		};

		SyncImageLoader.OnImageLoadListener<ViewHolder> image01LoadListener = new SyncImageLoader.OnImageLoadListener<ViewHolder>() {

			@Override
			public void onImageLoad(Integer t, Drawable drawable,
					ViewHolder viewholder) {
				if (viewholder != null) {
					if (viewholder.Image01 != null) {
						viewholder.Image01.setBackgroundDrawable(drawable);
					}
				}
			}

			@Override
			public void onError(Integer t, ViewHolder viewholder) {
				if (viewholder != null) {
					if (viewholder.Image01 != null) {
						viewholder.Image01
								.setBackgroundResource(R.drawable.newsdefaulticon);
					}
				}
			}
		};

		SyncImageLoader.OnImageLoadListener<ViewHolder> image02LoadListener = new SyncImageLoader.OnImageLoadListener<ViewHolder>() {

			@Override
			public void onImageLoad(Integer t, Drawable drawable,
					ViewHolder viewholder) {
				if (viewholder != null) {
					if (viewholder.Image02 != null) {
						viewholder.Image02.setBackgroundDrawable(drawable);
					}
				}
			}

			@Override
			public void onError(Integer t, ViewHolder viewholder) {
				if (viewholder != null) {
					if (viewholder.Image02 != null) {
						viewholder.Image02
								.setBackgroundResource(R.drawable.newsdefaulticon);
					}
				}
			}
		};

		SyncImageLoader.OnImageLoadListener<ViewHolder> image03LoadListener = new SyncImageLoader.OnImageLoadListener<ViewHolder>() {

			@Override
			public void onImageLoad(Integer t, Drawable drawable,
					ViewHolder viewholder) {
				if (viewholder != null) {
					if (viewholder.Image03 != null) {
						viewholder.Image03.setBackgroundDrawable(drawable);
					}
				}
			}

			@Override
			public void onError(Integer t, ViewHolder viewholder) {
				if (viewholder != null) {
					if (viewholder.Image03 != null) {
						viewholder.Image03
								.setBackgroundResource(R.drawable.newsdefaulticon);
					}
				}
			}
		};

		/**
		 * One loader serves every row; the position and holder given to loadImage come back in the
		 * listener callbacks, which then fill that holder's view.
		 */
		SyncImageLoader syncImageLoader = new SyncImageLoader<ViewHolder>();

		public MyZTAdapter() {
		}

		@Override
		public int getCount() {
			// Position 0 always draws the header, and row n reads arrays.get(n - 1).
			return (arrays == null) ? 0 : arrays.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// No item object is returned; the click handler reads the row's data from arrays and
			// from the view's tag instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types let ListView recycle header and item views separately, so a recycled
			// view passed to getView matches the type of its position.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// 第一行为专题头部
			return position == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				ViewHolder zth = null;
				if (view == null) {
					zth = new ViewHolder();
					view = LayoutInflater.from(ZTNewsActivity.this).inflate(
							R.layout.ztheadlayout, null);

					zth.sItemTitle = (TextView) view
							.findViewById(R.id.txtTitle);
					zth.sItemInfo = (TextView) view.findViewById(R.id.txtInfo);
					zth.ztHeader = (RelativeLayout) view
							.findViewById(R.id.rlHeader);
				} else {
					// A recycled header view carries the holder stored in its tag on an earlier
					// bind.
					zth = (ViewHolder) view.getTag();
				}
				zth.sItemTitle.setText(ZTNewsTitle);
				zth.sItemInfo.setText(ZTNewsInfo);

				// The header picture is requested again every time row 0 is bound.
				syncImageLoader.loadImage(ZTNewsActivity.this, position, zth,
						ZTNewsPicPath, imageHeadLoadListener);
				view.setTag(zth);
			} else {
				ViewHolder holder = null;
				try {
					NewsEntity model = arrays .get(position - 1);
					
					if (view != null) {
						holder = (ViewHolder) view.getTag();
					}
					// A recycled item view is reused only when its holder's NewsType matches this
					// row's; a "5" view recycled for a "3" row would lack iv and sItemInfo, so a
					// new layout is inflated.
					if (view == null || !holder.NewsType.equals(model.NewsType)) {
						holder = new ViewHolder();
						view = LayoutInflater.from(ZTNewsActivity.this).inflate(
								R.layout.newsitemadapter, null);

						RelativeLayout commonNewsLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
						LinearLayout picNewsLayout = (LinearLayout) view.findViewById(R.id.picNewsView);
						RelativeLayout popularizeNewsLayout = (RelativeLayout) view.findViewById(R.id.popularizeNewsItem);
						
						// Type "5" uses the three-image section, "7" and "8" the popularize
						// section, and every other type the common section; exactly one section is
						// left visible.
						if (model.NewsType.equals("5")) {
							holder.Image01 = (ImageView) picNewsLayout.findViewById(R.id.img01);
							holder.Image02 = (ImageView) picNewsLayout.findViewById(R.id.img02);
							holder.Image03 = (ImageView) picNewsLayout.findViewById(R.id.img03);
							holder.sItemTitle = (TextView) picNewsLayout.findViewById(R.id.sItemTitle);
							holder.textTime = (TextView) picNewsLayout.findViewById(R.id.textTime);
							
							commonNewsLayout.setVisibility(View.GONE);
							picNewsLayout.setVisibility(View.VISIBLE);
							popularizeNewsLayout.setVisibility(View.GONE);
						} else if(model.NewsType.equals("7") || model.NewsType.equals("8")) {
							holder.iv = (ImageView) popularizeNewsLayout.findViewById(R.id.sItemIcon);
							holder.sItemTitle = (TextView) popularizeNewsLayout.findViewById(R.id.sItemTitle);
							holder.textTime = (TextView) popularizeNewsLayout.findViewById(R.id.textTime);
							holder.textNewsType = (TextView) popularizeNewsLayout.findViewById(R.id.textNewsType);
							
							commonNewsLayout.setVisibility(View.GONE);
							picNewsLayout.setVisibility(View.GONE);
							popularizeNewsLayout.setVisibility(View.VISIBLE);
						} else {
							holder.iv = (ImageView) view.findViewById(R.id.sItemIcon);
							holder.sItemInfo = (TextView) view.findViewById(R.id.sItemInfo);
							holder.sItemTitle = (TextView) view.findViewById(R.id.sItemTitle);
							holder.textTime = (TextView) view.findViewById(R.id.textTime);
							holder.textNewsType = (TextView) view.findViewById(R.id.textNewsType);
							
							commonNewsLayout.setVisibility(View.VISIBLE);
							picNewsLayout.setVisibility(View.GONE);
							popularizeNewsLayout.setVisibility(View.GONE);
						}
						
						holder.NewsType = model.NewsType;
						holder.NewsOid = model.NewsId;

						view.setTag(holder);
					}
					// Set again on every bind so that the tag of a reused view names the row now
					// shown, which the click handler reads.
					holder.NewsType = model.NewsType;
					holder.NewsOid = model.NewsId;
					
					holder.sItemTitle.setText(model.NewsTitle);
					holder.textTime.setText(NewsActivity.getTimeText(ZTNewsActivity.this, model.NewsPubTime));

					if (!model.NewsType.equals("5")) {
						// A thumbnail shows only when a system config exists, its IsShowPic is "1"
						// and the image path is longer than 55 characters; otherwise the icon view
						// is hidden.
						if (bizglobal.getSystemConfig() != null&& bizglobal.getSystemConfig().IsShowPic.equals("1")) {
							if(model.NewsImgPath != null && model.NewsImgPath.length() > 55) {
								holder.iv.setVisibility(View.VISIBLE);
								syncImageLoader.loadImage(ZTNewsActivity.this, position,
										holder, model.NewsImgPath, imageLoadListener);
							} else {
								holder.iv.setVisibility(View.GONE);
							}
						} else {
							holder.iv.setVisibility(View.GONE);
						}
						
						// Only the common layout fills sItemInfo, so types "7" and "8" skip the
						// summary text.
						if (!model.NewsType.equals("7") && !model.NewsType.equals("8")) {
							holder.sItemInfo.setText(model.NewsTopContent);
						}

						// The badge shows video only for type "3" with IncludeVideo equal to 1;
						// types "2", "7" and "8" get their own label and color, and any other type
						// hides the badge.
						if (model.NewsType.equals("3") && model.IncludeVideo == 1) {//是否视屏新闻
							holder.textNewsType.setVisibility(View.VISIBLE);
							holder.textNewsType.setText(R.string.news_type_vedio);
							holder.textNewsType.setTextColor(getResources().getColor(R.color.frame_green));
							holder.textNewsType.setBackgroundResource(R.drawable.corner_frame_green);
						} else if (model.NewsType.equals("2")) {//专题新闻
							holder.textNewsType.setVisibility(View.VISIBLE);
							holder.textNewsType.setText(R.string.news_type_special);
							holder.textNewsType.setTextColor(getResources().getColor(R.color.frame_blue));
							holder.textNewsType.setBackgroundResource(R.drawable.corner_frame_blue);
						} else if (model.NewsType.equals("7")) {//推广新闻
							holder.textNewsType.setVisibility(View.VISIBLE);
							holder.textNewsType.setText(R.string.news_type_popularize);
							holder.textNewsType.setTextColor(getResources().getColor(R.color.frame_red));
							holder.textNewsType.setBackgroundResource(R.drawable.corner_frame_red);
						} else if (model.NewsType.equals("8")) {//投票新闻
							holder.textNewsType.setVisibility(View.VISIBLE);
							holder.textNewsType.setText(R.string.news_type_vote);
							holder.textNewsType.setTextColor(getResources().getColor(R.color.frame_red));
							holder.textNewsType.setBackgroundResource(R.drawable.corner_frame_red);
						} else {
							holder.textNewsType.setVisibility(View.GONE);
						}
					} else {
						// NewsImages is a comma-separated list whose first three entries go to the
						// three image views; "a,b,c" puts a in Image01, b in Image02 and c in
						// Image03.
						String[] ims = model.NewsImages.split(",");
						syncImageLoader.loadImage(ZTNewsActivity.this, position, holder, ims[0], image01LoadListener);
						syncImageLoader.loadImage(ZTNewsActivity.this, position, holder, ims[1], image02LoadListener);
						syncImageLoader.loadImage(ZTNewsActivity.this, position, holder, ims[2], image03LoadListener);
					}

					holder.vType = 2;

					// On screens wider than 1000 pixels, the title is set to size 15 and the info
					// text to size 12.
					if (ScreenWidth > 1000) {
						holder.sItemTitle.setTextSize(15);
						holder.sItemInfo.setTextSize(12);
					}

				} catch (Exception e) {
				}
			}
			return view;
		}
		
	}

}
