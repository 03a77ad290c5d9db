/*
 * Shows a pinned-header list of OBD devices fetched from the server, with a header row giving sold
 * and remaining counts above one row per device. getData posts the request and, on success, stores
 * total, saled and obdSaleslist and rebuilds itemtypeBeans (header first, then devices), which
 * MyAdapter and the click handlers read afterwards. Loads are started by onResume,
 * setUserVisibleHint, a pull refresh and a matching activity result. Tapping the header's search
 * area passes obdSaleslist to Search, and tapping a device row opens OBDUserInfoActivity with that
 * device's fields.
 */
package com.privilin.cube4s.ui.obd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privilin.cube4s.R;
import com.privilin.cube4s.base.OnListViewListener;
import com.privilin.cube4s.bean.ItemTpyeBean;
import com.privilin.cube4s.bean.OBDSales;
import com.privilin.cube4s.bean.UserInfoFraBean;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.ui.Search;
import com.privilin.cube4s.ui.order.BaseFragment;
import com.privilin.cube4s.utils.ActivityUtil;
import com.privilin.cube4s.view.CustomToast;
import com.privilin.cube4s.view.ObdPinnedSectionListView;
import com.privilin.cube4s.view.PullListView;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OBDInfoFra extends BaseFragment implements
		OnListViewListener,View.OnClickListener {
	private View mRootView;
	private Context mContext;
	private ArrayList<UserInfoFraBean> mUserInfoBeans;
	private PullListView mObdInfo_pull_list;
	MyAdapter mObdInfoAdapter;
	private LinearLayout lin_search;

	/**
	 * Counts read from the response's data object; the header shows saled as sold and total minus
	 * saled as remaining.
	 */
	private int total,saled;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mRootView = LayoutInflater.from(mContext).inflate(
				R.layout.obd_info_fra, null);
		return mRootView;
	}

	@Override
	protected void initView() {
		mObdInfo_pull_list = (PullListView) mRootView
				.findViewById(R.id.obdinfo_pull_list);
		mObdInfo_pull_list.setOnListViewListener(this);
		// Only pull-to-refresh is used; onLoadMore is empty and every request asks for the same
		// first page.
		mObdInfo_pull_list.setPullLoadEnable(false);
	}

	@Override
	public void initData() {
		mUserInfoBeans = new ArrayList<UserInfoFraBean>();
		mObdInfoAdapter = new MyAdapter(getActivity());
		mObdInfo_pull_list.setAdapter(mObdInfoAdapter);
	}
	/**
	 * Latest parsed device list; it stays null until a load succeeds with code 1, and onClick
	 * hands it to Search.
	 */
	ArrayList<OBDSales> obdSaleslist=null;

	@Override
	protected void setListener() {

	}
	// 重写方法
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode标示请求的标示   resultCode表示有数据
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1001 coming back with result 100 reloads; any other result leaves the
		// list as it is.
		switch (requestCode) {
		case 1001:
			if(resultCode==100){
				getData();		
			}
			break;
		}
	}	
	/**
	 * Posts a fixed query, and on success swaps in a new row list; the shown rows change only when
	 * the response code is 1.
	 */
	public void getData(){
		RequestParams params = new RequestParams();
		params.put("sn", "0");
		params.put("page", "0");
		// The same page, 0, and size, 13, are sent on every call, so a refresh reloads the list
		// rather than appending to it.
		params.put("size", "13");
		params.put("type", "type");
		IRequest.post(getActivity(), Urls.getUrls("/obd/getObdList"), params,
				"正在加载中...", new RequestListener() {
					
					@Override
					public void requestSuccess(String json) {
						// Stopped for every answer, since a pull may have started this request.
						mObdInfo_pull_list.stopRefresh();
						try {
							JSONObject object = new JSONObject(json);
							
							// Compared with the Integer 1, so a numeric code of 1 takes this
							// branch; any other code shows the server's message instead.
							if(object.get("code").equals(1)){
								String data = object.getString("data");
								JSONObject datas = new JSONObject(data);
								total=datas.getInt("total");
								saled=datas.getInt("saled");
								String saledObd = datas.getString("list");
								Gson gson = new Gson();
								obdSaleslist= gson.fromJson(saledObd, new TypeToken<List<OBDSales>>() {}.getType());
								// A JSON null is kept as an empty list, which the search is handed.
								if (obdSaleslist == null) {
									obdSaleslist = new ArrayList<OBDSales>();
								}
								// A new list replaces the old one, so rows from an earlier load
								// never linger.
								itemtypeBeans = new ArrayList<ItemTpyeBean>();
								//头部类
								itemtypeBeans.add(new ItemTpyeBean(1,"type"));
								if (obdSaleslist != null && obdSaleslist.size()>0) {
									for (OBDSales obd : obdSaleslist) {
										itemtypeBeans.add(new ItemTpyeBean(0,obd));
									}
								}else{
									CustomToast.makeText(getActivity(), "无数据",Toast.LENGTH_SHORT).show();
								}
								
								// Needed because the adapter keeps no copy: it reads
								// itemtypeBeans, total and saled on each getView.
								mObdInfoAdapter.notifyDataSetChanged();
							}else{
								String message=(String) object.get("message");
								CustomToast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void requestError(VolleyError e) {
						// Stops the pull indicator on failure too; the rows from the previous load
						// stay shown.
						mObdInfo_pull_list.stopRefresh();
						Toast.makeText(getActivity(), "网络异常",
								Toast.LENGTH_LONG).show();
						
					}
				});
	}

	@Override
	public void onRefresh() {
		getData();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onClick(View v) {
		// lin_search points at the search area of the most recently inflated header, and only
		// those views have this fragment as listener.
		if(v==lin_search){
			Bundle bundle=new Bundle();
			bundle.putInt("type", 1);
			bundle.putParcelableArrayList("obd",obdSaleslist);
			Log.i("OBDSalesBeans传递",obdSaleslist.size()+"");
			ActivityUtil.openActivity(getActivity(), Search.class, bundle);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads on resume only while the visible hint is set; the pager clears it for the page
		// that is not shown.
		if (getUserVisibleHint()) {
			getData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() is false until the view is attached. This keeps getData from running before
		// initView has set mObdInfo_pull_list.
		if (isVisibleToUser && isVisible()) {
			// A list set to GONE skips the load.
			if (mObdInfo_pull_list.getVisibility() != View.GONE) {
				getData();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Rows the adapter shows; null before the first successful load, which gives a count of zero.
	 */
	List<ItemTpyeBean> itemtypeBeans =null;

	class viewHolderHeader{
		TextView tv_total;
		TextView search_obd_name;
	}
	class viewHolderItem{
		TextView sn;
		TextView obd_type;
		TextView item_out_time_tv;
		ImageView imageView;
		RelativeLayout obd_item_rl;
	}
	/**
	 * Binds header and device rows, and tells the pinned-section list that the header type stays
	 * pinned at the top while scrolling.
	 */
	class MyAdapter extends BaseAdapter implements
	ObdPinnedSectionListView.PinnedSectionListAdapter {
		LinearLayout linearLayout=null;
		Context mContext;
		LayoutInflater inflater ;
		public MyAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}


		/*实现PinnedSectionListAdapter的接口isItemViewTypePinned()方法，并根据所处View位置item的itemType，
		 * 决定返回true或false来告诉PinnedSectionListView来确定该哪些哪些部分固定(Pinned) 
		 */
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType==1;
		}

		//BaseAdapt要实现这个getViewTypeCount()函数，返回不同View布局的数量
		@Override
		public int getViewTypeCount() {
			// Every type from getItemViewType must be below this count; here 0 is a device row and
			// 1 the header.
			return 2;
		}
		//BaseAdapt要实现这个getItemViewType()函数，返回某个item的itemType，需自定义
		@Override
		public int getItemViewType(int position) {
			return getItem(position).type;
		}
		

		@Override
		public int getCount() {
			// Zero until a load has succeeded, so getItem and getView are never reached while
			// itemtypeBeans is null.
			return itemtypeBeans !=null&& itemtypeBeans.size()>0? itemtypeBeans.size() : 0;
		}

		@Override
		public ItemTpyeBean getItem(int position) {
			return itemtypeBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ItemTpyeBean bean =  itemtypeBeans.get(position);
			viewHolderItem holderItem = null;
			viewHolderHeader holderHeader = null;
			// The list recycles views per view type, so a reused convertView already carries the
			// holder class matching bean.type and the casts below hold.
			if (convertView == null) {
				if (bean.type==1) {
						convertView = inflater.inflate(R.layout.obdinclude_title_search,
								parent, false);
						holderHeader=new viewHolderHeader();
						holderHeader.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
						holderHeader.search_obd_name = (TextView) convertView.findViewById(R.id.search_obd_name);
						// Each newly inflated header replaces lin_search and registers this
						// fragment as its click listener.
						lin_search=(LinearLayout) convertView.findViewById(R.id.lin_search);
						lin_search.setOnClickListener(OBDInfoFra.this);
						convertView.setTag(holderHeader);
				}else{
					convertView = inflater.inflate(R.layout.obd_item, parent,
							false);
					holderItem=new viewHolderItem();
					holderItem.obd_item_rl = (RelativeLayout) convertView
							.findViewById(R.id.obd_item_rl);
					holderItem.imageView=(ImageView) convertView
							.findViewById(R.id.img_type);
					holderItem.sn=(TextView) convertView
					.findViewById(R.id.item_sn_tv);
					holderItem.obd_type = (TextView) convertView
							.findViewById(R.id.item_product_model_tv);
					holderItem.item_out_time_tv=(TextView) convertView
							.findViewById(R.id.item_car_model_tv);
					convertView.setTag(holderItem);
				}
			}else{
				if (bean.type==1) {
					holderHeader = (viewHolderHeader) convertView.getTag();
				}else{
					holderItem = (viewHolderItem) convertView.getTag();
				}
			}
			
			if (bean.type==1) {
				// For total 20 and saled 5 this reads 5 sold and 15 remaining.
				holderHeader.tv_total.setText("已销售的OBD设备"+saled+"台，剩余"+(total-saled)+"台");
				holderHeader.search_obd_name.setText("搜索序列号信息/产品型号信息");
			}else{
				final OBDSales vehicBean=(OBDSales) bean.text;
				holderItem.sn.setText(vehicBean.getSn());
				holderItem.obd_type.setText(vehicBean.getObd_type());
				holderItem.item_out_time_tv.setText(vehicBean.getLast_reserve_time());
				
				// Any sale type other than the exact sold text, null included, shows the not-sold
				// image.
				if ("已销售".equals(vehicBean.getSaleType())) {
					holderItem.imageView.setBackgroundResource(R.drawable.sold);
				}else
				{
					holderItem.imageView.setBackgroundResource(R.drawable.not_sold);
				}
				// A new listener is set on every bind, so a recycled row opens the device for its
				// current position.
				holderItem.obd_item_rl.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Position 0 is the header, so only device rows pass.
						if(position>0)
						{
							// The row is looked up again at click time through the adapter instead
							// of using vehicBean, so it reflects the list as it is when tapped.
							ItemTpyeBean itemtype =mObdInfoAdapter.getItem(position);
							OBDSales vehicleBean= (OBDSales) itemtype.text;
							Log.i("序列号", vehicleBean.getSn());
							Bundle bundle=new Bundle();
							 bundle.putString("id", vehicleBean.getId());
							 bundle.putString("type", "OBDSales");
							 bundle.putString("sn", vehicleBean.getSn());
							 bundle.putString("obd_type", vehicleBean.getObd_type());
							 bundle.putString("car_num", vehicleBean.getCar_num());
							 bundle.putString("mobile", vehicleBean.getMobile());
							 bundle.putString("register_time", vehicleBean.getRegister_time());
							 bundle.putString("car_series", vehicleBean.getCar_series());
							 bundle.putString("car_owner", vehicleBean.getCar_owner());
							 bundle.putString("last_reserve_mile", vehicleBean.getLast_reserve_mile());
							 bundle.putString("last_reserve_time", vehicleBean.getLast_reserve_time());
							// Each field goes as a separate string extra, with type marking the
							// bundle as OBDSales.
							Intent intent = new Intent(getActivity(),
									 OBDUserInfoActivity.class); 
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
				}
			
			
				return convertView;
			
			}
		
		
	}
}
