/*
 * Shows the upkeep and repair record list and keeps it current. Each resume, each pull-to-refresh,
 * and each return from FaultDetailActivity with result code 100 call getData. getData posts a
 * fixed first-page query and, on code "1", replaces mUnconDetailBeans and copies it into
 * UnconAdapter. Tapping a row opens that car's details, and the search header passes the loaded
 * list to Search. initData relies on initView having already found mUncon_pull_list.
 */
package com.privilin.cube4s.ui.fault;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.privilin.cube4s.R;
import com.privilin.cube4s.base.OnListViewListener;
import com.privilin.cube4s.bean.FaultFragBean;
import com.privilin.cube4s.bean.FaultFragDetailBean;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.ui.Search;
import com.privilin.cube4s.ui.order.BaseFragment;
import com.privilin.cube4s.utils.ActivityUtil;
import com.privilin.cube4s.view.PullListView;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 维护与保养
 */
public class UpkeepFrag extends BaseFragment implements OnListViewListener, View.OnClickListener{
	
	/**
	 * mRootView is inflated once in onCreateView and searched in initView; mHeaderView is the
	 * search bar added as a list header.
	 */
	private View mRootView, mHeaderView;
	private Context mContext;
	private PullListView mUncon_pull_list;
	/**
	 * Fragment-side copy of the loaded records, used for click lookup and for the search screen;
	 * the adapter keeps a separate list that setData refills.
	 */
	private ArrayList<FaultFragDetailBean> mUnconDetailBeans;
	UnconAdapter mUnconAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.uncon_frg, null);
		return mRootView;
	}

	@Override
	public void initView() {
		
		mUncon_pull_list = (PullListView)mRootView.findViewById(R.id.uncon_pull_list);
		mUncon_pull_list.setOnListViewListener(this);
		// Paging is off and onLoadMore is empty, so the whole list is only ever reloaded through
		// onRefresh.
		mUncon_pull_list.setPullLoadEnable(false);
		mUncon_pull_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(!mUnconDetailBeans.isEmpty() && position >= 2){
					// offset by the list's two header rows; a tap on a header row is ignored
					FaultFragDetailBean unconDetailBean = mUnconDetailBeans.get(position-2);
					// Rows without a carId do nothing when tapped.
					if(!TextUtils.isEmpty(unconDetailBean.getCarId())){
						Intent intent = new Intent();
						intent.putExtra("type", unconDetailBean.type);
						intent.putExtra("carId", unconDetailBean.carId);
						intent.setClass(mContext, FaultDetailActivity.class);
						// Request code 1001 routes the detail screen's result to onActivityResult,
						// which reloads only when the result code is 100.
						startActivityForResult(intent, 1001);
					}
				}
			}
		});
		
		// Inflated against the list with attachToRoot false so it gets list layout params, while
		// addHeaderView does the attaching.
		mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.include_title_search, mUncon_pull_list, false);
		mUncon_pull_list.addHeaderView(mHeaderView);
		mHeaderView.findViewById(R.id.lin_search).setOnClickListener(this);
	}

	@Override
	public void initData() {
		
		// The list is created here, so the click and search handlers above depend on initData
		// having run.
		mUnconDetailBeans = new ArrayList<FaultFragDetailBean>();
		mUnconAdapter = new UnconAdapter();
		mUncon_pull_list.setAdapter(mUnconAdapter);
	}

	@Override
	public void setListener() {
		
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading here refreshes the list whenever the fragment comes back into view, not only
		// after a detail screen reports a change.
		getData();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 1001:
			if(resultCode == 100){
				getData();
			}
			break;
		}
	}
	
	public void getData(){
		
		// The query is always the same: empty condition, type "1", page "0", so only the first
		// page is ever requested.
		RequestParams params = new RequestParams();
		params.put("condition", "");
		params.put("type", "1");
		params.put("pageNum", "0");
		IRequest.post(getActivity(), Urls.getUrls("/stoppage/getStoppageList"), params, "正在加载中...", new RequestListener() {
			
			@Override
			public void requestSuccess(String json) {
				Gson gson = new Gson();
				FaultFragBean result = null;
				Type cvbType = new TypeToken<FaultFragBean>(){}.getType();
				try {
					// Malformed JSON is only logged, leaving result null for the check below.
					result = gson.fromJson(json, cvbType);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				
				// Every path calls stopRefresh so the pull header stops spinning whether the reply
				// parses or not.
				if(result == null){
					mUncon_pull_list.stopRefresh();
					return;
				}
				
				mUncon_pull_list.stopRefresh();
				if("1".equals(result.getCode())){
					
					if(result != null){
						
						// a null data list means no records
						mUnconDetailBeans.clear();
						if(result.getData() != null){
							mUnconDetailBeans.addAll(result.getData());
						}
						// setData copies the list into the adapter's own list and redraws.
						mUnconAdapter.setData(mUnconDetailBeans);
					}
					
				}else{
					
					// For any code other than "1" the server's message is shown and the current
					// rows stay as they were.
					String message = result.getMessage();
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void requestError(VolleyError e) {
				mUncon_pull_list.stopRefresh();
				Toast.makeText(mContext, "当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();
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
		switch (v.getId()) {
		case R.id.lin_search:
			Bundle bundle=new Bundle();
			bundle.putInt("type", 4);
			// Search receives type 4 and the records as loaded at tap time, which may be empty
			// before the first reply.
			bundle.putParcelableArrayList("upkeep", mUnconDetailBeans);
			ActivityUtil.openActivity(getActivity(),Search.class, bundle);
			
			break;
		}
		
	}
	
	/**
	 * Adapter over its own record list; it does not touch the fragment's list.
	 */
	class UnconAdapter extends BaseAdapter{
		
		private ArrayList<FaultFragDetailBean> detailBeans = new ArrayList<FaultFragDetailBean>();
		
		/**
		 * A null argument keeps the current rows but still triggers a redraw.
		 */
		public void setData(ArrayList<FaultFragDetailBean> alist){
			
			if(alist != null){
				detailBeans.clear();
				detailBeans.addAll(alist);
			}
			notifyDataSetChanged();
		}
		
		public void addData(ArrayList<FaultFragDetailBean> alist){
			
			if(alist != null){
				detailBeans.addAll(alist);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return detailBeans.size();
		}

		@Override
		public FaultFragDetailBean getItem(int position) {
			// An empty list yields null, so getView returns the view without filling it.
			return detailBeans.isEmpty()?null:detailBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			FaultFragDetailBean detailBean = getItem(position);
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fault_list_upkeep_item, null);
				viewHolder = new ViewHolder();
				viewHolder.img_type = (ImageView)convertView.findViewById(R.id.img_type);
				viewHolder.date = (TextView)convertView.findViewById(R.id.date);
				viewHolder.total = (TextView)convertView.findViewById(R.id.total);
				viewHolder.plateNum = (TextView)convertView.findViewById(R.id.plateNum);
				viewHolder.faults = (TextView)convertView.findViewById(R.id.faults);
				viewHolder.carSeries = (TextView)convertView.findViewById(R.id.carSeries);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			if(detailBean != null){
				
				viewHolder.date.setText(detailBean.getDate());
				viewHolder.faults.setText(detailBean.getFaults());
				viewHolder.plateNum.setText(detailBean.getPlateNum());
				viewHolder.carSeries.setText(detailBean.getCarSeries());

				// Types other than "1" or "2" set no background, so a recycled row keeps its
				// previous icon.
				if(detailBean.getType().equals("1")){
					
					viewHolder.img_type.setBackgroundResource(R.drawable.upkeep);
				}else if(detailBean.getType().equals("2")){
					
					viewHolder.img_type.setBackgroundResource(R.drawable.maintain);
				}
				
				// A total of "0" hides the count; for example, "3" shows "故障 x 3".
				if (detailBean.getTotal().equals("0")) {
					
					viewHolder.total.setVisibility(View.GONE);
				}else {
					
					viewHolder.total.setVisibility(View.VISIBLE);
					viewHolder.total.setText("故障 x "+detailBean.getTotal());
				}
			}
			return convertView;
		}
		
		class ViewHolder { 
			
			TextView date, faults, plateNum, carSeries, total;
			ImageView img_type;
		}
	}
}
