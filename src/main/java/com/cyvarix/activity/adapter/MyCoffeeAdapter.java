/*
 * Binds each coupon row with its title, number and expiry texts, a goods picture and a QR image,
 * loading both images asynchronously through the shared ImageUtil. The base getView picks viewShow
 * or viewHide before binding, so the one row set by setVisible shows its detail block and open
 * styling. Each row's QR view carries its position as a tag, and both image callbacks check it
 * before writing. A long press on the QR image asks for a shop code, which goes to the activity's
 * validateVoucher with the coupon's assist code. loadDetailImage reloads the QR image of a row
 * already recorded in listViewItems.
 */
package com.cyvarix.activity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.R;
import com.cyvarix.activity.MyCoffeeActivity;
import com.cyvarix.domain.MyCoffee;
import com.cyvarix.utils.CommonUtil;
import com.cyvarix.utils.ImageUtil;
import com.cyvarix.utils.MyToast;

public class MyCoffeeAdapter extends MyBaseAdapter<MyCoffee>{
	/**
	 * The activity whose list this adapter fills; it serves the adapter's dialogs.
	 */
	private MyCoffeeActivity act = null;
	private static final String TAG = MyCoffeeAdapter.class.getSimpleName();

	public MyCoffeeAdapter(Context context,MyCoffeeActivity act) {
		super(context);
		this.act = act;
	}

	@Override
	protected View initView() {
		return View.inflate(mContext, R.layout.live_my_coffee_item, null);
	}

	/**
	 * Colors are opaque ARGB values; viewHide sets the collapsed form of the same four properties,
	 * so a recycled row drops the expanded look.
	 */
	@Override
	protected void viewShow(ViewHolder vh, int position) {
		vh.findViewById(R.id.ll_coffeeitem_details).setVisibility(View.VISIBLE);
		vh.findViewById(R.id.btn_coupon_exp_date).setBackgroundResource(R.drawable.cof_time2);
		vh.findViewById(R.id.btn_arrow).setBackgroundResource(R.drawable.cof_arrow_open);
		vh.findViewById(R.id.rl_coupon_content).setBackgroundColor(0xffe0f1fa);
	}

	@Override
	protected void viewHide(ViewHolder vh, int position) {
		vh.findViewById(R.id.ll_coffeeitem_details).setVisibility(View.GONE);
		vh.findViewById(R.id.btn_coupon_exp_date).setBackgroundResource(R.drawable.cof_time1);
		vh.findViewById(R.id.btn_arrow).setBackgroundResource(R.drawable.cof_arrow_close);
		vh.findViewById(R.id.rl_coupon_content).setBackgroundColor(0xfff2f5f5);
	}

