/*
 * Base list adapter that keeps its entities in entityList and records the rows it has returned by
 * position. getView reuses or inflates a row through initView, then calls viewShow for the one
 * position set by setVisible and viewHide for every other. Last it has setViewInfo bind the
 * entity, and subclasses supply those four hooks. Image loading and per-position string parameters
 * sit in static fields, so every adapter instance shares them.
 */
package com.cyvarix.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyvarix.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public abstract class MyBaseAdapter<E> extends BaseAdapter {
	/**
	 * Keyed only by position, so entries are shared between all adapters and outlive clearEntity.
	 */
	protected final static SparseArray<Map<String, String>> itemParams = new SparseArray<Map<String, String>>();

	/**
	 * Created by the first adapter constructed and reused by all later ones.
	 */
	protected static ImageUtil mImageUtil;
	protected final Context mContext;
	/**
	 * Entries are only overwritten, never removed, so after recycling one view can stand under
	 * several positions.
	 */
	protected final HashMap<Integer, View> listViewItems;
	protected final ArrayList<E> entityList;
	/**
	 * -1 means no row is expanded; setVisible only stores the index, so the change shows on later
	 * getView calls.
	 */
	private int currentShow = -1;

	public MyBaseAdapter(Context context) {
		mContext = context;
		entityList = new ArrayList<E>();
		listViewItems = new HashMap<Integer, View>();
		if (mImageUtil == null) {
			mImageUtil = new ImageUtil();
		}
	}

	public int getCount() {
		return entityList.size();
	}

	public E getItem(int position) {
		return entityList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = initView();
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// The show or hide hook runs before setViewInfo, so anything both of them set ends with
		// setViewInfo's value.
		if (currentShow == position) {
			viewShow(holder, position);
		} else {
			viewHide(holder, position);
		}
		E entity = entityList.get(position);
		setViewInfo(holder, entity, position);
		listViewItems.put(position, view);
		return view;
	}

	protected abstract View initView();

	protected abstract void viewShow(ViewHolder vh, int position);

	protected abstract void viewHide(ViewHolder vh, int position);
	
	protected abstract void setViewInfo(ViewHolder vh, E entity, int position);

	public final Collection<View> getItemViewList() {
		return listViewItems.values();
	}

	public View getItemView(int position) {
		return listViewItems.get(position);
	}

	public void setVisible(int currentIndex) {
		currentShow = currentIndex;
	}

	/**
	 * None of the list-changing methods call notifyDataSetChanged.
	 */
	public void clearEntity() {
		entityList.clear();
	}

	public void addEntitys(List<E> entity) {
		entityList.addAll(entity);
	}

	public void addEntity(E entity) {
		entityList.add(entity);
	}

	public void sort(Comparator<E> comp) {
		Collections.sort(entityList, comp);
	}
	
	protected String getItemParam(int position, String key) {
		Map<String, String> params = itemParams.get(position);
		// A miss stores an empty map for the position and returns null; a present map also returns
		// null for an unknown key.
		if(params == null){
			params =new HashMap<String, String>();
			itemParams.put(position, params);
			return null;
		}
		return params.get(key);
	}
	
	protected void setItemParam(int position, String key, String val) {
		Map<String, String> params = itemParams.get(position);
		if(params == null){
			params =new HashMap<String, String>();
			itemParams.put(position, params);
		}
		params.put(key, val);
	}

	protected Bitmap loadImage(String imgUrl, int position,
			final ImageUtil.ImageCallback callback) {
		// The wrapper drops null results, so the caller's callback only receives bitmaps; the
		// return value is whatever ImageUtil gives back at once.
		return mImageUtil.loadImage(imgUrl, position, new ImageUtil.ImageCallback() {
			public void loadImage(Bitmap bitmap, int position) {
				if (bitmap != null) {
					callback.loadImage(bitmap, position);
				}

			}
		});
	}

}
