/*
 * Builds the home screen, with a header (top image, logo and department name) and a grid of tool
 * shortcuts filtered by a role list from the server. initData fills listToolAd with eight tools in
 * a fixed order, and loadingRequest posts to "/app/index", caches the header values in preferences
 * and puts into the grid only the tools whose roles entry is 1. A grid tap is mapped by name back
 * to its index in listToolAd, and that index picks the screen to open, so the order in initData
 * must match the switch cases. onStart fetches per-tool counts from "/app/corner", and onResume
 * shows the cached header and registers the exit receiver.
 */
package com.privilin.cube4s.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privilin.cube4s.R;
import com.privilin.cube4s.adapter.ToolAdapter;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.base.OnListViewListener;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.ui.bill.BillCenterActivity;
import com.privilin.cube4s.ui.fault.FaultMainActivity;
import com.privilin.cube4s.ui.obd.OBDMainActivity;
import com.privilin.cube4s.ui.order.OrderMainActivity;
import com.privilin.cube4s.ui.user.UserInfoActivity;
import com.privilin.cube4s.utils.ActivityUtil;
import com.privilin.cube4s.utils.ImageLoaderUtil;
import com.privilin.cube4s.utils.JsonUtils;
import com.privilin.cube4s.utils.ViewUtil;
import com.privilin.cube4s.utils.img.RoundImageView;
import com.privilin.cube4s.view.PullListView;
import com.privilin.cube4s.view.Title;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.webrequset.DataUtil;
import com.privilin.cube4s.utils.img.SmartImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnListViewListener lets a pull-to-refresh rerun the index request through
 * onRefresh.
 */
public class HomeActivity extends BaseActivity implements OnListViewListener{
	
	private GridView myGridView;
	private List<ToolItem> listToolAd;
	private PullListView mPullListView;
	private View mHeaderView;
	private ToolAdapter<ToolItem> adapter; 
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Title title;
	private SmartImageView home_top_img; 
	private RoundImageView home_logo_img;
	private TextView home_dept_name;
	
	/**
	 * Role flags parsed from the index response; position i refers to listToolAd index i.
	 */
	List<Integer> rolesList;
	/**
	 * Tools shown in the grid, in grid order, so a grid position indexes this list; it is rebuilt
	 * on each successful index load.
	 */
	private List<ToolItem> wantAddItem; 
	
	@Override
	protected void initView() {
		setContentView(R.layout.home);
		
		findViewById();
	}

	@Override
	public void onClick(View view) {
			
	}
	
	private void findViewById(){
		
		imageLoader = ImageLoaderUtil.getImageLoader(this);

		initTitle();
		
		myGridView = (GridView) findViewById(R.id.home_gridView);
		myGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		myGridView.setVerticalSpacing(10);
		myGridView.setHorizontalSpacing(10);
		
		adapter = new ToolAdapter<ToolItem>(this);
		
		myGridView.setAdapter(adapter);
		myGridView.setOnItemClickListener(myGridViewItemClickListen);
		
		
		home_top_img = (SmartImageView) findViewById(R.id.home_top_img);
		home_logo_img = (RoundImageView) findViewById(R.id.home_logo_img);
		home_dept_name = (TextView) findViewById(R.id.home_dept_name);

	}
	
