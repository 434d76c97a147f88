/*
 * Shows nearby shops as labelled markers on a Baidu map, opens an info bubble when a marker is
 * tapped, and reloads the shops once the map centre has moved far enough. onCreate sets up the
 * shared BMapManager and chooses the centre: a shop passed in through fromShopInfo, a pending
 * NEW_CENTER, the saved OLD_CENTER, or the app's stored location. It then adds the location
 * overlay and the MartItem overlay, and either requests shops through reloadStores or shows one
 * bubble for the given shop. reloadStores fills the static shopList and MartItem.mGeoList in the
 * same order, and onTap relies on that order to find the shop behind a marker. popView and hidePop
 * share the static bubble state: opening a bubble removes its marker from the overlay, and hiding
 * the bubble puts the marker back. onPause saves the zoom and centre and stops location updates,
 * and onResume starts them again.
 */
package com.cyvarix.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cyvarix.R;
import com.cyvarix.domain.Shop;
import com.cyvarix.engine.ServiceResponse;
import com.cyvarix.utils.CommonUtil;
import com.cyvarix.utils.ImageUtil;
import com.cyvarix.utils.MyApplication;
import com.cyvarix.utils.MyToast;

import java.util.ArrayList;
import java.util.List;

public class MapActivityBaidu extends BaseActivity {
    /**
     * True while a shop request is in flight, so onMapMoveFinish does not start another one; it is
     * cleared on success, on error, in onStart and in onResume.
     */
    private boolean isLoading = false;
    /**
     * Set in onCreate; MyGeneralListener shows its toasts on this context.
     */
    public static Context ctx;
    static MapView mMapView;
    /**
     * Created once while null and shared by every instance; onDestroy destroys it and sets it back
     * to null, so the next onCreate builds a new one.
     */
    static BMapManager mBMapMan = null;

    /**
     * Index i here is the shop of mGeoList index i, because addItemInfo builds the markers from
     * this list in order.
     */
    private static final ArrayList<Shop> shopList = new ArrayList<Shop>();
    public static GeoPoint repoint;
    /**
     * A centre set before onCreate is used once: onCreate moves it into OLD_CENTER and clears it.
     */
    static GeoPoint NEW_CENTER = null;
    static GeoPoint OLD_CENTER = null;
    /**
     * Zoom level applied in onCreate; it is 15 until onPause stores the current level.
     */
    static int OLD_SIZE = 15;

