/*
 * Keeps an ArrayList of items for an Android list adapter and turns each list change into a
 * redraw. Every method that edits or replaces the list calls notifyDataSetChanged, so attached
 * views refresh, and subclasses supply getView. getCount and getItem treat a null list as empty.
 * removeData and addData read the list directly, so a list must have been set first.
 */
package com.solrovel.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 通用的BaseAdapter
 */
public abstract class CommonAdapter<D> extends BaseAdapter {
    /**
     * 新增数据
     */
    public static final int TYPE_ADD = 1;
    /**
     * 覆盖原数据
     */
    public static final int TYPE_COVER = 0;
    /**
     * Held by reference: setDatas stores the caller's list itself, so later edits the caller makes
     * to that list show up here at the next refresh.
     */
    public ArrayList<D> mDatas = null;

    /**
     * 设置数据列表，将原数据清空
     * 
     * @param datas 设置的数据列表
     */
    public void setDatas(ArrayList<D> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * 设置数据列表
     *
     * @param datas 设置的数据列表
     * @param type {@link #TYPE_ADD}: 追加数据<br>
     *             {@link #TYPE_COVER}：替换原有数据
     */
    public void setDatas(ArrayList<D> datas, int type) {
        // Appending needs both lists to exist. If either is null, or type is anything but
        // TYPE_ADD, the given list replaces the old one, so passing null clears the data. Example:
        // current [a,b] plus datas [c] with TYPE_ADD gives [a,b,c], added into the list stored
        // earlier.
        if (mDatas == null || datas == null || type != TYPE_ADD) {
            mDatas = datas;
        } else {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * 获取数据列表
     * 
     * @return 数据列表
     */
    public ArrayList<D> getDatas() {
        return mDatas;
    }
    
    /**
     * 移除列表中的数据
     * 
     * @param data 待移除数据
     * @return 移除结果
     */
    public boolean removeData(D data) {
        boolean result = false;
        // Removes the first element equal to data; when none is found the list is left alone, no
        // redraw happens and false is returned.
        if (mDatas.contains(data)) {
            mDatas.remove(data);
            notifyDataSetChanged();
            result = true;
        }
        return result;
    }
    
    /**
     * 添加数据，列表中已存在时不添加
     * 
     * @param pos 插入位置，越界时添加到尾部
     * @param data 待添加数据
     * @return 添加结果
     */
    public boolean addData(int pos, D data) {
        boolean result = false;
        // An element already present, judged by equals, is refused and false is returned. An index
        // from 0 to size-1 inserts there, and any other index appends. Example: with size 3, pos 1
        // makes the item second, while pos 3 or -1 puts it last.
        if (!mDatas.contains(data)) {
            int count = mDatas.size();
            if (pos < count && pos >= 0 && count >= 0) {
                mDatas.add(pos, data);
            } else {
                mDatas.add(data);
            }
            notifyDataSetChanged();
            result = true;
        }
        return result;
    }

    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public D getItem(int position) {
        D data;
        // A negative or too-large position yields null instead of throwing.
        if (mDatas != null && mDatas.size() > position && position >= 0) {
            data = mDatas.get(position);
        } else {
            data = null;
        }
        return data;
    }

    public long getItemId(int position) {
        // Every row reports the same id of 0.
        return 0;
    }

}