	@Override
	protected void setViewInfo(final ViewHolder vh, final MyCoffee coffee, final int position) {
		vh.findViewById(R.id.tv_coupon_name, TextView.class).setText(
				coffee.getGoodsName());
		// The description puts number and expiry on two lines; the expiry also fills the button
		// and the detail text.
		vh.findViewById(R.id.tv_coupon_desc, TextView.class).setText(
				"编号：" + coffee.getAssistCode() + "\n" + "有效期至：" + coffee.getExpDate());
		vh.findViewById(R.id.btn_coupon_exp_date, Button.class).setText(
				coffee.getExpDate());
		vh.findViewById(R.id.tv_coffee_exp_date, TextView.class).setText(
				"有效期至：" + coffee.getExpDate());
		vh.findViewById(R.id.tv_coffee_assist_code, TextView.class).setText(
				coffee.getGoodsDesc());
		// Tagging with the position lets late callbacks tell whether this row still shows the same
		// coupon.
		vh.findViewById(R.id.iv_coffee_qr_img, ImageView.class).setTag(position);
		
		String iv_icon_path = coffee.getGoodsPic();		
		// With an empty picture path, the picture view and its progress bar keep whatever the row
		// showed before.
		if (CommonUtil.isNotNull(iv_icon_path)) {
			final ProgressBar pb = vh.findViewById(R.id.pb_icon_wait, ProgressBar.class);
			// This goes through the base loadImage, so this callback never receives null.
			Bitmap bitmap = loadImage(iv_icon_path, position,
					new ImageUtil.ImageCallback() {

						@Override
						public void loadImage(Bitmap bitmap, int position) {
							// A row recycled for another coupon drops this late picture.
							if (!Integer.valueOf(position).equals(vh.findViewById(R.id.iv_coffee_qr_img).getTag())) {
								return;
							}
							if (null != bitmap) {
								vh.findViewById(R.id.coupon_pic, ImageView.class).setImageBitmap(bitmap);
							}
							pb.setVisibility(View.GONE);
						}
					});
			// A null return means the picture is not ready yet: the placeholder shows and the
			// progress bar stays until the callback.
			if (null == bitmap) {
				Resources res = mContext.getResources();
				bitmap = BitmapFactory.decodeResource(res, R.drawable.detail_loading_img);
			} else {
				pb.setVisibility(View.GONE);
			}
			vh.findViewById(R.id.coupon_pic, ImageView.class).setImageBitmap(bitmap);
		}
		String qr_img_path = coffee.getAssistPic();
		if (CommonUtil.isNotNull(qr_img_path)) {
			final ProgressBar pb = vh.findViewById(R.id.pb_qr_wait, ProgressBar.class);
			// This calls ImageUtil directly, so a failed load reaches the callback as null, which
			// keeps the placeholder but hides the progress bar.
			Bitmap bitmap = mImageUtil.loadImage(qr_img_path, position,
					new ImageUtil.ImageCallback() {

						@Override
						public void loadImage(Bitmap bitmap, int position) {
							// Same position check as in the picture callback.
							if (!Integer.valueOf(position).equals(vh.findViewById(R.id.iv_coffee_qr_img).getTag())) {
								return;
							}
							if (null != bitmap) {
								vh.findViewById(R.id.iv_coffee_qr_img, ImageView.class).setImageBitmap(bitmap);
							}
							pb.setVisibility(View.GONE);
						}
					});
			if (null == bitmap) {
				vh.findViewById(R.id.iv_coffee_qr_img, ImageView.class).setImageBitmap(
						BitmapFactory.decodeResource(mContext.getResources(), R.drawable.detail_loading_img));
			} else {
				pb.setVisibility(View.GONE);
			}
		}
		mImageUtil.showPicDialog(mContext, coffee.getAssistPic(),
				vh.findViewById(R.id.iv_coffee_qr_img, ImageView.class));
		// Set on every bind, replacing the listener a recycled row had for its earlier coupon.
		vh.findViewById(R.id.iv_coffee_qr_img).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final EditText deviceId = new EditText(act);
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setTitle("请输入店铺消费代码").setIcon(android.R.drawable.ic_dialog_info)
						.setView(deviceId);
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("使用", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Empty input only shows a toast; otherwise the coupon's assist code and
						// the typed text go to validateVoucher.
						if(null == deviceId.getText() || "".equals(deviceId.getText().toString())){
							MyToast.showToast(mContext, "请输入店铺消费昵称", Toast.LENGTH_SHORT);
						}
						else act.validateVoucher(coffee.getAssistCode(), deviceId.getText().toString());
					}
				});
				builder.show();
				return true;
			}
		});
	}

	/**
	 * Base for click listeners that need the row holder and its coupon when clicked.
	 */
	abstract class UseBtnListener implements View.OnClickListener {
		protected ViewHolder itemView = null;
		protected MyCoffee coffee = null;

		UseBtnListener(ViewHolder vh, MyCoffee coffee) {
			itemView = vh;
			this.coffee = coffee;
		}
	}

	/**
	 * The position must already have a view in listViewItems; for a row never bound, the lookup
	 * below throws a NullPointerException.
	 */
	public void loadDetailImage(final int position) {
		final MyCoffee coffee = entityList.get(position);
		final String imgUrl = coffee.getAssistPic();
		ImageView iv = (ImageView) listViewItems.get(position).findViewById(R.id.iv_coffee_qr_img);
		if (CommonUtil.isNotNull(imgUrl)) {

			Bitmap bm = mImageUtil.loadImage(imgUrl, position, new ImageUtil.ImageCallback() {
				@Override
				public void loadImage(Bitmap bitmap, int position) {
					// A failed load shows the placeholder; the view is looked up again by the
					// callback's position, because the row may have been rebound since.
					if (bitmap == null) {
						bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.detail_loading_img);
					}
					ImageView iv_detail = (ImageView) listViewItems.get(position).findViewById(R.id.iv_coffee_qr_img);
					if (iv_detail != null) {
						iv_detail.setVisibility(View.VISIBLE);
						iv_detail.setImageBitmap(bitmap);
					}
				}
			});
			
			// Until the image arrives, the QR view is hidden behind the placeholder; a bitmap
			// returned at once shows immediately.
			if (null == bm || iv == null) {
				if (iv != null) {
					iv.setVisibility(View.GONE);		
					iv.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.detail_loading_img));	
				}	
			}
			else {
				iv.setVisibility(View.VISIBLE);
				iv.setImageBitmap(bm);
			}
		}
		else {
			// Without a QR path the view gets the placeholder and stays hidden.
			if (iv != null) {
				Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.detail_loading_img);
				iv.setImageBitmap(bitmap);	
				iv.setVisibility(View.GONE);
			}
		}
	}
}
