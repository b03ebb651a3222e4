/*
 * Base for list adapters that hold a list of T and supply count, item and id, plus helpers that
 * change the list in place; subclasses still write getView.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.List;

/**
 * ListView Adapter的基类
 *
 */
public abstract class AppBaseAdapter<T> extends BaseAdapter implements View.OnClickListener {
	protected Context mContext = null;
	protected LayoutInflater mLayoutInflater = null;
	protected List<T> mList = null;

	public AppBaseAdapter(Context instance, List<T> list) {
		mContext = instance;
    	mLayoutInflater = LayoutInflater.from(instance);
    	mList = list;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, while the add, remove and clear helpers need a list to have
		// been given.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int location) {
		return mList.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**向列表中加入元素
	 * 
	 * @param ts
	 */
	public void addCollection(Collection<T> ts){
		// None of the helpers call notifyDataSetChanged, so the caller must do that after changing
		// the list.
		this.mList.addAll(ts);
	}
	/**向列表中加入元素
	 * 
	 * @param t
	 */
	public void add(T t){
		this.mList.add(t);
	}
	/**向列表中加入元素
	 * 
	 * @param t
	 * @param position
	 */
	public void add(T t, int position){
		this.mList.add(position, t);
	}
	
	/**从列表中移除元素,position为元素的位置
	 * 
	 * @param position
	 */
	public void remove(int position){
		this.mList.remove(position);
	}
	
	/**清空列表
	 */
	public void clear(){
		this.mList.clear();
	}

	/**
	 * Empty default, so subclasses can pass the adapter as a click listener and override it only
	 * where needed.
	 */
	@Override
	public void onClick(View v) {}
}
