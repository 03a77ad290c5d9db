/*
 * Application subclass that, on start, stores the app context in a static field and sets the web
 * host from a string resource. It then sets up the shared image loader, starts the Baidu map SDK
 * and listens for its error broadcasts, and registers for XG push. The push token and the login
 * token are kept in shared preferences and reached through static helpers that use the stored
 * context, so those helpers depend on onCreate having run.
 */
package com.privilin.cube4s.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.privilin.cube4s.R;
import com.privilin.cube4s.utils.SharedPreferencesUtil;
import com.privilin.cube4s.webrequset.util.MyWebSetting;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

public class AppApplication extends Application {
	
	/**
	 * Per-instance upload photo path, read and written through the getter and setter below.
	 */
	public String mUploadPhotoPath;

  public String getmUploadPhotoPath() {
    return mUploadPhotoPath;
  }
  
  public void setmUploadPhotoPath(String mUploadPhotoPath) {
    this.mUploadPhotoPath = mUploadPhotoPath;
  }

/**
 * Assigned the application context in onCreate and null before that. getContext, and through it
 * the token helpers, return or pass that null until then.
 */
public static Context mContext ;

/**
 * The instance is taken at class load, but it is only configured by init in onCreate, so images
 * should be loaded only after onCreate.
 */
public static ImageLoader imageLoader = ImageLoader.getInstance();

public static Context getContext() {
	return mContext;
}

public static AppApplication cubAPP;

public static AppApplication getInstance() {
	if(cubAPP==null){
		cubAPP=new AppApplication();
	}
	return cubAPP;
}

public static String CARCARE_DIR_ROOT;


 
  @Override
  public void onCreate() {
    super.onCreate();
    mContext = getApplicationContext();
    MyWebSetting.getInstance().setHost(getString(R.string.base_host));

    // Decoded images are capped at 480x800 and loaded by 3 threads at priority 3 (NORM_PRIORITY 5
    // minus 2), in FIFO order. Only one size of each image is kept in a 2 MB LRU memory cache. The
    // disk cache holds 50 MB or 100 files, named by hash code.
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
            mContext).memoryCacheExtraOptions(480, 800)
            .diskCacheExtraOptions(480, 800, null).threadPoolSize(3)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .tasksProcessingOrder(QueueProcessingType.FIFO)
            .denyCacheImageMultipleSizesInMemory()
            .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
            .memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
            .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
            .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
            .imageDownloader(new BaseImageDownloader(mContext))
            .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
            .writeDebugLogs()
            .build();
    ImageLoader.getInstance().init(config);
   
    // The SDK is initialized before the receiver is registered, and the receiver then catches the
    // SDK's key-check and network error broadcasts.
    SDKInitializer.initialize(this);	
	IntentFilter iFilter = new IntentFilter();
	iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
	iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR);
	this.mReceiver = new SDKReceiver();
	registerReceiver(mReceiver, iFilter);
	Context context = getApplicationContext();
	
	// Registration completes asynchronously. On success the token's string form is saved under
	// XG_Token_Key for getXGToken. On failure nothing is written, so the stored value stays as it
	// was.
	XGPushManager.registerPush(context, new XGIOperateCallback() {
	    @Override
	    public void onSuccess(Object data, int flag) {
	    	
	        System.out.println("device_token_xg:"+data.toString());
	        SharedPreferencesUtil.putSP(getContext(),XG_Token_Key, data.toString());
	    }
	    @Override
	    public void onFail(Object data, int errCode, String msg) {
	    }
	});
  }

  /**
   * Preference key shared by the push success callback and getXGToken.
   */
  public static final String XG_Token_Key="XG_Token_Key";
  public static  String getXGToken(){
	  // Returns the empty string when no push token has been saved yet.
	  String result=(String) SharedPreferencesUtil.getSP(getContext(), AppApplication.XG_Token_Key,"");
	  return result;  
  }
  public static  String getToken(){
	  // The login token lives under the "token" preference key and defaults to the empty string.
	  String result=(String) SharedPreferencesUtil.getSP(getContext(), "token","");
	  return result;  
  }
 public static  void setToken(String token){
	  SharedPreferencesUtil.putSP(getContext(), "token",token );  
  }
 
 public static boolean isLogined(){
	 String token=getToken();
	 // A token counts as logged in only if it is non-blank after trimming, so "  " and "" both
	 // give false.
	 if(token!=null&&token!=null&&!token.trim().equals("")){
		 return true;
	 }else{
		 return false;
	 }  
 }
 
  private SDKReceiver mReceiver; 
  
  /**
   * Inner, non-static class, so it can reach the application's context and resources to build its
   * toast messages.
   */
  public class SDKReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
          String s = intent.getAction();
          // Each of the two registered SDK error actions shows its own long toast. Any other
          // action is ignored.
          if (s.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR)) {
              Toast.makeText(getApplicationContext(), 
            		  getResources().getString(R.string.baidukey), Toast.LENGTH_LONG).show();
          }else if (s.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR)) {
              Toast.makeText(getApplicationContext(),
            		  getResources().getString(R.string.baidunet), Toast.LENGTH_LONG).show();
          }
      }
  }
}
