/*
 * Backs an expandable list in which each entry of the model id array is one group, labelled by the
 * text at the same index. Each group has one child: a grid of the models that BizZW lists under
 * that group's id, shown through a ZwMainAdapter. Tapping a group header opens ZWDetailActivity
 * with that group's label and id. The group count comes from the id array, so the text array must
 * be at least as long.
 */
package com.solrovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.SyncImageLoader;
import com.solrovel.ZWDetailActivity;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.ZWModelEntity;

import java.util.ArrayList;

public class NewZWMainAdapter extends BaseExpandableListAdapter{
	private String[] group;
	private String[][] buddy;
	private Context context;
	private ArrayList<String> images;
	private String[] texts;
	private String[] modelOid;
	SyncImageLoader syncImageLoader;
	LayoutInflater inflater;
    private boolean hasChild;

    public NewZWMainAdapter(Context context, ArrayList<String> btnimages,String[] btntexts,String[] ModelOid,boolean HasChild){ 
    	this.context=context;
    	inflater = LayoutInflater.from(context);
    	images=btnimages;
    	texts=btntexts;
    	modelOid=ModelOid;
    	hasChild=HasChild;
    } 
    
	public Object getChild(int groupPosition, int childPosition) {
		return buddy[groupPosition][childPosition];
	}

	
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	
	public View getChildView(int groupPosition, int childPosition, boolean arg2, View convertView, ViewGroup arg4) {
	        
        // convertView is not reused: each call inflates a new layout and queries BizZW again for
        // the group's models.
        View view = inflater.inflate(R.layout.zwgroupdetail, null);
        // 实例化GridView
        GridView gv = (GridView) view.findViewById(R.id.ZWGrid);
        // A transparent cache hint keeps the grid from painting a solid colour behind its cells
        // while it scrolls.
        gv.setCacheColorHint(Color.parseColor("#00000000"));
        ArrayList<ZWModelEntity> newsModels = BizZW.GetUsedZWModel(context,modelOid[groupPosition]);
        ArrayList<String> picList=new ArrayList<String>();
        String[] titleList=new String[newsModels.size()];
        String[] ModelList=new String[newsModels.size()];
        // The three collections are filled in the same loop so that index i in each describes the
        // same model; the grid adapter reads them by position.
        int i=0;
        for (ZWModelEntity objEntity : newsModels) {
        	picList.add(BizZW.GetZWPicUrl(context,objEntity.ModelPicPath));
        	titleList[i]=objEntity.ModelName;
        	ModelList[i]=objEntity.ModelGuid;
        	i++;
        }
        ZwMainAdapter adapter=new ZwMainAdapter(context,picList,titleList,ModelList,true);
        gv.setAdapter(adapter);
		return view;
	}

	
	public int getChildrenCount(int groupPosition) {
		// The only child is the grid, so childPosition is always 0 here.
		return 1;
	}

	
	public Object getGroup(int groupPosition) {
		return texts[groupPosition];
	}

	
	public int getGroupCount() {
		return modelOid.length;
	}

	
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		//设置组view
        View view = inflater.inflate(R.layout.zwgroupheader, null);
        //设置组名
        TextView groupNameTextView = (TextView) view.findViewById(R.id.txt_groupname);
        final int position =groupPosition;
        
        groupNameTextView.setText(getGroup(groupPosition).toString());
        ImageView image = (ImageView)view.findViewById(R.id.img03);
        RelativeLayout btn = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
        // The header layout stays unfocusable, which leaves focus with the list row, and its own
        // click listener opens the detail screen for this group.
        btn.setFocusable(false);
        btn.setClickable(true);
        btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent detailIntent = new Intent(context,ZWDetailActivity.class);
				
				// The detail screen gets this group's label under Title and its model id under
				// ParentGuid.
				detailIntent.putExtra("Title", texts[position]);
	        	detailIntent.putExtra("ParentGuid", modelOid[position]);
	            context.startActivity(detailIntent);

			}
        });
        
        //图标资源
        image.setImageResource(R.drawable.arrow_up);
        // Up arrow while the group is expanded, down arrow while it is collapsed.
        if (isExpanded == false) image.setImageResource(R.drawable.arrow_down);
        return view;
	}

	
	public boolean hasStableIds() {
		// Ids are positions in arrays that are set once in the constructor and never reassigned.
		return true;
	}

	
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
