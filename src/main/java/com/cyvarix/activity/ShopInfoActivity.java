/*
 * Shows the details of the shop held in NearShopActivity.shop. On every start it sends a StoreInfo
 * request for that shop's id, writes the parsed fields back into the shared Shop object and fills
 * the views from it. Tapping the address opens the map for the same shop, and tapping the phone
 * number opens the dialer. Tapping the coupon name or the coupon button goes to the coupon screen.
 * The static source decides where the Back key leads.
 */
package com.cyvarix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cyvarix.R;
import com.cyvarix.domain.Shop;
import com.cyvarix.engine.ServiceResponse;
import com.cyvarix.framework.ListenerAdapter;
import com.cyvarix.framework.Page;
import com.cyvarix.framework.ViewItem;
import com.cyvarix.utils.CommonUtil;
import com.cyvarix.utils.ImageUtil;
import com.cyvarix.utils.XMLParse;

@Page(layoutId = R.layout.live_near_shop_info)
public class ShopInfoActivity extends BaseActivity{
	private static final String TAG = ShopInfoActivity.class.getSimpleName();
	
	@ViewItem(itemId = R.id.titleName)
	protected TextView titleName = null;
	
	@ListenerAdapter(useDefault = true)
	@ViewItem(itemId = R.id.shop_tel)
	protected TextView shop_tel = null;
	
	@ListenerAdapter(useDefault = true)
	@ViewItem(itemId = R.id.shop_addr)
	protected TextView shop_addr = null;
	
	@ViewItem(itemId = R.id.shop_date)
	protected TextView shop_date = null;
	
	@ViewItem(itemId = R.id.shop_park)
	protected TextView shop_park = null;
	
	@ViewItem(itemId = R.id.shop_busi)
	protected TextView shop_busi = null;
	
	@ViewItem(itemId = R.id.shop_atmosphere)
	protected TextView shop_atmosphere = null;
	
	@ViewItem(itemId = R.id.shop_features)
	protected TextView shop_features = null;
	
	@ViewItem(itemId = R.id.iv_shop_detail_pic)
	protected ImageView iv_shop_detail_pic = null;
	
	@ViewItem(itemId = R.id.pb_shop_icon_wait)
	protected ProgressBar pb_icon_wait = null;
	
	@ViewItem(itemId = R.id.coupon_name_1)
	protected TextView coupon1_name = null;
	
	@ListenerAdapter(useDefault = true)
	@ViewItem(itemId = R.id.btn_coupon_1)
	protected Button btnCoupon1 = null;
	
