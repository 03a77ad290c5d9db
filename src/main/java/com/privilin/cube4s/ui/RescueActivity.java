/*
 * Shows rescue records fetched from the server, grouped under date headers that stay pinned at the
 * top while scrolling. onResume and pull-to-refresh both clear the shared vehicleBeans list and
 * call loadingData. loadingData posts the screen's type, flattens the reply into header and
 * vehicle rows, and signals mHandler. The handler stops the refresh indicator and then either
 * creates MyAdapter or tells it the data changed. Tapping a vehicle row opens its details, and the
 * search bar passes the collected vehicleBeans to the search screen.
 */
package com.privilin.cube4s.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privilin.cube4s.R;
import com.privilin.cube4s.app.AppApplication;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.base.OnListViewListener;
import com.privilin.cube4s.bean.ItemTpyeBean;
import com.privilin.cube4s.bean.VehicleBean;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.utils.ActivityUtil;
import com.privilin.cube4s.view.CustomToast;
import com.privilin.cube4s.view.PinnedSectionListView;
import com.privilin.cube4s.view.Title;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;
import com.privilin.cube4s.webrequset.NetUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 救援界面
 *
 */

public class RescueActivity extends BaseActivity implements
		OnListViewListener {

	private PinnedSectionListView mPullListView;// 数据
	private View mHeaderView;
	private Title title;
	/**
	 * Read from the intent's "type" extra in initData, defaulting to 0 when the extra is missing;
	 * any other value leaves the title text unchanged and sends no type parameter to the server.
	 */
	private int type = 0; // 9 车辆救援，0 救援请求
	private TextView search_user_name;
	/**
	 * Parsed server reply: a list of maps, each from a date key to the vehicles listed under that
	 * date.
	 */
	List<Map<String, List<VehicleBean>>> vehicleBeansMap = null;
	/**
	 * Flat rows for the adapter in reply order: type 1 items hold a date key and type 0 items hold
	 * a VehicleBean.
	 */
	List<ItemTpyeBean> vehiclesList = null;
	/**
	 * Every vehicle gathered by the current load, handed to the search screen; it is cleared
	 * before each load so vehicles are not repeated.
	 */
	ArrayList<VehicleBean> vehicleBeans = new ArrayList<VehicleBean>();

	/**
	 * Created by mHandler on its first message, so the adapter is only attached once a load has
	 * finished.
	 */
	MyAdapter myAdapter = null;

	@Override
	protected void initView() {
		setContentView(R.layout.rescue);
		initTitle();

		mPullListView = (PinnedSectionListView) findViewById(R.id.rescuelist);
		// The activity receives onRefresh and onLoadMore, and loading more is switched off because
		// each request returns the whole list.
		mPullListView.setOnListViewListener(this);
		mPullListView.setPullLoadEnable(false);
		mPullListView.setOnItemClickListener(getListenerForListView());

		// 添加头布局文件
	    mHeaderView = LayoutInflater.from(this).inflate(R.layout.include_title_search,
				mPullListView, false);
		// The search header takes list position 0, which is why clicks at position 0 are ignored.
		mPullListView.addHeaderView(mHeaderView);
		search_user_name = (TextView) mHeaderView.findViewById(R.id.search_user_name);
		findViewById(R.id.lin_search).setOnClickListener(this);
	}

	private AdapterView.OnItemClickListener getListenerForListView() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				if (position >0) {
					ItemTpyeBean bean = myAdapter.getItem(position-2);
					// Only type 0 rows carry a VehicleBean; date header rows do nothing when
					// tapped.
					if (bean.type == 0) {
						VehicleBean vehicleBean = (VehicleBean) bean.text;

						Bundle bundle = new Bundle();
						bundle.putInt("rescue_info_id", vehicleBean.getRescue_info_id());
						bundle.putString("car_series", vehicleBean.getCar_series());
						bundle.putString("car_num", vehicleBean.getCar_num());
						bundle.putString("mobile", vehicleBean.getMobile());
						bundle.putString("posX", vehicleBean.getPosX());
						bundle.putString("posY", vehicleBean.getPosY());
						bundle.putString("address", vehicleBean.getAddress());
						bundle.putString("img_url",vehicleBean.getImg_url());
						// The details screen also gets the screen type and the clicked position.
						bundle.putInt("type", type);
						Log.i("救援列表点击时传的type",type+"");
						bundle.putInt("position", position);
						ActivityUtil.openActivity(RescueActivity.this, RescueDetailsActivity.class, bundle);
					}
				}

			}
		};
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {
		type = getIntent().getIntExtra("type", 0);
		if (9 == type) {
			title.setTitleText("车辆救援列表");
			search_user_name.setText("搜索车牌号信息");
		} else if (type == 0) {
			title.setTitleText("救援请求列表");
			search_user_name.setText("搜索车牌号信息");
		}
	}

	private void loadingData() {
		RequestParams params = new RequestParams();
		// Maps the screen type to the server's value: 9 sends "2" and 0 sends "0".
		if (9 == type) {
			params.put("type", "2");
		} else if (type == 0) {
			params.put("type", "0");
		}
		IRequest.post(this, Urls.getUrls("/rescue/getListBy4sId"), params,
				"正在加载中...", new RequestListener() {

					@Override
					public void requestSuccess(String json) {
						Message msg = new Message();

						try {
							JSONObject object = new JSONObject(json);

							// Only an integer code of 1 counts as success, because equals compares
							// against an Integer.
							if (object.get("code").equals(1)) {
								String data = object.getString("data");
								Log.i("fanhuishuju", data);
								Gson gson = new Gson();
								vehicleBeansMap = gson
										.fromJson(
												data,
												new TypeToken<List<Map<String, List<VehicleBean>>>>() {
												}.getType());
								// A null or empty data array clears the old rows and sends message
								// 0, so the "no data" toast shows over an empty list.
								if (null != vehicleBeansMap
										&& vehicleBeansMap.size() > 0) {
									// 装箱：每个日期一行标题，后接该日期下的车辆
									vehiclesList = new ArrayList<ItemTpyeBean>();
									// Each date key adds one header row, followed by one row per
									// vehicle. For example, a reply with date A holding vehicles
									// v1 and v2, then date B holding v3, gives five rows: A, v1,
									// v2, B, v3. vehicleBeans becomes v1, v2, v3.
									for (Map<String, List<VehicleBean>> m : vehicleBeansMap) {
										for (String k : m.keySet()) {
											vehiclesList.add(new ItemTpyeBean(
													1, k));
											List<VehicleBean> vehicles = m
													.get(k);
											vehicleBeans.addAll(vehicles);
											Log.i("vehicleBeans",vehicleBeans.size()+"");
											for (int i = 0; i < vehicles.size(); i++) {
												vehiclesList
														.add(new ItemTpyeBean(
																0,
																vehicles.get(i)));
												Log.i("属性", vehicles.get(i)
														.getAddress());
											}
										}
									}
									Log.i("列表集合大小",
											vehiclesList.size() + "");
									// The list is redrawn through mHandler rather than directly
									// from this callback.
									mHandler.sendEmptyMessage(1);
								} else {
									if (vehiclesList != null) {
										vehiclesList.clear();
									}
									mHandler.sendEmptyMessage(0);
								}
							} else {
								// On a non-success code, the server message is shown and the
								// refresh stops; the list is left as it was.
								mPullListView.stopRefresh();
								String message = (String) object
										.get("message");
								CustomToast.makeText(
										RescueActivity.this, message,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// A parse failure is only printed, and the list keeps its previous
							// rows.
							e.printStackTrace();
						}

					}

					@Override
					public void requestError(VolleyError e) {
						// On a network error the refresh indicator stops and a toast appears; the
						// rows are left untouched.
						mPullListView.stopRefresh();
						Toast.makeText(RescueActivity.this, "网络异常",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	private void initTitle() {
		title = (Title) findViewById(R.id.home_title);
		title.setBtnBackground(R.drawable.back);
		title.setBackInterface(true);
		title.setOnClickBack(new Title.OnClickBack() {

			@Override
			public void onClick() {
				RescueActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lin_search:
				Bundle bundle = new Bundle();
				if (9 == type) {
					bundle.putInt("type", 9);
				} else if (type == 0) {
					bundle.putInt("type", 0);
				}
				// Search receives the vehicles from the most recent load along with the same type.
				bundle.putParcelableArrayList("rescue", vehicleBeans);
				Log.i("vehicleBeans传递",vehicleBeans.size()+"");
				ActivityUtil.openActivity(RescueActivity.this, Search.class, bundle);
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		refreshData();
	}

	@Override
	public void onLoadMore() {
		// Loading more is disabled, so this only stops the indicator.
		mPullListView.stopRefresh();
	}

	/**
	 * Synchronized on the activity. When offline, it just stops the refresh indicator and keeps
	 * the current rows and vehicleBeans.
	 */
	public synchronized void refreshData() {
		if (NetUtil.getNetState(this)) {
			vehicleBeans.clear();
			loadingData();
		} else {
			mPullListView.stopRefresh();
		}
	}

	/**
	 * Reads the activity's vehiclesList directly, so a new list assigned by loadingData appears
	 * after notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
		LinearLayout linearLayout = null;
		Context mContext;
		LayoutInflater inflater;

		public MyAdapter(Context context) {
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// A null or empty row list reports zero rows, so getItem is never reached for it.
			int size = 0;
			if (vehiclesList != null && vehiclesList.size() > 0) {
				size = vehiclesList.size();
			} else {
				if (vehiclesList != null) {
					Log.i("vehiclesList大小", vehiclesList.size() + "");
				}
			}
			return size;
		}

		@Override
		public ItemTpyeBean getItem(int position) {
			return vehiclesList.get(position);
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).type;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover both values returned by getItemViewType: 0 for vehicles and 1 for dates.
			return 2;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String url;
			int type = getItemViewType(position);
			viewHolderdate holderdate;
			// The ListView only passes back a recycled view of the same view type, so the holder
			// fields set for that type are the ones filled below.
			if (convertView == null) {
				holderdate = new viewHolderdate();
				if (type == 1) {
					convertView = inflater.inflate(
							R.layout.rescue_date_item, parent, false);
					holderdate.tv_date_time = (TextView) convertView
							.findViewById(R.id.tv_date_time);
				} else {
					convertView = inflater.inflate(R.layout.rescue_item,
							parent, false);
					holderdate.tv_time = (TextView) convertView
							.findViewById(R.id.tv_time);
					holderdate.img_vehicle = (ImageView) convertView
							.findViewById(R.id.img_vehicle);
					holderdate.tv_vehicleNum = (TextView) convertView
							.findViewById(R.id.tv_vehicleNum);
					holderdate.tv_vehiclepos = (TextView) convertView
							.findViewById(R.id.tv_vehiclepos);
					holderdate.tv_tel = (TextView) convertView
							.findViewById(R.id.tv_tel);
				}
				convertView.setTag(holderdate);
			} else {
				holderdate = (viewHolderdate) convertView.getTag();
			}
			ItemTpyeBean bean = vehiclesList.get(position);
			if (type == 1) {
				// The header text comes from the bean's toString.
				holderdate.tv_date_time.setText(bean.toString());

			} else {
				VehicleBean vehicBean = (VehicleBean) bean.text;
				holderdate.tv_time.setText(vehicBean.getTime());
				url = vehicBean.getImg_url();
				AppApplication.imageLoader.displayImage(url, holderdate.img_vehicle, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The view is tagged with the URL so the completion callback can tell
						// whether the view has been rebound since.
						view.setTag(url);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
						((ImageView) view).setImageResource(R.drawable.defaults);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						ImageView imageView = (ImageView) view;
						// 只在视图未被复用给其他图片时才显示
						if (loadedImage != null) {
							// A recycled view whose tag now holds another URL is left alone, which
							// keeps a late image from landing on the wrong row.
							if (url.equals(view.getTag())) {
								imageView.setImageBitmap(loadedImage);
							}
						} else {
							// A null bitmap sets the default picture as the background, not as the
							// image.
							imageView
									.setBackgroundResource(R.drawable.defaults);
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
				holderdate.tv_vehicleNum.setText(vehicBean.getCar_num());
				holderdate.tv_vehiclepos.setText(vehicBean.getAddress());
				holderdate.tv_tel.setText(vehicBean.getMobile());
			}
			return convertView;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only date header rows pin to the top while scrolling.
			return viewType == 1;
		}

	}

	/**
	 * Header rows fill only tv_date_time, while vehicle rows fill the other fields and
	 * img_vehicle.
	 */
	class viewHolderdate {
		TextView tv_date_time, tv_time, tv_vehicleNum, tv_vehiclepos, tv_tel;
		ImageView img_vehicle;
	}

	@Override
	protected void myHanleMessage(Message msg) {

	}

	/**
	 * what 1 means rows were loaded and 0 means no data; both cases rebind the list, and 0 also
	 * shows a toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mPullListView.stopRefresh();
			if (msg.what == 0) {
				CustomToast.makeText(RescueActivity.this, "无数据",
						Toast.LENGTH_SHORT).show();
			}
			if (myAdapter == null) {
				Log.i("myAdapter == null", "myAdapter == null+");
				myAdapter = new MyAdapter(RescueActivity.this);
				mPullListView.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
			Log.i("listview里面子view个数", mPullListView.getCount() + "");
		}

	};

	@Override
	protected void onResume() {
		// Reloads every time the activity becomes visible, including on return from the details or
		// search screens. When offline it only shows a toast, leaving the list and vehicleBeans as
		// they were.
		if (NetUtil.getNetState(this)) {
			vehicleBeans.clear();
			loadingData();
		} else {
			CustomToast.makeText(RescueActivity.this, "网络异常",
					Toast.LENGTH_SHORT).show();
		}
		super.onResume();
	}
}