	/**
	 * Grid taps go through this listener, which the layout setup attaches to myGridView.
	 */
	private AdapterView.OnItemClickListener myGridViewItemClickListen = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			Intent intent = new Intent();
			// Map the tapped item back to its index in the full tool list
			int toolIndex = -1;
			// If no name matches, toolIndex stays -1 and the default branch ignores the tap. Tool
			// names must stay unique, because the last match wins.
			for (int i = 0; i < listToolAd.size(); i++) {
				if (listToolAd.get(i).name.equals(wantAddItem.get(position).name)) {
					toolIndex = i;
				}
			}
			// Cases follow the order of listToolAd in initData: 0 to 7 are the eight tools as
			// added there.
			switch (toolIndex) {
			case 0: {
				intent.setClass(HomeActivity.this, OrderMainActivity.class);
				startActivity(intent);
				break;
			}
			case 1: {
				intent.setClass(HomeActivity.this, FaultMainActivity.class);
				startActivity(intent);
				break;
			}
			case 2: {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				// Cases 2 and 3 open the same RescueActivity and differ only in the "type" value,
				// 0 or 9.
				ActivityUtil.openActivity(HomeActivity.this,RescueActivity.class,bundle);
				 break;
			}
			case 3: {
				Bundle bundles = new Bundle();
				bundles.putInt("type", 9);
				ActivityUtil.openActivity(HomeActivity.this,RescueActivity.class,bundles);
				 break;
			}
			case 4: {
				intent.setClass(HomeActivity.this, OBDMainActivity.class);
				startActivity(intent);
				break;
			}
			case 5: {
					// The scanner is opened with request code BACK, and onActivityResult handles
					// its answer.
					if(hasUsableCamera()){
						Intent openCameraIntent = new Intent(HomeActivity.this,
								CaptureActivity.class);
						openCameraIntent.putExtra("type", "youhui");
						startActivityForResult(openCameraIntent, BACK);
					}else{
						ViewUtil.showDialog(HomeActivity.this,"当前手机摄像头功能未开启，请到手机“设置”中开启");
					}
					break;
			}
			case 6: {
				intent.setClass(HomeActivity.this, Scancode.class);
				startActivity(intent);
				break;
			}
			case 7: {
				intent.setClass(HomeActivity.this, BillCenterActivity.class);
				startActivity(intent);
				break;
			}

			default:
				break;
			}
		}
	};
	
	@SuppressLint({ "NewApi", "InlinedApi" })
	private boolean hasUsableCamera(){
		PackageManager pm = getPackageManager();
        // On any SDK above GINGERBREAD this expression is true whatever features are reported, so
        // on those versions only the open-and-release probe below decides.
        boolean hasCamera = (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                 pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ||
                 Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD ||
                 Camera.getNumberOfCameras() > 0);
        boolean cameraCanUse = isCameraCanUse();
        if(!hasCamera || !cameraCanUse){
        	return false;
        }
        return true;
	}
	
	/**
	 * Probes the camera by opening and immediately releasing it. Any exception from open, or no
	 * camera returned (a device without a back camera), counts as unusable. Release is attempted
	 * only when a camera was opened.
	 */
	public static boolean isCameraCanUse(){
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            canUse = mCamera != null;
        } catch (Exception e) {
            canUse = false;
        }
        if(canUse){
            mCamera.release();
        }
        return canUse;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The screen is rebuilt before the result is handled: the layout is inflated again,
		// listToolAd is recreated and the index request is repeated.
		initView();
		initListeners();
		initData();
		
		// Branching is on resultCode, not requestCode; RESULT_OK needs a non-null data Intent
		// carrying a "result" string.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Bundle extras = data.getExtras();
			String result = extras.getString("result");
			System.out.println("------  " + result);
			// A scan of only digits, such as "0123", opens CouponsInfo with it as "code"; anything
			// else only shows a toast.
			if(isNumeric(result)){
				Intent intent = new Intent(this, CouponsInfo.class).putExtra("code", result);
				startActivity(intent);
			} else {
				Toast.makeText(this, "该二维码不合格, 请重新扫描", Toast.LENGTH_LONG).show();
			}
			break;
		// A result code of 3 opens PreferentialCenter instead.
		case 3:
			Intent intent = new Intent(HomeActivity.this, PreferentialCenter.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * "[0-9]+" needs at least one digit, so "" is not numeric. For example, "0123" gives true and
	 * "12a" gives false.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]+");
		return pattern.matcher(str).matches();
	}

	@Override
	protected void myHanleMessage(Message msg) {

	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {
		// Order matters: the grid tap switch, the roles flags and the corner counts all address
		// tools by this index, and every count starts at 0.
		listToolAd = new ArrayList<HomeActivity.ToolItem>();
		listToolAd.add(new ToolItem("预约保养", 0));
		listToolAd.add(new ToolItem("故障与保养", 0));
		listToolAd.add(new ToolItem("救援请求", 0));
		listToolAd.add(new ToolItem("现场救援", 0));
		listToolAd.add(new ToolItem("客户信息管理", 0));
		listToolAd.add(new ToolItem("优惠中心", 0));
		listToolAd.add(new ToolItem("扫码结算", 0));
		listToolAd.add(new ToolItem("账单中心", 0));
		
		// The grid is filled only when this request succeeds.
		loadingRequest();
	}
	
	protected void onResume() {
		super.onResume();
		// Cached header values written by loadingRequest; an empty default skips that view, so it
		// keeps whatever it showed before.
		String top_img = (String) DataUtil.getSP(this, SP_NAME,
				"_top_img", "");
		String logo_img = (String) DataUtil.getSP(this, SP_NAME,
				"_logo_img", "");
		String dept_name = (String) DataUtil.getSP(this, SP_NAME,
				"_dept_name", "");
		
		if (!"".equals(top_img)) {
			home_top_img.setImageUrl(top_img);
		}
		if (!"".equals(logo_img)) {
			home_logo_img.setImageUrl(logo_img);
		}
		if (!"".equals(dept_name)) {
			home_dept_name.setText(dept_name);
		}
		
		// Listens for the action that exitApp broadcasts; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.exitapp");
		registerReceiver(finishAppReceiver, filter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Posted with no parameters and, unlike loadingRequest, without a loading message.
		IRequest.post(this, Urls.getUrls("/app/corner"), null,
				new RequestListener() {

					@Override
					public void requestSuccess(String json) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							// JSONObject.get returns an Integer for a numeric code, so only a
							// numeric 1 counts as success; a string "1" fails this equals.
							if (jsonObject.get("code").equals(1)) {
								JSONArray dataArr = jsonObject.getJSONArray("data");
								for (int i=0; i<dataArr.length(); i++) {
									// Count i belongs to listToolAd index i, not grid position i,
									// so the array must have no more entries than listToolAd holds
									// (eight); each entry is read as a string and passed to
									// JsonUtils.getInt with 0.
									listToolAd.get(i).unReadNum = JsonUtils.getInt(dataArr.getString(i), 0);
									adapter.notifyDataSetChanged();
								}
							} else {
								String message = (String) jsonObject.get("message");
								Toast.makeText(HomeActivity.this, message, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void requestError(VolleyError e) {
						Toast.makeText(HomeActivity.this, "当前网络不稳定，请稍后再试", Toast.LENGTH_LONG).show();
					}
				});
	}
	
	private void loadingRequest(){
		IRequest.post(this, Urls.getUrls("/app/index"), null, "数据请求中...",
				new RequestListener() {

					@SuppressLint("NewApi")
					@Override
					public void requestSuccess(String json) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							if (jsonObject.get("code").equals(1)) {
								
								// Each header value is persisted under the same key onResume
								// reads, so the next resume can show it before a new response
								// arrives.
								JSONObject data = jsonObject.getJSONObject("data");
								String topImg = data.getString("top_img");
								DataUtil.putSP(HomeActivity.this, SP_NAME, "_top_img", topImg);
								
								String logoImg = data.getString("logo_img");
								DataUtil.putSP(HomeActivity.this, SP_NAME, "_logo_img", logoImg);
								
								String dept_name = data.getString("dept_name");
								DataUtil.putSP(HomeActivity.this, SP_NAME, "_dept_name", dept_name);
								
								home_top_img.setImageUrl(topImg);
								home_logo_img.setImageUrl(logoImg);
								home_dept_name.setText(dept_name);
								
								// roles[i] == 1 enables the tool at index i
								String rolesJson = data.getString("roles");
								// For example, roles [1,0,1] gives wantAddItem = tools 0 and 2,
								// and tapping grid position 1 maps back by name to index 2, the
								// rescue screen with type 0; roles must not be longer than
								// listToolAd.
								rolesList = new Gson().fromJson(rolesJson,  new TypeToken<List<Integer>>() {}.getType());
								wantAddItem = new ArrayList<ToolItem>();
								if(rolesList != null && rolesList.size() > 0){
									for(int i = 0; i < rolesList.size(); i++) {
										if(rolesList.get(i) == 1){
											wantAddItem.add(listToolAd.get(i));
										}
									}
									// When roles is null or empty nothing is handed to the adapter
									// and wantAddItem stays empty.
									adapter.addListBottom(wantAddItem);
								}
								
							} else {
								String message = (String) jsonObject.get("message");
								Toast.makeText(HomeActivity.this, message, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void requestError(VolleyError e) {
						Toast.makeText(HomeActivity.this, "当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();
					}
				});
	}
	
	/**
	 * The title's left button shows a menu icon and opens UserInfoActivity rather than going back.
	 */
	private void initTitle() {
		title = (Title) findViewById(R.id.home_title);
		title.setTitleText("安 + 服务助手");
		title.setBtnBackground(R.drawable.title_bar_menu);
		title.setBackInterface(true);
		title.setOnClickBack(new Title.OnClickBack() {
			@Override
			public void onClick() {
				Intent intent = new Intent(HomeActivity.this, UserInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * A pull refresh reloads the header and rebuilds the filtered tool list.
	 */
	@Override
	public void onRefresh() {
		loadingRequest();
	}

	@Override
	public void onLoadMore() {
	}
	
	/**
	 * Inner (non-static) class; name is the key used to map a grid tap back to its index, and
	 * unReadNum is set from the corner counts.
	 */
	public class ToolItem{
		
		public String name;
		public int unReadNum;
		
		public ToolItem(String name, int unReadNum){
			this.name = name;
			this.unReadNum = unReadNum;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Two back presses within 2000 ms exit: the first shows a toast and records the time.
			// With exitTime at 0 the first press always takes the toast branch, and a second press
			// 1500 ms later calls exitApp.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.twoback),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				exitApp();
			}
			isExit = true;
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}

		return isExit;
	}

	/**
	 * The broadcast also reaches this activity's own finishAppReceiver, which finishes it.
	 */
	private void exitApp() {
		Intent intent = new Intent();
		intent.setAction("com.example.exitapp");
		sendBroadcast(intent);
	}

	// Closes this screen when the app-exit broadcast arrives
	protected BroadcastReceiver finishAppReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	/**
	 * Time of the last back press that showed the exit toast, in milliseconds.
	 */
	private long exitTime = 0;
	/**
	 * Request code for the scanner started from grid case 5.
	 */
	private int BACK = 3;
	
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishAppReceiver);
	}

	
}