    BDLocationListener location;
    /**
     * Written both by location fixes and by onMapMoveFinish when it reloads, so the drag distance
     * is measured from whichever of the two wrote last.
     */
    LocationData locData = null;
    private MyLocationOverlay myLocationOverlay;
    private static boolean isPoped = false;// 是否弹完泡泡
    private static View popView = null;// 弹出"气泡"
    /**
     * -1 means no marker is hidden behind the bubble, and hidePop then has nothing to put back.
     */
    private static int currIndex = -1; // 当前标签下标
    private static OverlayItem currItem = null; // 当前标签项
    private static ImageUtil mImageUtil = new ImageUtil();
    /**
     * Reports manager errors as long toasts; a network failure always toasts, while a permission
     * error toasts only for code 300.
     */
    public static class MyGeneralListener implements MKGeneralListener {
        @Override
        public void onGetNetworkState(int iError) {
            Toast.makeText(MapActivityBaidu.ctx, " 网络连接失败，请检查网络！",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onGetPermissionState(int iError) {
            // 300: key 授权失败
            if (iError == 300) {
                Toast.makeText(MapActivityBaidu.ctx, "Key权限错误",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 用来显示商家信息的item
     */
    class MartItem extends ItemizedOverlay<OverlayItem> {

        /**
         * Keeps every marker in shopList order, even while the overlay itself lacks the one hidden
         * behind the bubble.
         */
        private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

        public MartItem(Drawable marker) {
            super(marker, mMapView);
        }

        public void clearItems() {
            mGeoList.clear();
            removeAll();
        }

        /**
         * Degrees become microdegrees by multiplying by 1E6 and truncating, e.g. latitude 30.5
         * gives 30500000; reloadStores calls clearItems first, so mGeoList lines up with shopList.
         */
        public void addItemInfo(List<Shop> infoList) {
            Shop pointInfo;
            OverlayItem item;
            GeoPoint setPoint;

            for (int i = 0; i < infoList.size(); i++) {
                pointInfo = infoList.get(i);
                setPoint = new GeoPoint((int) (pointInfo.getLatitude() * 1E6),
                        (int) (pointInfo.getLongitude() * 1E6));
                item = new OverlayItem(setPoint, pointInfo.getShortName(),
                        pointInfo.getAddrs());
                Drawable normalImg = getResources().getDrawable(
                        R.drawable.mar_mart);
                // Each marker gets its own bitmap with the shop's short name painted on it, rather
                // than sharing the plain marker drawable.
                item.setMarker(getImageText(normalImg,
                        pointInfo.getShortName()));
                mGeoList.add(item);
            }
            addItem(mGeoList);
        }

        /**
         * Copies the marker bitmap into a new ARGB_8888 bitmap of the same size and draws the text
         * centred horizontally, with an integer-divided baseline; for a 60x40 image and a
         * 24px-wide text, x = (60-24)/2 = 18 and y = (40+13)/2-3 = 23. The input must be a
         * BitmapDrawable, or the cast throws.
         */
        private Drawable getImageText(Drawable inImg, String text) {
            Bitmap oldMap = ((BitmapDrawable) inImg).getBitmap();

            Bitmap newBp = Bitmap.createBitmap(oldMap.getWidth(),
                    oldMap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBp);
            canvas.drawBitmap(oldMap, 0, 0, null);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);// 设置颜色
            paint.setTextSize(14);// 设置字体大小
            canvas.drawText(text, (oldMap.getWidth() - paint.measureText(text))
                    / 2, (oldMap.getHeight() + 13) / 2 - 3, paint);
            canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
            canvas.restore();// 存储

            return new BitmapDrawable(newBp);
        }

        /**
         * The index is the overlay's, which shifts while a marker hides behind the bubble; the
         * tapped item's place in mGeoList gives its shop.
         */
        @Override
        protected boolean onTap(int index) {
            OverlayItem item = getItem(index);
            index = mGeoList.indexOf(item);
            // Passing the index lets popView take this marker off the overlay and lets hidePop
            // restore it later.
            popView(item.getPoint(), shopList.get(index), index);
            return true;
        }

        @Override
        public boolean onTap(GeoPoint pt, MapView mapView) {
            // A tap on the map closes any open bubble, restoring its marker, and returns false so
            // the tap is not consumed.
            hidePop();
            super.onTap(pt, mapView);
            return false;
        }
    }

    /**
     * Created in onCreate; popView and hidePop remove and re-add its items.
     */
    private MartItem items = null;

    /**
     * Anchor of the open bubble; onMapAnimationFinish opens the bubble again at this point.
     */
    GeoPoint setPoint;

    MKMapViewListener mapListener = new MKMapViewListener() {

        @Override
        public void onMapMoveFinish() {
			/**
			 * 在此处理地图移动完成回调
			 * 缩放，平移等操作完成后，此回调被触发
			 */
            if (!isLoading) {
                GeoPoint newPoint = mMapView.getMapCenter();

                // Both distances are in microdegrees: locData holds degrees, so it is scaled by
                // 1E6 before being compared with the E6 centre.
                double deltLat = Math.abs(locData.latitude * 1E6
                        - newPoint.getLatitudeE6());
                double deltLong = Math.abs(locData.longitude * 1E6
                        - newPoint.getLongitudeE6());
                int pow = 20 - mMapView.getZoomLevel();
                // The threshold doubles for each zoom step below 20; at zoom 15, pow is 5 and delt
                // is 32*200 = 6400 microdegrees (0.0064°), while at zoom 18 it is 800.
                int delt = (1 << pow) * 200; // 拖动距离的大约（根据Zoom和拖动距离计算）
                if (deltLat > delt || deltLong > delt) {
                    locData.latitude = newPoint.getLatitudeE6() / 1E6;
                    locData.longitude = newPoint.getLongitudeE6() / 1E6;
                    // Passes longitude first, matching reloadStores(lo, la).
                    reloadStores("" + locData.longitude, "" + locData.latitude);
                }
            }
        }

        @Override
        public void onMapAnimationFinish() {
            // 动画结束后在新位置重新弹出泡泡
            if (isPoped) {
                int index = currIndex; // hidePop clears it
                hidePop();
                // popView takes the same marker off the overlay again; currShop still holds the
                // shop, because hidePop does not clear it.
                popView(setPoint, currShop, index);
            }
        }

        @Override
        public void onClickMapPoi(MapPoi arg0) {
        }

        @Override
        public void onGetCurrentMap(Bitmap b) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 当前页面不会随着横屏切换而改变方位
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The manager survives across instances and is rebuilt only after onDestroy has nulled it.
        if (mBMapMan == null) {
            mBMapMan = new BMapManager(this);
            mBMapMan.init("YOUR_BAIDU_MAP_KEY", new MyGeneralListener());
        }

        setContentView(R.layout.mapview_baidu);
        ((TextView)findViewById(R.id.titleName)).setText("地图");

        ctx = MapActivityBaidu.this;
        // An earlier instance's bubble went with its map view: no bubble shows and no marker of this
        // map hides behind it.
        currIndex = -1;
        isPoped = false;
        // curr[0] is read as longitude and curr[1] as latitude, in both the centre fallback and
        // the reloadStores call; a non-numeric value makes parseDouble throw.
        String[] curr = MyApplication.getLocation(MapActivityBaidu.this);
        String centerLongitude = curr[0];
        String centerLatitude = curr[1];

        mMapView = (MapView) findViewById(R.id.smapView);
        mMapView.getOverlays().clear();
        MapController mMapController = mMapView.getController();
        initMapView();
        mMapController.setZoom(OLD_SIZE); // 设置地图zoom级别
        GeoPoint center;
        // Priority order is the passed-in shop, then a pending NEW_CENTER, then the last saved
        // centre, then the stored location, which is also remembered as OLD_CENTER.
        if (fromShopInfo != null) {
            center = new GeoPoint(
                    (int) (fromShopInfo.getLatitude() * 1e6),
                    (int) (fromShopInfo.getLongitude() * 1e6));
        } else if (NEW_CENTER != null) {
            OLD_CENTER = NEW_CENTER;
            NEW_CENTER = null;
            center = OLD_CENTER;
        } else if (OLD_CENTER != null) {
            center = OLD_CENTER;
        } else {
            center = new GeoPoint(
                    (int) (Double.parseDouble(centerLatitude) * 1E6),
                    (int) (Double.parseDouble(centerLongitude) * 1E6));
            OLD_CENTER = center;
        }
        mMapController.setCenter(center); // 设置地图中心点
        mMapController.enableClick(true);
        mMapView.displayZoomControls(true);
        mMapView.setBuiltInZoomControls(true);// 显示内置缩放控件
        mMapView.setDoubleClickZooming(true);
        mMapView.setOnTouchListener(null);

        // 定位图层初始化
        myLocationOverlay = new MyLocationOverlay(mMapView);

        // 设置定位数据
        locData = new LocationData();
        // locData keeps its initial values until the first location fix arrives.
        myLocationOverlay.setData(locData);
        // 添加定位图层
        mMapView.getOverlays().add(myLocationOverlay);
        myLocationOverlay.enableCompass();

        // ----------------------图标初始化----------------
        Drawable marker = getResources().getDrawable(R.drawable.mar_mart);
        items = new MartItem(marker); // 用marker定义MartItem类的一个实例
        mMapView.getOverlays().add(items);

        // Only the shop-list mode loads markers and registers the move listener; with fromShopInfo
        // the map shows a single bubble, and moving or animating the map reloads nothing.
        if (fromShopInfo == null) {
            reloadStores(curr[0], curr[1]);
            mMapView.regMapViewListener(mBMapMan, mapListener);
        } else {
            popView(center, fromShopInfo);
        }

        location = new BDLocationListener() {

            @Override
            public void onReceivePoi(BDLocation poiLocation) {

            }

            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null fix is ignored; otherwise locData is updated in place and the map is
                // redrawn so the overlay shows the new position.
                if (location != null) {
                    locData.latitude = location.getLatitude();
                    locData.longitude = location.getLongitude();
                    locData.accuracy = location.getRadius();
                    locData.direction = location.getDerect();
                    myLocationOverlay.setData(locData);
                    mMapView.refresh();
                }
            }
        };
        // Location updates go through the listener until stopLocate in onPause (onResume starts them
        // again) or onDestroy.
        MyApplication.getAppInstance().startLocate(location);

        // Back exits the application in shop-list mode, and returns to ShopInfoActivity when the
        // map was opened for one shop.
        bindKeyDownListener(new BottomActivity.CustomKeyListener() {

            @Override
            public void onRetrunKeyDown(int keyCode, KeyEvent event) {
                if (fromShopInfo == null) {
                    CommonUtil.exitApplication(MapActivityBaidu.this, keyCode, event);
                } else {
                    switchToActivity(ShopInfoActivity.class);
                }
            }
        });
    }

    /**
     * 初始化 地图视图
     */
    private void initMapView() {
        mMapView.setLongClickable(false);
    }

    /**
     * 地图视图摧毁
     */
    @Override
    protected void onDestroy() {
        // 退出的时候，清理地图信息
        if (mBMapMan != null) {
            // Because the manager is static, destroying it here makes the next onCreate create and
            // init a new one.
            mBMapMan.destroy();
            mBMapMan = null;
        }
        MyApplication.getAppInstance().stopLocate();
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        if (mBMapMan != null) {
            mBMapMan.stop();
            // Zoom and centre are saved only while the manager exists; onCreate restores them
            // through OLD_SIZE and OLD_CENTER.
            OLD_SIZE = mMapView.getZoomLevel();
            OLD_CENTER = mMapView.getMapCenter();
        }
        MyApplication.getAppInstance().stopLocate();
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Clears a loading flag that a request still unanswered when the screen was left would
        // otherwise keep set, which would stop every later reload from map moves.
        isLoading = false;
        super.onStart();
    }

    @Override
    protected void onResume() {
        mMapView.onResume(); // 必须要写
        // onPause stopped the manager and the location updates.
        if (mBMapMan != null) {
            mBMapMan.start();
        }
        MyApplication.getAppInstance().startLocate(location);
        isLoading = false;
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here and passed to CommonUtil.exitApplication with the parent activity;
        // every other key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            CommonUtil.exitApplication(getParent(), keyCode, event);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Static shop set before this activity opens; when non-null, onCreate centres on it and shows
     * its bubble instead of loading shops.
     */
    static Shop fromShopInfo = null;

    View.OnClickListener OnShopClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The parent must be a BottomActivity, or the cast throws.
            BottomActivity ba = (BottomActivity) getParent();
            ShopInfoActivity.source = FROM_MAP;
            ba.switchActivity(ShopInfoActivity.class);
        }
    };

    /**
     * 弹出泡泡来 展示特殊标签 的信息
     *
     * @param point
     * @param shop
     * @param index
     */
    public void popView(GeoPoint point, Shop shop, int index) {
        // Any open bubble is closed first, so its hidden marker returns before a new one is taken
        // away.
        if (isPoped) {
            hidePop();
        }
        // With a null shop nothing new is shown; an index of -1 shows the bubble without hiding
        // any marker.
        if (!isPoped && shop != null) {
            if (index >= 0) {
                currIndex = index;
                currItem = items.mGeoList.get(index);
                items.removeItem(currItem);
            }
            // The shop is stored on NearShopActivity.shop and currShop, for the bubble's click
            // target and for re-popping after an animation.
            NearShopActivity.shop = shop;
            currShop = shop;
            popView = super.getLayoutInflater().inflate(R.layout.map_pop,
                    null);
            popView.setOnClickListener(OnShopClick);
            setInfoPopView(shop);

            setPoint = point;

            // Layout params carrying a GeoPoint anchor the bubble to that map position, so it
            // follows the map as it pans.
            mMapView.addView(popView, new MapView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    setPoint, 17));
            isPoped = true;
            mMapView.refresh();
        }
    }

    Shop currShop;

    /**
     * Used for the single-shop mode; it sets neither isPoped nor currIndex nor a click listener,
     * so hidePop does not remove this bubble.
     */
    public void popView(GeoPoint point, Shop shop) {
        popView = super.getLayoutInflater().inflate(R.layout.map_pop, null);
        setInfoPopView(shop);
        mMapView.addView(popView, new MapView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, point,
                17));
        mMapView.refresh();
    }

