/*
 * Shows a paged, pull-to-refresh list of the user's tasks, switching between pending tasks and
 * processed tasks within a date range. BindGrid() resets to page 1 and replaces the list, while
 * load-more increments the page and appends to it. Both paths go through initArrays(), which
 * fetches one page asynchronously and posts the result list to a Handler. The fetch reads the
 * shared page index, pending flag and date strings at the time of the call, so these must be set
 * before a reload starts. Tapping a row opens the task detail screen, and coming back from it
 * reloads the list.
 */
package com.solrovel;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.base.BaseActivity;
import com.solrovel.base.Callback;
import com.solrovel.biz.BizPush;
import com.solrovel.controls.PullDownView;
import com.solrovel.controls.PullDownView.OnPullDownListener;
import com.solrovel.controls.ScrollOverListView;
import com.solrovel.entity.MyTaskEntity;
import com.solrovel.entity.ViewHolder;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.helper.SysTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 个人任务列表界面
 * 
 */
public class UserTaskActivity extends BaseActivity {
	
	private ScrollOverListView listView;
	private List<MyTaskEntity> arrays = new ArrayList<MyTaskEntity>();
	private Button btnBack;
	private Button btnSearch;
	private Button btnHis;
	private MyTaskAdapter adapter;


	private TextView txtTitle;
	

	/**
	 * Static, so the value is shared by every instance of this screen. It is reset to 1 on
	 * each new list load and incremented by load-more.
	 */
	private static int pageIndex = 1;
	private boolean blnNowTask = true;//是否是当前代办任务

	private PullDownView pullDownView;

