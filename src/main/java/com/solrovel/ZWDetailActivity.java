/*
 * Shows one parent column's sub-columns as a horizontal strip of picture buttons above a
 * pull-to-refresh news list, whose first row can be a pager of top pictures. onCreate copies the
 * ParentGuid extra into the static ModelOid and builds the strip. It then starts two asynchronous
 * loads: InitTopPics fills arrayTopNews, and initArrays fetches a news page and passes it through
 * a Handler, which stores it in arrays and notifies MyZWAdapter. Pull-to-refresh resets pageIndex
 * to 1 and replaces arrays, while load-more increments pageIndex and appends. getCount, getView
 * and the row click handler all shift positions by headerRows(), so any change to the header must
 * keep them in step.
 */
package com.solrovel;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovel.base.Callback;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizZW;
import com.solrovel.controls.PullDownView;
import com.solrovel.controls.ScrollOverListView;
import com.solrovel.controls.SlidingLayout;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.TopPicNews;
import com.solrovel.entity.ViewHolder;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.RealResultEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every GestureDetector.OnGestureListener method below returns false or does nothing, so the
 * detector built in onCreate consumes no gesture.
 */
public class ZWDetailActivity extends LoginBaseActvity   implements GestureDetector.OnGestureListener {

	private RelativeLayout mainFrm;
	private SlidingLayout slidingLayout;
	private Button btnLogin;
	
	
	private static int TextValue=0;
	
	/**
	 * Static, so the value survives across instances of this activity; both background commands
	 * read it when they run, not when they are queued.
	 */
	private static String ModelOid="";  //保存栏目父对象Guid
	/**
	 * Static page counter read inside initArrays' background call; onCreate and onRefresh set it
	 * to 1, and onLoadMore raises it by one.
	 */
	private static int pageIndex=1;//页码
	  /**
     * 手势操作类
     */
    private GestureDetector detector;//手势识别
    private ArrayList<Drawable> toppics;//顶部图片数组
    private ArrayList<TextView> allTitles;//所有的头条标题
    /**
     * Stays null until the first page arrives, and getCount reports 0 rows while it is null, even
     * when top pictures are already loaded.
     */
    private List<NewsEntity> arrays;  //保存新闻数据的编辑需要
 
