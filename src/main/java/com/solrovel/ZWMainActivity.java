/*
 * Lists the top-level columns, each as a titled grid of its sub-columns. bindModel fetches the
 * top-level list from BizZW and calls addGridLayout for each column, which inflates a grid whose
 * cells come from three parallel arrays. Clicking a cell opens WelcomeActivity with that cell's
 * picture URL, name and guid. The More button opens the channel screen for result, and RESULT_OK
 * from it rebuilds every grid.
 */
package com.solrovel;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovel.adapter.ZwMainAdapter;
import com.solrovel.base.BaseActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.ui.WelcomeActivity;
import com.solrovel.view.OtherGridView;

import java.util.ArrayList;

public class ZWMainActivity extends BaseActivity  {
	
	
	private Button btnBack;
	private Button btnMore;
	private LayoutInflater mInflater = null;
	private LinearLayout mContainer = null;
	private boolean mIsLogin = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zwmain);
		BizGlobal bizglobal=(BizGlobal)getApplicationContext();
		mIsLogin=bizglobal.getIsLogin();
		mInflater = LayoutInflater.from(this);
		mContainer = (LinearLayout) findViewById(R.id.subscribe_main_layout);
		btnBack = (Button)this.findViewById(R.id.button1);
		btnBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
					finish();
			}
		});
		bindModel();
	    btnMore= (Button)this.findViewById(R.id.btn_More);
	    btnMore.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The incoming intent is reused and only its component is changed, so the channel
				// screen receives this activity's extras as well; the target is named by
				// class-name string.
				Intent intent_channel = getIntent();
				intent_channel.setComponent(new ComponentName(getPackageName(),"com.solrovel.ui.ZWChannelActivity"));
				// Request code 1000 is the one onActivityResult checks before rebuilding.
				startActivityForResult(intent_channel, 1000);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left) ;
			}
		});

	}
    
	/**
	 * 载入栏目
	 */
	private void bindModel(){
		ArrayList<ZWModelEntity> subTitleModels=BizZW.GetZWModel(this, "00000000-0000-0000-0000-000000000000");
		int subTitleCount = subTitleModels.size();
		// Clearing first means a rebuild after the channel screen replaces the grids instead of
		// appending a second set.
		mContainer.removeAllViews();
		for(int i = 0; i < subTitleCount; i++)
		{
			final ZWModelEntity entity = subTitleModels.get(i);
			addGridLayout(entity.ModelName,entity.ModelGuid);
		}

	}
	

	private void addGridLayout(String title,String modelGuid){
		LinearLayout gridLayout = (LinearLayout) mInflater.inflate(R.layout.grid_layout, null);
		TextView textTitle=(TextView)gridLayout.findViewById(R.id.my_category_text);
		textTitle.setText(title);
		OtherGridView gridView=(OtherGridView)gridLayout.findViewById(R.id.userGridView);
		ArrayList<ZWModelEntity> newsChildModels=BizZW.GetUsedZWModel(this, modelGuid);
		int newsChildModelCount=newsChildModels.size();
		final ArrayList<String> picList = new ArrayList<String>();
		// The three collections share one index: grid position n uses picList.get(n), titleList[n]
		// and ModelList[n], both for the adapter and for the click extras.
		final String  []titleList=new String[newsChildModelCount] ;
		final String []ModelList=new String[newsChildModelCount] ;
		int i=0;
		for(ZWModelEntity objEntity : newsChildModels)
		{
			picList.add(BizZW.GetZWPicUrl(this,objEntity.ModelPicPath));
			titleList[i]=objEntity.ModelName;
			ModelList[i]=objEntity.ModelGuid;
			i++;
		}
	    ZwMainAdapter adpater=new ZwMainAdapter(this, picList,titleList,ModelList,true);
		gridView.setAdapter(adpater);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
							Intent detailIntent = new Intent(ZWMainActivity.this, WelcomeActivity.class);
							detailIntent.putExtra("image_path", picList.get(position));
							detailIntent.putExtra("IsDeptModel", "1");
							detailIntent.putExtra("DeptModelName", titleList[position]);
							detailIntent.putExtra("DeptModelOid", ModelList[position]);
							startActivity(detailIntent);
			    }
		});
		mContainer.addView(gridLayout);
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code leaves the current grids untouched.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			bindModel();
		}
	}	

	
}