	/**
	 * Static, so the value stays set across instances until it is reassigned. Only FROM_MAP sends Back to
	 * the map. Any other value returns to NearShopActivity.
	 */
	static int source = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleName.setText("店铺详情");
		
	}
	@Override
	protected void onStart() {
		Log.e(TAG, "onStart() ");
		// NearShopActivity.shop must be set before this screen starts. The same object is changed
		// in place, so any later screen that reads it sees the fetched values.
		final Shop shop = NearShopActivity.shop;
		
		// This runs in onStart, not onCreate, so each return to this screen fetches the shop again
		// and redraws it. The request body carries only the shop id.
		executeRequest("正在获取店铺信息...", "StoreInfo", "<storeId>" + shop.getShopId() + "</storeId>",new ResponseProcessor(){
			public void onServiceSuccess(ServiceResponse response) {
				// If either coordinate is missing or not a number, both are set to 0. For example,
				// if longitude parses but latitude fails, the shop ends up at (0, 0) and never
				// keeps one new and one old coordinate.
				try{
					shop.setLongitude(Double.parseDouble(XMLParse.getElementText(response, "longitude")));
					shop.setLatitude(Double.parseDouble(XMLParse.getElementText(response, "latitude")));
				}catch(Exception e){
					shop.setLongitude(0);
					shop.setLatitude(0);
				}
				shop.setShopName(XMLParse.getElementText(response, "name"));
				shop.setAddrs(XMLParse.getElementText(response, "addr"));
				shop.setShopPic(XMLParse.getElementText(response, "pic"));
				shop.setRanks(XMLParse.getElementText(response, "rank"));
				shop.setShortName(XMLParse.getElementText(response, "shortName"));
				shop.setShopDesc(XMLParse.getElementText(response, "storeDesc"));
				shop.setShopTel(XMLParse.getElementText(response, "tel"));
				shop.setShopBusi(XMLParse.getElementText(response, "openTime"));
				shop.setShopPark(XMLParse.getElementText(response, "parking"));
				shop.setShopTransfer(XMLParse.getElementText(response, "transfer"));
				shop.setAtmosphere(XMLParse.getElementText(response, "atmosphere"));
				shop.setFeatures(XMLParse.getElementText(response, "features"));
				
				// The views are filled from the Shop just updated rather than from the raw
				// response.
				titleName.setText(shop.getShopName());
				shop_features.setText(shop.getFeatures());
				shop_atmosphere.setText(shop.getAtmosphere());
				// The underline makes the phone number and the address look tappable, and both
				// views have click handlers bound through @ListenerAdapter.
				shop_tel.setText(Html.fromHtml("<u>" + shop.getShopTel() + "</u>"));
				shop_addr.setText(Html.fromHtml("<u>" + shop.getAddrs() + "</u>"));
				shop_date.setText(shop.getShopBusi());
				shop_park.setText(shop.getShopPark());
				// shop_busi receives the transfer text, while shop_date receives the opening time.
				shop_busi.setText(shop.getShopTransfer());
				String pic_path = shop.getShopPic();
				if(CommonUtil.isNotNull(pic_path)){
					ImageUtil imageUtil = new ImageUtil();
					// A non-null return is treated as an image that is ready now. On null, the
					// bundled placeholder and the spinner are shown, and the callback later sets
					// the image if one arrives and hides the spinner either way.
					Bitmap bitmap = imageUtil.loadImage(pic_path, 0, new ImageUtil.ImageCallback() {
						
						@Override
						public void loadImage(Bitmap bitmap, int position) {
							if(bitmap!=null){
								iv_shop_detail_pic.setImageBitmap(bitmap);
							}
							pb_icon_wait.setVisibility(View.GONE);
						}
					});
					if(bitmap==null){
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.detail_loading_img);
						pb_icon_wait.setVisibility(View.VISIBLE);
					}else{
						pb_icon_wait.setVisibility(View.GONE);
					}
					iv_shop_detail_pic.setImageBitmap(bitmap);
				}
			}
		});
		//侦听终端按钮(上一级)
		bindKeyDownListener(new BottomActivity.CustomKeyListener(){
			@Override
			public void onRetrunKeyDown(int keyCode,KeyEvent event){
				if(source==FROM_MAP){
					//说明是从地图过来的
					MapActivityBaidu.NEW_CENTER = new GeoPoint((int)(shop.getLatitude()*1E6),(int)(shop.getLongitude()*1E6));
					
					switchToActivity(3);
				}else{
					switchToActivity(NearShopActivity.class);
				}
			}
		});
		
		// The coupon name goes through the same toOrder path as btnCoupon1, so both lead to the
		// coupon screen with the same source.
		coupon1_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toOrder(view);
			}
		});
		
		// super.onStart runs only after the request and the listeners are in place.
		super.onStart();
	}
	@Override
	protected void onStop() {
		Log.e(TAG, "onStop()");
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@ListenerAdapter(itemId = R.id.btn_coupon_1)
	public void toOrder(View view){
		// Set before switching, so the coupon screen already sees FROM_SHOP_INFO when it starts.
		CouponInfoActivity.source = FROM_SHOP_INFO;
		switchToActivity(1);
		
	}
	/*
	 * 直接打开地图 
	 */
	@ListenerAdapter(itemId = R.id.shop_addr)
	public void toMap(View view){
		// The map receives the same shared Shop object, with whatever coordinates the StoreInfo
		// response stored, including (0, 0) after a parse failure.
		MapActivityBaidu.fromShopInfo = NearShopActivity.shop;
		switchToActivity(MapActivityBaidu.class);
	}
	
	@ListenerAdapter(itemId = R.id.shop_tel)
	public void callBusi(View view){
		final Intent i = new Intent();
		i.setAction(Intent.ACTION_DIAL);
		// ACTION_DIAL only opens the dialer with the number filled in. It does not place the call.
		i.setData(Uri.parse("tel:" + NearShopActivity.shop.getShopTel()));
		startActivity(i);
	}
}
