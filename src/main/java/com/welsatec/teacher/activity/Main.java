/*
 * Application class that runs at process start. It registers a receiver for the "gsmcc_finish"
 * broadcast, copies the screen's pixel width and height into FusionCode, and sets up the shared
 * ImageLoader. It also owns an optional Baidu location client: startLocationService creates,
 * configures and starts the client on its first call, or restarts it if it was stopped. Each fix
 * writes latitude and longitude into Variable. The finish broadcast stops the client and drops it,
 * so the next start builds a fresh one.
 */
package com.welsatec.teacher.activity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welsatec.teacher.fusion.FusionCode;
import com.welsatec.teacher.fusion.Variable;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 应用程序Application类
 */
public class Main extends Application{
	private static String TAG = Main.class.getSimpleName();
	
	/**
	 * Set to this instance in the constructor, before onCreate runs.
	 */
	private static Main context;
	public LocationClient mLocationClient = null;//定位SDK的核心类LocationClient
	public BDLocationListener myListener;//定位完成监听函数BDLocationListener
	
	public Main(){
		context = this;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		//广播接收器，监听退出应用的广播
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("gsmcc_finish");
		registerReceiver(mFinishReceiver, mFilter);
		
		initDeviceInfo();
		//初始化ImageLoader图片加载器
		initImageLoader(getApplicationContext());
	}
	
	public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY is 5, so loader threads run at priority 3, below UI work.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // The most recent requests are processed first, so images for the newest views tend to
        // load first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }
	
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// APP退出的时候，停止位置定位服务
			stopLocationService();
			// Nulling the client makes the next startLocationService take the creation branch and
			// register a new listener.
			mLocationClient = null;
		}
	};
	
	/**
	 * 实现实位回调监听(获取位置信息回调)
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			if (location != null) {
				Log.d(TAG, "======定位完成onReceiveLocation=======");
				// Null results are ignored, so Variable keeps the last known coordinates.
				Variable.lat = location.getLatitude();
				Variable.lng = location.getLongitude();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				Log.d(TAG, "======定位完成onReceivePoi=======");
			}
		}
	}
	
	/**
	 * 初始化设备信息
	 */
	private void initDeviceInfo() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		FusionCode.deviceWidth = dm.widthPixels;
		FusionCode.deviceHeight = dm.heightPixels;
	}
	
	/**
	 * 设置百度实位地址的相关信息
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);//是否打开GPS
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式：低功耗(Battery_Saving)
		option.setIsNeedAddress(true);//返回定位结果包含地址信息
		option.setCoorType("bd09ll");//返回定位结果是百度经纬度坐标
		// 1000 * 3600 * 10 = 36,000,000 ms, that is ten hours between requests.
		option.setScanSpan(1000 * 3600 * 10);//设置发起定位请求的最小时间间隔
		//设置库参数：option类,配置定位SDK各配置参数，比如定位模式、定位时间间隔、坐标系类型等
		mLocationClient.setLocOption(option);
	}
	
	/**
	 * 开启实位服务
	 */
	public void startLocationService(){
		if (null == mLocationClient) {
			mLocationClient = new LocationClient(this);//声明LocationClient类
			myListener = new MyLocationListener();
			mLocationClient.registerLocationListener(myListener);//注册监听函数
			//配置定位参数
			setLocationOption();
			//开启定位SDK
			mLocationClient.start();
		} else {
			// The existing client and its listener are reused; start is skipped if the client is
			// already running.
			if (!mLocationClient.isStarted()) {
				mLocationClient.start();
			}
		}
	}
	
	/**
	 * 停止实位服务
	 */
	public void stopLocationService(){
		if (mLocationClient != null) {
			//关闭定位SDK
			mLocationClient.stop();
		}
	}
}