    /**
     * Does nothing without a bubble; the picture frame is shown only when CommonUtil.isNotNull
     * accepts the path.
     */
    private void setInfoPopView(Shop shop) {
        if (popView != null) {
            String iv_icon_path = shop.getShopPic();
            if(CommonUtil.isNotNull(iv_icon_path)){
                popView.findViewById(R.id.fl_shop_pic).setVisibility(View.VISIBLE);
                Bitmap bitmap;
                // loadImage may return a bitmap at once or deliver it later through the callback;
                // both paths hide the wait indicator and set the image.
                bitmap = mImageUtil.loadImage(iv_icon_path, 1, new ImageUtil.ImageCallback() {
                    @Override
                    public void loadImage(Bitmap bitmap, int position) {
                        popView.findViewById(R.id.pb_icon_wait).setVisibility(View.GONE);
                        if(bitmap!=null){
                            ((ImageView)popView.findViewById(R.id.iv_shop_pic)).setImageBitmap(bitmap);
                        }
                    }
                });
                if(bitmap!=null){
                    popView.findViewById(R.id.pb_icon_wait).setVisibility(View.GONE);
                    ((ImageView)popView.findViewById(R.id.iv_shop_pic)).setImageBitmap(bitmap);
                }
            }else{
                popView.findViewById(R.id.fl_shop_pic).setVisibility(View.GONE);
            }
            ((TextView) popView.findViewById(R.id.tv_shop_name)).setText(shop
                    .getShopName());
            ((TextView) popView.findViewById(R.id.tv_shop_desc)).setText(shop
                    .getAddrs());
        }
    }