    private LayoutInflater layoutInflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zwdeptlayout);
		bizglobal=(BizGlobal)getApplicationContext();
		titleView=(TextView)findViewById(R.id.txt_Title);
		btnBack=(Button)findViewById(R.id.button1);
		btnBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		// The ParentGuid extra is used twice: it picks the sub-columns for the strip and, through
		// ModelOid, scopes every news and picture command.
		Intent mainIntent=getIntent();
		titleView.setText(mainIntent.getStringExtra("Title"));
		ModelOid=mainIntent.getStringExtra("ParentGuid");
		LinearLayout menuLinerLayout = (LinearLayout) findViewById(R.id.linearLayoutMenu);
		menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
	    		LinearLayout.LayoutParams.WRAP_CONTENT,1f);
	    layoutParams.gravity=Gravity.CENTER_HORIZONTAL;
	    // Each sub-column gets one inflated zwdetailmodel view, added to the horizontal menu with
	    // weight 1 so the buttons share the width evenly.
	    ArrayList<ZWModelEntity> newsModels=BizZW.GetUsedZWModel(this, mainIntent.getStringExtra("ParentGuid"));
		RelativeLayout layout1=(RelativeLayout)findViewById(R.id.relativeLayout2);
	    for(int i=0;i<newsModels.size();i++)
	    {
	    	// Final copy, because the click listener and the picture thread below both capture it
	    	// after the loop moves on.
	    	final ZWModelEntity objEntity=newsModels.get(i);
	    	LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	    			LinearLayout.LayoutParams.FILL_PARENT,1f);
	    	btnLayoutParams.setMargins(10,0,10,0);
	    	LayoutInflater inflater=LayoutInflater.from(this);
		    View view= inflater.inflate(R.layout.zwdetailmodel, null);
		    view.setPadding(15,0, 15, 0);
		    final Button btnView=(Button)view.findViewById(R.id.ZwModelButton);
			
		    btnView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
		    		 // Opens NewsActivity in department mode: IsDeptModel "1" plus the
		    		 // sub-column's guid and name.
		    		 Intent intent=new Intent(ZWDetailActivity.this,NewsActivity.class);
		    		 intent.putExtra("IsDeptModel", "1");
		             intent.putExtra("DeptModelOid", objEntity.ModelGuid);
		             intent.putExtra("DeptModelName", objEntity.ModelName);
		             startActivity(intent);
				}
			});
		   // Each button gets its own thread to fetch its picture; the drawable is applied on the
		   // UI thread, a null result falls back to newsdefaulticon, and an exception leaves the
		   // layout's own background.
		   new Thread(new Runnable()
		    {
				@Override
				public void run() 
				{
					try
					{
						final Drawable dd=SyncImageLoader.loadImageFromUrl(ZWDetailActivity.this, BizZW.GetZWPicUrl(ZWDetailActivity.this, objEntity.ModelPicPath));
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if(dd!=null)
									btnView.setBackgroundDrawable(dd);
								else
									btnView.setBackgroundResource(R.drawable.newsdefaulticon); 
							}
						});
					} 
					catch (Exception e) 
					{			
					}
				}
			}).start();
		    TextView textView=(TextView)view.findViewById(R.id.ZwModelText);
		    textView.setText(objEntity.ModelName);
		    menuLinerLayout.addView(view,btnLayoutParams);
		}

		slidingLayout = (SlidingLayout) findViewById(R.id.slidingLayout);
		mainFrm = (RelativeLayout) findViewById(R.id.frmContent);
		btnLogin=(Button)findViewById(R.id.userbtn1);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One button toggles the sliding menu: it scrolls to the right layout when the
				// left one is showing, otherwise to the left.
				if (slidingLayout.isLeftLayoutVisible()) {// 根据左布局是否可见设置不同的打开方式
					slidingLayout.scrollToRightLayout();
				} else {
					slidingLayout.scrollToLeftLayout();
				}
			}
		});

		// Resets the shared static counter, because an earlier instance may have left it at a
		// higher page.
		pageIndex=1;
		inflater=getLayoutInflater();
		
		pullDownView = (PullDownView) findViewById(R.id.pullDownView1);
		pullDownView.enableAutoFetchMore(true, 1);
		adapter=new MyZWAdapter();
		listView = pullDownView.getListView();
		listView.setDivider(null); //去掉分隔线
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setAdapter(adapter);
		slidingLayout.setScrollEvent(listView);
		window_width = (int) getResources().getDimension(R.dimen.window_width);
		detector=new GestureDetector(this);  
		
		 // Both loads run asynchronously, the top pictures first. With arrayTopNews set, position 0
		 // draws the header pager and row n shows arrays.get(n - 1); otherwise row n shows arrays.get(n).
		 InitTopPics();//加载头条新闻图片
		 // Initial load: the handler runs on the main thread, replaces arrays with page 1 and
		 // tells pullDownView that loading has finished.
		 initArrays(new Handler(){
				 @Override
				public void handleMessage(Message msg) 
				{
					arrays=(List<NewsEntity>)msg.obj;
					adapter.notifyDataSetChanged(); 
					pullDownView.notifyDidDataLoad(false);
				}
			 });
		
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh()
			{
				pageIndex=1;
				initArrays(new Handler(){
					 @Override
					public void handleMessage(Message msg) {
						arrays=(List<NewsEntity>)msg.obj;
						adapter.notifyDataSetChanged(); 
						// The refresh result reports whether page 1 came back empty.
						pullDownView.notifyDidRefresh(arrays.isEmpty());
					}
				 });
			}

			@Override
			public void onLoadMore() 
			{
				            // The counter is raised before the request because the background call
				            // reads pageIndex only when it runs; after page 1, this asks for page
				            // 2.
				            pageIndex++;
							initArrays(new Handler(){
								 @Override
									public void handleMessage(Message msg) {
									  // The new page is appended to arrays in server order; an
									  // empty page adds nothing and is reported as true to
									  // notifyDidLoadMore.
									  List<NewsEntity>  _arrays=(List<NewsEntity>)msg.obj;
									  for(NewsEntity obj:_arrays)
									  {
										  arrays.add(obj);
									  }
										adapter.notifyDataSetChanged(); 
										pullDownView.notifyDidLoadMore(_arrays.isEmpty());
									}
								 });
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){//为listview自带OnItemClickListener 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// A header click is ignored; with pictures loaded, tapping position 3 sends
				// arrays.get(2) as ListNews.
				if (position < headerRows()) return;// 头条图片
				// Rows read arrays as getView does, and the row's ViewHolder supplies NewsOid.
				// NewsType "2" marks a list item, while header pictures send "3".
				Intent newsIntent = new Intent(ZWDetailActivity.this, NewsViewActivity.class);							 
					// getView sets this tag on every news row, so the holder's NewsOid belongs to
					// the tapped row.
					ViewHolder vh=(ViewHolder)view.getTag();
					newsIntent.putExtra("NewsOid",vh.NewsOid);
					newsIntent.putExtra("NewsType",  "2");
					newsIntent.putExtra("NewsModelType",1);
					newsIntent.putExtra("ListNews",JsonHelper.toJSON(arrays.get(position - headerRows())));
				startActivity(newsIntent);
		    }
		});
		
		onLoginCreate();	
	}

	private PullDownView pullDownView;
	private ScrollOverListView listView;
	private BizGlobal bizglobal;
	private Button btnBack;
	private Button btnMore;
	private MyZWAdapter adapter;
	private LayoutInflater inflater;
	private List<TopPicNews> arrayTopNews;    //头条新闻
	private TextView titleView;
	private View headView;
	private int frameheight;
	int startLeft;
	
	/** 1 while the list starts with the top pictures header, else 0. */
	private int headerRows() {
		return arrayTopNews == null ? 0 : 1;
	}

	private void InitTopPics()
	{
		   // The background call writes arrayTopNews directly and the callback is empty, so no
		   // redraw follows; the header appears at the next notifyDataSetChanged, for example when
		   // a news page arrives.
		   doAsync(new Callable<RealResultEntity>()
	    		{
	    			@SuppressWarnings("unchecked")
					@Override
					public RealResultEntity call() throws Exception 
					{
						RealResultEntity objEntity=CmdHelper.GetResult(BizZW.GetPicNewsCmd(ZWDetailActivity.this,"1",ModelOid), ZWDetailActivity.this);   //得到头条新闻数据
						arrayTopNews=(List<TopPicNews>)objEntity.resultList;
						return objEntity;
					}
	    		}, new Callback<RealResultEntity>() {
	    		@Override
	    		public void onCallback(RealResultEntity objEntity) {
	    		}
	    	});
	}
	
	/**
	 * Loads the page named by pageIndex at the time call() runs, not when initArrays is called,
	 * and hands resultList (an empty page when the request failed) to the given handler as message what 0.
	 */
	private void initArrays(final Handler handler){
		doAsync(new Callable<RealResultEntity>(){
			@SuppressWarnings({ "unchecked", "static-access" })
			@Override
			public RealResultEntity call() throws Exception
			{
				return CmdHelper.GetResult(BizZW.GetNewsCmd("1",ModelOid,String.valueOf(pageIndex),ZWDetailActivity.this),ZWDetailActivity.this);
			}
		},new Callback<RealResultEntity>(){
			@Override
			public void onCallback(RealResultEntity resu) 
			{
				// Because each Handler is created on the main thread in onCreate, sendToTarget
				// delivers the list to handleMessage there, where views may be touched.
				handler.obtainMessage(0, resu.resultList==null?new ArrayList<NewsEntity>():resu.resultList).sendToTarget();
			}

		});
	}
	private int window_width;  
    @Override  
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {  
        return false;  
    }  
    @Override  
    public boolean onDown(MotionEvent arg0) {  
        return false;  
    }  
    @Override  
    public void onLongPress(MotionEvent e) {  
  
    }  

    @Override  
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {  
        return false;  
    }  
    @Override  
    public void onShowPress(MotionEvent e) {  
  
    }  
    @Override  
    public boolean onSingleTapUp(MotionEvent e) {  
        return false;  
    }  

    /*
     * ViewPager的适配器 viewpager对图片的管理 view的设置方法
     */
    private class ZWViewPagerAdapter extends PagerAdapter {

    	/**
    	 * Pages are the ImageViews built in getView; instantiateItem adds the view at a position
    	 * to the pager and returns that same view as its key, which isViewFromObject then matches
    	 * by identity.
    	 */
    	private List<View> zwviews = null;

		public ZWViewPagerAdapter(List<View> zviews) {
			this.zwviews = zviews;
		}

		/**
		 * Removing the same view lets instantiateItem add it again when the page scrolls back into
		 * range.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(zwviews.get(position));
		}

		@Override
		public int getCount() {

			return (zwviews != null) ? zwviews.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(zwviews.get(position));
			return zwviews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private class MyZWAdapter extends BaseAdapter 
	{
		public MyZWAdapter()
		{
	
		}
		@Override
		public int getCount() {
			// With 10 stories and pictures loaded this gives 11 rows; with arrays still null it
			// gives 0.
			return arrays==null?0:arrays.size()+headerRows();
		}
		@Override
		public Object getItem(int position) 
		{
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * 实现了BaseAdapter的getViewTypeCount和getItemViewType
		 * 这两个方法会告诉ListView实现两种item view，从而再加上convertView
		 * @param position
		 * @return
		 */
		@Override
		public int getItemViewType(int position) {
			// Position 0 is type 0 whether or not a header exists; getView also checks
			// arrayTopNews, so without pictures row 0 is built as a news row.
			return (position==0)?0:1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		/**
		 * Views of the header row, assigned each time getView inflates it; the page-change
		 * listener reads imageViews and subtitleView through these fields.
		 */
		private ViewPager viewPager;
		private TextView subtitleView;
		private LinearLayout ll_point;
		private ArrayList<ImageView>imageViews;
		/**
		 * 获取view在ViewPager页面中的索引值
		 * @param view 当前显示的为主页的view
		 * @return
		 */
		private int getPageIndex(View view){
			// Identity search through the header pages; a view that is not found yields 0, the
			// same as the first page.
			for (int t=0;t<views.size();t++){
				if (view==views.get(t)){
					return t;
				}
			}
			return 0;
		}
		
		public ViewPager getviewPager(){
			return viewPager;
		}
		
		/**
		 * 加载图片资源，除了加载ListView的item，还另外加载上面那部分ViewPager的相关主页资源
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// The header is built only when convertView is null, so a recycled header comes back
			// unchanged with its pictures and dots already set up.
			if(getItemViewType(position) ==0&&arrayTopNews!=null) //头条新闻
			{
			
				if(convertView == null){
					ViewHolder holder = new ViewHolder();
					// 如果没有convertView，说明item的第一种view不会被重用，加载第一种view
					// 填充主页内容
					convertView=LayoutInflater.from(ZWDetailActivity.this).inflate(R.layout.zwhead_image, null);
					viewPager = (ViewPager) convertView.findViewById(R.id.zwviewpager);
					subtitleView = (TextView) convertView.findViewById(R.id.zwtextView1);
					ll_point = (LinearLayout) convertView.findViewById(R.id.zwll_point);
					 
					// Pager page n matches arrayTopNews.get(n) and imageViews.get(n), since all
					// three lists are filled in the same order; selection clears every dot,
					// focuses dot n and shows title n.
					viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						
						@Override
						public void onPageSelected(int pageIndex) {
							for(int i=0;i<imageViews.size();i++)
							{
								imageViews.get(i).setImageResource(R.drawable.indicator);
							}
							imageViews.get(pageIndex).setImageResource(R.drawable.indicator_focused);
							subtitleView.setText(arrayTopNews.get(pageIndex).NewsTitle);
						}
						
						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						}
						
						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
					views = new ArrayList<View>();

					// One FIT_XY ImageView per top story, each loaded on its own thread.
					for(int i=0;i< arrayTopNews.size(); i++){
							final int indexId=i;
							final ImageView imageView = new ImageView(ZWDetailActivity.this);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							Thread t = new Thread(new Runnable() {
								
								@Override
								public void run() {
									try {
										// Pictures are fetched only when the global IsShowPic
										// setting is "1"; otherwise the page gets the default
										// background, and an IOException is only printed.
										if(bizglobal.getSystemConfig().IsShowPic.equals("1"))
										{
											final Drawable dd=SyncImageLoader.loadImageFromUrl(ZWDetailActivity.this, arrayTopNews.get(indexId).NewsImgPath);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													imageView.setImageDrawable(dd);
												}
											});
										}
										else
										{
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													imageView.setBackgroundResource(R.drawable.newsdefaulticon);
												}
											});
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							});
							t.start();
							// Opens the story with NewsType "3", its NewsId, and the whole
							// TopPicNews as JSON.
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
                                Intent newsIntent = new Intent(ZWDetailActivity.this, NewsViewActivity.class);						
                                
                                	newsIntent.putExtra("NewsType","3");
        							newsIntent.putExtra("NewsOid", arrayTopNews.get(indexId).NewsId);
        							newsIntent.putExtra("NewsModelType","1");
        							newsIntent.putExtra("TopicNews",JsonHelper.toJSON(arrayTopNews.get(indexId)));  //转成json
                                	startActivity(newsIntent);  
								}
						    });
							views.add(imageView);
					}
					viewPager.setAdapter(new ZWViewPagerAdapter(views));
					// One dot per picture, with 10-pixel margins on each side, added to ll_point.
					imageViews=new ArrayList<ImageView>();
					for(int i=0;i<arrayTopNews.size();i++)
					{
						ImageView imageView = new ImageView(ZWDetailActivity.this);
						imageView.setBackgroundResource(R.drawable.indicator);
						
						//设置每个小圆点左右两边的间距
						 
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
						layoutParams.leftMargin = 10;
						layoutParams.rightMargin=10;
	
						ll_point.addView(imageView,layoutParams);
						imageViews.add(imageView);
					}
					// The first dot and title are set only when there is at least one picture,
					// because an empty list has no index 0.
					if(arrayTopNews.size()>0)
					{
						imageViews.get(0).setImageResource(R.drawable.indicator_focused);
						subtitleView.setText(arrayTopNews.get(0).NewsTitle);
					}
				
				}
			}
			else{
				// With the header present, position 1 reads arrays.get(0); without it, position 0
				// does.
				final NewsEntity model=arrays.get(position-headerRows());
				ViewHolder holder;
				// One holder per inflated row, stored as the row's tag; a recycled row reuses its
				// holder and every field below is overwritten for the new story.
				if(convertView == null)
				{
					holder = new ViewHolder();
					convertView=LayoutInflater.from(ZWDetailActivity.this).inflate(R.layout.newsitemadapter, null); 
					holder.iv = (ImageView) convertView.findViewById(R.id.sItemIcon);
					holder.sItemTitle= (TextView)convertView.findViewById(R.id.sItemTitle);
					holder.sItemInfo=(TextView)convertView.findViewById(R.id.sItemInfo);         
                    convertView.setTag(holder);
				}
				else
				{
					    holder=(ViewHolder) convertView.getTag();
				}
						holder.NewsOid=model.NewsId;
						if(bizglobal.getSystemConfig().IsShowPic.equals("1"))
						{
							// For example, a 30-character path hides the icon even when pictures
							// are enabled.
							if(model.NewsImgPath!=null&&model.NewsImgPath.length()>50) //大于正常的URL地址
							{
								holder.iv.setVisibility(View.VISIBLE);
								// The loader receives this row's holder, and the listener finds
								// the row again with findViewWithTag(holder) once the image is
								// ready.
								syncImageLoader.loadImage(ZWDetailActivity.this,position, holder, model.NewsImgPath ,imageLoadListener);
							}
							else
								holder.iv.setVisibility(View.GONE);
						}
						else
						{
							holder.iv.setVisibility(View.GONE);
						}
						
						holder.sItemTitle.setText(model.NewsTitle);
						holder.sItemInfo.setText(model.NewsTopContent);
						holder.vType=2;		
			}
			return convertView;
		}
		HashMap<Integer, View> lmap = new HashMap<Integer, View>();
		/**
		 * When no attached row carries the holder as its tag, findViewWithTag returns null and the
		 * result is dropped; on error the icon gets the default background and is then hidden.
		 */
		private SyncImageLoader.OnImageLoadListener<ViewHolder> imageLoadListener =new SyncImageLoader.OnImageLoadListener<ViewHolder>()
		{
			public void onImageLoad(Integer t, Drawable drawable,ViewHolder vh) 
			{
				View view=listView.findViewWithTag(vh);
				if(view!=null)
				{
					ImageView iv=(ImageView) view.findViewById(R.id.sItemIcon);
					iv.setBackgroundDrawable(drawable);
					iv.setVisibility(View.VISIBLE);
				}
			}
			public void onError(Integer t,ViewHolder vh)
			{
				View view=listView.findViewWithTag(vh);
				if(view!=null)
				{
					ImageView iv=(ImageView) view.findViewById(R.id.sItemIcon);
					iv.setBackgroundResource(R.drawable.newsdefaulticon);
					iv.setVisibility(View.GONE);
				}			
			}
		};
		private SyncImageLoader<ViewHolder> syncImageLoader=new SyncImageLoader<ViewHolder>();
		private ArrayList<View> views;
	}

}
