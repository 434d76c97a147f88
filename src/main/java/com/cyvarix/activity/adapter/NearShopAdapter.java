/*
 * Lists nearby shops with name, address, distance, a rank icon and a picture, using its own
 * adapter and holder rather than MyBaseAdapter. The constructor keeps the caller's list object
 * itself, so clearEntity empties that list. getView inflates or reuses a row, fills the holder
 * fields and requests the picture from this adapter's ImageUtil. It tags the image view with the
 * path so that a late result for a recycled row is dropped. Each returned view is recorded by
 * position for getItemView and getItemViewList.
 */
package com.cyvarix.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvarix.R;
import com.cyvarix.domain.Shop;
import com.cyvarix.utils.CommonUtil;
import com.cyvarix.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class NearShopAdapter extends BaseAdapter{
	private Context mContext;
	private final ArrayList<Shop> shopList;
	private final HashMap<Integer, View> listViewItems;
	/**
	 * Created for each adapter, unlike the static instance shared by MyBaseAdapter subclasses.
	 */
	private ImageUtil mImageUtil;
	
	public void clearEntity() {
		shopList.clear();
	}
	
	public NearShopAdapter(ArrayList<Shop> shopList, Context context, ListView mListView) {
		this.shopList = shopList;
		mContext = context;
		listViewItems = new HashMap<Integer, View>();
		mImageUtil = new ImageUtil();
	}

	@Override
	public int getCount() {
		return shopList.size();
	}

	@Override
	public Object getItem(int position) {
		return shopList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.live_near_shop_list_item,
					null);
			holder = new ViewHolder();
			holder.tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
			holder.tv_shop_desc = (TextView) view.findViewById(R.id.tv_shop_desc);
			holder.btn_shop_exp_date = (Button) view.findViewById(R.id.btn_shop_exp_date);
			holder.iv_shop_pic = (ImageView) view.findViewById(R.id.iv_shop_pic);
			holder.pb_icon_wait = (ProgressBar) view.findViewById(R.id.pb_icon_wait);
			holder.iv_rank_icon = (ImageView) view.findViewById(R.id.iv_rank_icon);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		Shop shop = shopList.get(position);
		holder.tv_shop_name.setText(shop.getShortName());
		holder.tv_shop_desc.setText(shop.getAddrs());
		
		// A null or empty distance shows the unknown-distance label; otherwise the value gets a
		// meter suffix, so 350 becomes 350米.
		if (shop.getDistances() != null && !shop.getDistances().equals("")) {
			holder.btn_shop_exp_date.setText(shop.getDistances() + "米");
		}
		else {
			holder.btn_shop_exp_date.setText("未知距离");
		}
		
		// Ranks "0" and "1" have their own icons; any other rank string gets the business icon.
		if (shop.getRanks().equals("0")) {
			holder.iv_rank_icon.setBackgroundResource(R.drawable.user_common);
		}
		else if (shop.getRanks().equals("1")) {
			holder.iv_rank_icon.setBackgroundResource(R.drawable.user_ad);
		}
		else {
			holder.iv_rank_icon.setBackgroundResource(R.drawable.user_business);
		}	

		final String iv_icon_path = shop.getShopPic();		
		// A recycled row starts again as a new one shows, and remembers its path so that a late
		// picture of its earlier shop is dropped.
		holder.iv_shop_pic.setImageResource(R.drawable.detail_loading_img);
		holder.pb_icon_wait.setVisibility(View.VISIBLE);
		holder.iv_shop_pic.setTag(iv_icon_path);
		// An empty path leaves the placeholder and the progress bar made visible by the reset
		// above.
		if (CommonUtil.isNotNull(iv_icon_path)) {
			Bitmap bitmap = mImageUtil.loadImage(iv_icon_path, position,
					new ImageUtil.ImageCallback() {

						@Override
						public void loadImage(Bitmap bitmap, int position) {
							if (!iv_icon_path.equals(holder.iv_shop_pic.getTag())) {
								return;
							}
							if (null != bitmap) {
								holder.iv_shop_pic.setImageBitmap(bitmap);
							}
							holder.pb_icon_wait.setVisibility(View.GONE);
						}
					});
			// A bitmap returned at once shows immediately; null leaves the placeholder for the
			// callback.
			if (null != bitmap) {
				holder.iv_shop_pic.setImageBitmap(bitmap);
				holder.pb_icon_wait.setVisibility(View.GONE);
			}
		}
		// Entries are only overwritten, so one recycled view may be recorded under several
		// positions.
		listViewItems.put(position, view);
		return view;
	}

	public final Collection<View> getItemViewList() {
		return listViewItems.values();
	}

	public View getItemView(int position) {
		return listViewItems.get(position);
	}
	
	
	/**
	 * Plain holder whose fields getView fills by hand; separate from the package's ViewHolder
	 * class.
	 */
	static class ViewHolder {
		TextView tv_shop_name;
		TextView tv_shop_desc;
		Button btn_shop_exp_date;
		ImageView iv_shop_pic;
		ProgressBar pb_icon_wait;
		ImageView iv_rank_icon;
	}
}