    /**
     * 隐藏泡泡 并且将泡泡恢复成标签
     */
    public void hidePop() {
        // Acts only while a bubble is open; the hidden marker is re-added when currIndex is 0 or
        // more, and the view and flags are reset.
        if (isPoped) {
            if (currIndex >= 0) {
                items.addItem(currItem);
                currItem = null;
                currIndex = -1;
            }
            mMapView.removeView(popView);
            isPoped = false;
            popView = null;
        }
    }

    /**
     * 获取附近的商家信息 动态插标签
     *
     * @param lo
     * @param la
     */
    private void reloadStores(String lo, String la) {
        // Sets the flag first, so that map moves during the request do not start another one.
        isLoading = true;
        MyToast.showToast(this, "正在更新店铺列表", Toast.LENGTH_SHORT);
        // For lo "121.47" and la "31.23" the body is
        // "<longitude>121.47</longitude><latitude>31.23</latitude>".
        String xmlBody = "<longitude>" + lo + "</longitude><latitude>" + la
                + "</latitude>";
        executeRequest("正在获取店铺信息", "MapStoreList", xmlBody,
                new ResponseProcessor() {

                    @Override
                    protected void onServiceSuccess(ServiceResponse response) {
                        isLoading = false;
                        // Shops and markers are cleared before parsing, so the new lists are
                        // rebuilt index for index.
                        shopList.clear();
                        items.clearItems();
                        // The marker hidden behind an open bubble went with the old list.
                        currIndex = -1;

                        Shop.parseXML(response.getContent(), shopList);

                        int count = shopList.size();
                        // An empty result leaves the map without shop markers and shows a notice.
                        if (count == 0) {
                            showDialog("提示", "附近暂无店铺");
                        } else {
                            items.addItemInfo(shopList);
                            mMapView.refresh();
                        }
                    }

                    @Override
                    protected void onServiceError(ServiceResponse response) {
                        // On error only the flag is cleared; the previous shops and markers stay
                        // on the map.
                        isLoading = false;
                    }
                }, false);
    }

}
