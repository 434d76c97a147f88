/*
 * Shows merchants in a list where each row holds three consecutive merchants from entityList, so a
 * row index times three gives the index of its first merchant. getView turns a row into its first
 * merchant and reuses the base holder-in-tag pattern. setViewInfo then fills the first slot and
 * shows or hides the second and third. Pictures come from the shared ImageUtil, and a path tag on
 * each ImageView keeps a late result off a recycled row.
 */
package com.cyvarix.activity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvarix.R;
import com.cyvarix.domain.Merchant;
import com.cyvarix.utils.ImageUtil;

public class MerchantListAdapter extends MyBaseAdapter<Merchant> {

	public MerchantListAdapter(Context context) {
		super(context);
	}
	
	// Each row shows up to three merchants.
	@Override
	public int getCount() {
		// Ceiling division by three: 7 merchants give (7+2)/3 = 3 rows, 6 give 2, and an empty
		// list gives 0.
		return (entityList.size() + 2) / 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row 2 starts at merchant 6; a row whose first index reaches the list size gets null
		// instead of a view.
		if (position * 3 >= entityList.size()) {
			return null;
		}
		View view = null;
		ViewHolder holder;
		if (convertView == null) {
			view = initView();
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Unlike the base getView, this never calls viewShow or viewHide and does not record the
		// view in listViewItems.
		Merchant merchant = entityList.get(position * 3);

		setViewInfo(holder, merchant, position * 3);
		return view;
	}

	@Override
	protected View initView() {
		return View.inflate(mContext, R.layout.live_merchant_list_item, null);
	}

	@Override
	protected void viewShow(ViewHolder vh, int position) {
	}

	@Override
	protected void viewHide(ViewHolder vh, int position) {
	}

	@Override
	protected void setViewInfo(ViewHolder vh, Merchant merchant, int position) {

		// Here position is the index of the row's first merchant, and the merchant argument is
		// replaced by the list entry at that index.
		merchant = entityList.get(position);
		loadImage(vh.findViewById(R.id.merchant_icon_1, ImageView.class),
				merchant.getPic(), position);
		vh.findViewById(R.id.merchant_name_1, TextView.class).setText(
				merchant.getName());

		// Filled slots are set back to VISIBLE because a recycled row may have hidden them; with 7
		// merchants, row 2 fills only slot one, since neither 7 nor 8 is below 7.
		if (position+1 < entityList.size()) {
			merchant = entityList.get(position + 1);
			loadImage(vh.findViewById(R.id.merchant_icon_2, ImageView.class),
					merchant.getPic(), position);
			vh.findViewById(R.id.merchant_name_2, TextView.class).setText(
					merchant.getName());
			vh.findViewById(R.id.merchant_icon_2, ImageView.class).setVisibility(View.VISIBLE);
			vh.findViewById(R.id.merchant_name_2, TextView.class).setVisibility(View.VISIBLE);
		}
		else {
			vh.findViewById(R.id.merchant_icon_2, ImageView.class).setVisibility(View.GONE);
			vh.findViewById(R.id.merchant_name_2, TextView.class).setVisibility(View.GONE);
		}

		if (position+2 < entityList.size()) {
			merchant = entityList.get(position + 2);
			loadImage(vh.findViewById(R.id.merchant_icon_3, ImageView.class),
					merchant.getPic(), position);
			vh.findViewById(R.id.merchant_name_3, TextView.class).setText(
					merchant.getName());
			vh.findViewById(R.id.merchant_icon_3, ImageView.class).setVisibility(View.VISIBLE);
			vh.findViewById(R.id.merchant_name_3, TextView.class).setVisibility(View.VISIBLE);
		}
		else {
			vh.findViewById(R.id.merchant_icon_3, ImageView.class).setVisibility(View.GONE);
			vh.findViewById(R.id.merchant_name_3, TextView.class).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the bitmap at once if ImageUtil returns one, otherwise the loading placeholder; the
	 * callback swaps in the image later and ignores null results and a view now showing another
	 * merchant.
	 */
	private void loadImage(final ImageView imageView, final String iconPath, final int position) {
		// The tag must be set before the request, because the callback compares it with iconPath.
		imageView.setTag(iconPath);
		Bitmap bitmap = mImageUtil.loadImage(iconPath, position,
				new ImageUtil.ImageCallback() {
					public void loadImage(Bitmap bitmap, int position) {
						if (null != bitmap && iconPath.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
		if (null == bitmap) {
			Resources res = mContext.getResources();
			bitmap = BitmapFactory.decodeResource(res, R.drawable.detail_loading_img);
		}
		imageView.setImageBitmap(bitmap);
	}
}
