/*
 * Adapter for a tab bar grid: one image view for each entry of icons, and the focused position
 * shows the matching entry of focusIcons. SetFocus records the index and asks the grid to redraw.
 */
package com.cyvarix.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 底部标签栏的适配器：每格一张图片，选中的格显示焦点图。
 */
public class UleImageViewAdapter extends BaseAdapter {
	private Context mContext;
	private int[] icons;
	private int[] focusIcons;
	private int width;
	private int height;
	private int focus = 0;

	public UleImageViewAdapter(Context ctx, int[] icons, int width, int height,
			int[] focusIcons) {
		this.mContext = ctx;
		this.icons = icons;
		this.width = width;
		this.height = height;
		this.focusIcons = focusIcons;
	}

	/** 选中第 index 格，其余格恢复普通图 */
	public void SetFocus(int index) {
		// An index outside the range leaves no tab focused, as no position matches it.
		focus = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The count follows icons, so focusIcons needs an entry at any index passed to SetFocus.
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns a drawable resource id boxed as an Integer, which getView unboxes.
		return position == focus ? focusIcons[position] : icons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		// instanceof also rejects a null convertView, so a new view is made only when none can be
		// reused.
		if (convertView instanceof ImageView) {
			iv = (ImageView) convertView;
		} else {
			iv = new ImageView(mContext);
			iv.setLayoutParams(new AbsListView.LayoutParams(width, height));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		iv.setImageResource((Integer) getItem(position));
		return iv;
	}
}
