/*
 * Feeds a grid of channel_item cells, each showing one title from texts. The cell count comes from
 * the images list, so texts must be at least as long as that list. getView sets only the cell
 * text.
 */
package com.solrovel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.SyncImageLoader;

import java.util.ArrayList;

public class ZwMainAdapter  extends BaseAdapter{
	private String[] texts;
	private String[] modelOid;
	private Context context;
	private ArrayList<String> images;
	SyncImageLoader syncImageLoader;
    private boolean hasChild;


	public ZwMainAdapter(Context context, ArrayList<String> btnimages,String[] btntexts,String[] ModelOid,boolean HasChild) { 
		this.context=context;
		images=btnimages;
		texts=btntexts;
		modelOid=ModelOid;
		hasChild=HasChild;
		syncImageLoader = new SyncImageLoader<ImgTextWrapper>();
	}  

	public int getCount() { 
		return images.size();
	} 

	public Object getItem(int position) { 
		return position; 
	}

  
	public long getItemId(int position) { 
		return position; 
	} 

	public View getView(int position, View view, ViewGroup parent) { 
		View v = view; 
		// A recycled cell is kept as it is, and only its text is replaced.
		if (v == null) { 
			 v =LayoutInflater.from(context).inflate(R.layout.channel_item, null);
		}
		TextView item_text = (TextView) v.findViewById(R.id.text_item);  
		item_text.setText(texts[position]);
		return v; 
	}

	/**
	 * Sets a loaded drawable as the wrapper's button background when the wrapper is not null. A
	 * load error changes nothing.
	 */
	SyncImageLoader.OnImageLoadZWListener imageLoadListener = new SyncImageLoader.OnImageLoadZWListener() {

		@Override
		public void onImageLoadZW(Integer t, Drawable drawable, ImgTextWrapper vh) {
			if(vh != null){
				vh.btnView.setBackgroundDrawable(drawable);
			}
		}

		@Override
		public void onErrorZW(Integer t, ImgTextWrapper vh) {
		}

	};
	
	/**
	 * The type the image loader and its listener are parameterized with: a cell's button, label
	 * and model id.
	 */
	public class ImgTextWrapper{
		public Button btnView;
		public TextView textView;
		public String ModelOid;
	}
	
}