	private LayoutInflater inflater;
	/**
	 * Static like pageIndex, so the chosen range is shared by every instance of this screen. The
	 * search dialog writes month and day without zero padding, so picker month index 2 becomes
	 * "-3-" in the string.
	 */
	private static String BeginDate, EndDate;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytasklayout);

		btnBack = (Button) findViewById(R.id.button1);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The default range runs from one month back up to today.
		EndDate=SysTools.formatString(SysTools.GetNowDate(), "yyyy-MM-dd");
		BeginDate=SysTools.formatString(SysTools.AddMonth(SysTools.GetNowDate(), -1),"yyyy-MM-dd");

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dlg = new Dialog(UserTaskActivity.this);// 创建Dialog
				dlg.setTitle("选择查询时间段");
				final Window window = dlg.getWindow();
				window.setContentView(R.layout.taskpopsearch);
				try{
					// Parses the current range to preset both pickers. If parsing fails, the
					// message is shown as a toast and the dialog still opens, but without the
					// confirm handler attached.
					Date d1 = new SimpleDateFormat("yyyy-MM-dd").parse(BeginDate);
					Date d2 = new SimpleDateFormat("yyyy-MM-dd").parse(EndDate);


					Calendar ca1 = Calendar.getInstance();
					ca1.setTime(d1);

					Calendar ca2 = Calendar.getInstance();
					ca2.setTime(d2);

					final DatePicker dtBeginDate = (DatePicker) window.findViewById(R.id.datePicker1);
					// Calendar months are zero-based, as DatePicker.init expects, so no adjustment
					// is needed here.
					dtBeginDate.init(ca1.get(Calendar.YEAR), ca1.get(Calendar.MONTH),ca1.get(Calendar.DAY_OF_MONTH), null);
					final DatePicker dtEndDate = (DatePicker) window.findViewById(R.id.datePicker2);
					dtEndDate.init(ca2.get(Calendar.YEAR), ca2.get(Calendar.MONTH),ca2.get(Calendar.DAY_OF_MONTH), null);


					Button btnS = (Button) window.findViewById(R.id.button1);
					btnS.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// DatePicker months are zero-based, hence the +1 when building the
							// string.
							BeginDate=String.valueOf(dtBeginDate.getYear())+"-"+String.valueOf(dtBeginDate.getMonth()+1)+"-"+String.valueOf(dtBeginDate.getDayOfMonth());
							EndDate=String.valueOf(dtEndDate.getYear())+"-"+String.valueOf(dtEndDate.getMonth()+1)+"-"+String.valueOf(dtEndDate.getDayOfMonth());
							dlg.dismiss();
							BindGrid();
						}

						
					});

				}catch (Exception err){
					Toast.makeText(UserTaskActivity.this, err.getMessage(), Toast.LENGTH_LONG).show();
				}

				dlg.show() ;
			}
		});


		txtTitle = (TextView) findViewById(R.id.textView1);

		//历史任务
		btnHis = (Button) findViewById(R.id.btnHis);
		btnHis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between pending and processed modes. The date search button is visible
				// only for processed tasks, and the list reloads from page 1 in either mode.
				if (blnNowTask) {
					blnNowTask=false;
					btnSearch.setVisibility(View.VISIBLE);
					txtTitle.setText("已处理任务");
					btnHis.setText("查看待处理任务");
				} else {
					blnNowTask = true;
					btnSearch.setVisibility(View.INVISIBLE);
					txtTitle.setText("待处理任务");
					btnHis.setText("查看处理过的任务");
				}
				BindGrid();
			}
		});


	


		//下拉列表
		inflater = getLayoutInflater();
		pullDownView = (PullDownView) findViewById(R.id.pulldownview);
		// With auto fetch off, further pages load only through onLoadMore().
		pullDownView.enableAutoFetchMore(false, 0); //是否自动获取多一页
		adapter = new MyTaskAdapter();
		listView = pullDownView.getListView();
		listView.setDivider(null);
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setAdapter(adapter);
		pullDownView.setOnPullDownListener(new OnPullDownListener() {
			// 更新数据
			@Override
			public void onRefresh() {
				pageIndex = 1;
				BindGrid();

			}

			// 加载更多
			@Override
			public void onLoadMore() {
				// Incremented before the fetch so that initArrays() requests the next page.
				pageIndex++;
				initArrays(new Handler() {
					@SuppressWarnings("unchecked")
					@Override
					public void handleMessage(Message msg) {
						// Appends the page to the list rather than replacing it; a null result
						// adds nothing.
						if (msg.obj != null) {
							for (MyTaskEntity obj : (List<MyTaskEntity>) msg.obj) {
								arrays.add(obj);
							}
						}
						adapter.notifyDataSetChanged();
						// A null result passes false here, just as a non-empty page does.
						pullDownView.notifyDidLoadMore(msg.obj != null && ((List<MyTaskEntity>) msg.obj).isEmpty());// 本页为空则不再加载
					}
				});
			}
		});

		//点击明细
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// 显示明细
				Intent newsIntent = new Intent(UserTaskActivity.this,ShowTaskActivity.class);
				// Row ids come from the ViewHolder that the adapter tagged on each row view, not
				// from the list.
				newsIntent.putExtra("DeptModelNewsOid",((ViewHolder) view.getTag()).NewsOid);
				newsIntent.putExtra("JD",((ViewHolder) view.getTag()).JD);
				newsIntent.putExtra("WD",((ViewHolder) view.getTag()).WD);
				// Request code 8001 is matched in onActivityResult() to trigger a reload.
				startActivityForResult(newsIntent, 8001);//显示明细

			}
		});


		BindGrid();

	}

	/**
	 * 处理明细返回处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads whatever result code the detail screen returned.
		if (requestCode == 8001) {
			BindGrid();
		}
	}

	/**
	 * 加载列表数据
	 */
	private void BindGrid() {
		// Reset here so that every full reload starts from page 1, whatever load-more has done.
		pageIndex = 1;
		initArrays(new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Replaces the list object with the fetched page. On a null result the existing
				// list is emptied instead.
				if (msg.obj != null) arrays = (List<MyTaskEntity>) msg.obj;
				else if (arrays != null) arrays.clear();
				adapter.notifyDataSetChanged();
				pullDownView.notifyDidDataLoad(false); //是否还要加载更多


			}
		});

	}

	private void initArrays(final Handler handler) {
		// The command is built inside the Callable, so it uses pageIndex, blnNowTask and the dates
		// as they stand when the call runs. The callback forwards only result.resultList, which
		// may be null, to the handler as message 0.
		doAsync(new Callable<RealResultEntity>() {
			public RealResultEntity call() throws Exception {
			
				return CmdHelper.GetResult(BizPush.GetMyTaskCmd(UserTaskActivity.this,String.valueOf(pageIndex), blnNowTask,BeginDate,EndDate),UserTaskActivity.this);
			}
		}, new Callback<RealResultEntity>() {
			public void onCallback(RealResultEntity result) {
				handler.obtainMessage(0, result.resultList).sendToTarget();
			}
		});

	}

	/**
	 * 绑定列表
	 */
	private class MyTaskAdapter extends BaseAdapter {
		public MyTaskAdapter() {

		}

		public int getCount() {
			// Null-checked because the list object is swapped by the BindGrid() handler.
			return arrays == null ? 0 : arrays.size();
		}

		public Object getItem(int position) {
			// Items and ids are not used; row data travels through the ViewHolder tag instead.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are only filled when the list has entries.
			if (arrays.size() > 0) {
				final MyTaskEntity model = arrays.get(position);
				ViewHolder holder;
				// A new row is inflated and tagged only when no recycled view is passed in.
				// Recycled rows reuse the holder already tagged on them.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.taskitem, null);
					holder.sItemTitle = (TextView) convertView.findViewById(R.id.sItemTitle);
					holder.sItemInfo = (TextView) convertView.findViewById(R.id.sItemInfo);
					
				

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Every holder field is rewritten on each call, because a recycled holder still
				// carries the previous row's values.
				holder.NewsOid = model.oid;
				holder.sItemTitle.setText(model.title);
				holder.sItemInfo.setText(model.descinfo);
				holder.JD = model.jd;
	            holder.WD = model.wd;
			
			}
			return convertView;
		}
	}
}
