/*
 * Shows the unconfirmed reservations in a pull-to-refresh list. getData requests the list with
 * state "1" and, on a reply whose code is "1", refills mUnconDetailBeans and the adapter. It runs
 * on every onResume, on every pull-down refresh, and when the detail screen returns result code
 * 100. Tapping a row opens OrderDetailActivity with request code 1001, and tapping the search
 * header passes the current list to Search. Loading more pages is turned off.
 */
package com.privilin.cube4s.ui.order;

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
import com.privilin.cube4s.bean.UnconFragBean;
import com.privilin.cube4s.bean.UnconFragDetailBean;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.ui.Search;
import com.privilin.cube4s.utils.ActivityUtil;
import com.privilin.cube4s.view.PullListView;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UnConFrag extends BaseFragment implements OnListViewListener, View.OnClickListener {
    
	/**
	 * Kept across onCreateView calls, so the inflated list and its rows are reused whenever the
	 * fragment's view is created again.
	 */
	private View mRootView;
	private Context mContext;
	private PullListView mUncon_pull_list;
	private View mHeaderView;
	/**
	 * Created in initData; the row-click handler and the search button read from it.
	 */
	private ArrayList<UnconFragDetailBean> mUnconDetailBeans;
	UnconAdapter mUnconAdapter;
  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		// The layout is inflated once; later calls return the same view, after removing it from
		// any old parent.
		if (null == mRootView) {
			mRootView = inflater.inflate(R.layout.uncon_frg, null);
		}
		// 缓存的mRootView需要判断是否已经被加过parent, 如果有parent需要从parent删除,要不然会发生这个mRootView已经有parent的错误。
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void initView() {
		mUncon_pull_list = (PullListView) mRootView.findViewById(R.id.uncon_pull_list);
		mUncon_pull_list.setOnListViewListener(this);
		// Paging is disabled, which is why onLoadMore does nothing.
		mUncon_pull_list.setPullLoadEnable(false);
		
		mUncon_pull_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 列表前有两个头部视图
				int index = position - 2;
				// Positions are shifted by two before indexing the data; for example, tapping
				// position 2 gives index 0, the first reservation, while positions 0 and 1 give
				// negative indexes and are ignored.
				if (!mUnconDetailBeans.isEmpty() && index >= 0 && index < mUnconDetailBeans.size()){
					UnconFragDetailBean unconDetailBean = mUnconDetailBeans.get(index);
					Intent intent = new Intent();
					String carId = unconDetailBean.getCarId();
					// Rows with an empty carId open nothing, even though only reserveId and type
					// are passed on.
					if (!TextUtils.isEmpty(carId)) {
						intent.putExtra("reserveId",unconDetailBean.reserveId);
						intent.putExtra("type",unconDetailBean.type);
						intent.setClass(mContext, OrderDetailActivity.class);
						// Request code 1001 is the one onActivityResult checks before reloading.
						startActivityForResult(intent, 1001);
					}
				}

			}
		});
		// The parent is passed only for layout parameters; attachToRoot is false because
		// addHeaderView does the attaching.
		mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.include_title_search, mUncon_pull_list,false);
		mUncon_pull_list.addHeaderView(mHeaderView);
		mHeaderView.findViewById(R.id.lin_search).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mUnconDetailBeans = new ArrayList<UnconFragDetailBean>();
		mUnconAdapter = new UnconAdapter();
		mUncon_pull_list.setAdapter(mUnconAdapter);
	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onResume() {
		super.onResume();
		getData();
	}
	
	//订单列表中点击进入新的活动之后，如果进行了修改操作的话要刷新listview
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case 1001:
				// Only result code 100 triggers a reload; any other code leaves the list as it is.
				if (resultCode == 100) {
					getData();
				}
				break;

			default:
				break;
			}
			
		}

	/**
	 * 获取订单列表中未确认数据
	 */
	public void getData() {
		RequestParams params = new RequestParams();
		params.put("state", "1");
		IRequest.post(getActivity(), Urls.getUrls("/reservation/getReservationList"),params, "正在加载中...", new RequestListener() {

			@Override
			public void requestSuccess(String json) {
                  Gson gson = new Gson();
                  UnconFragBean result = null;
				  Type cvbType = new TypeToken<UnconFragBean>() {}.getType();
				try {
					// Malformed JSON is caught and leaves result null, which the next check
					// handles.
					result = gson.fromJson(json, cvbType);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				// stopRefresh is called on every path, so the refresh indicator also ends when the
				// reply can't be parsed.
				if (result == null) {
					mUncon_pull_list.stopRefresh();
					return;
				}
				mUncon_pull_list.stopRefresh();// 停止刷新
				// A code other than "1" shows the server's message and keeps the rows already on
				// screen.
				if ("1".equals(result.getCode())) {
				
					if (result != null) {
							// mUnconDetailBeans feeds clicks and the search screen, while rows are
							// drawn from the adapter's own copy. Both are refilled from the same
							// data so that a click index matches the row shown.
							// A null data list means no reservations.
							mUnconDetailBeans.clear();
							if (result.getData() != null) {
								mUnconDetailBeans.addAll(result.getData());
							}
							// setData copies these beans into the adapter's own list, so the
							// adapter does not share this list object.
							mUnconAdapter.setData(mUnconDetailBeans);
					}
				} else {
					String message = result.getMessage();
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void requestError(VolleyError e) {
				// On a network error the refresh still ends, and the previous rows stay visible.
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

	class UnconAdapter extends BaseAdapter {
		private ArrayList<UnconFragDetailBean> detailBeans = new ArrayList<UnconFragDetailBean>();

		/**
		 * A null argument leaves the rows as they are but still notifies the list to redraw;
		 * addData appends instead of replacing.
		 */
		public void setData(ArrayList<UnconFragDetailBean> beans) {
			if (beans != null) {
				detailBeans.clear();
				detailBeans.addAll(beans);
			}
			notifyDataSetChanged();
		}

		public void addData(ArrayList<UnconFragDetailBean> beans) {
			if (beans != null) {
				detailBeans.addAll(beans);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return detailBeans.size();
		}

		@Override
		public UnconFragDetailBean getItem(int position) {
			// Returns null only when the list is empty; getView then leaves a reused row showing
			// its old values.
			return (!detailBeans.isEmpty()) ? detailBeans.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; the click handler works from the position, not from this id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			UnconFragDetailBean detailBean = getItem(position);
			ViewHolder viewHolder;
			// Views are looked up once per new row and stored in the tag, so a recycled row skips
			// findViewById.
			if (convertView == null) {
				// 如果没有缓存View，那么新建一个
				convertView = LayoutInflater.from(mContext).inflate(R.layout.order_list_uncon_item, null);
				viewHolder = new ViewHolder();
				viewHolder.img_type = (ImageView) convertView.findViewById(R.id.img_type);
				viewHolder.tvsubmitTime = (TextView) convertView.findViewById(R.id.tvsubmitTime);
				viewHolder.reservationTime = (TextView) convertView.findViewById(R.id.reservationTime);
				viewHolder.plateNum = (TextView) convertView.findViewById(R.id.plateNum);
				viewHolder.mile = (TextView) convertView.findViewById(R.id.mile);
				viewHolder.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
				viewHolder.tv_owner = (TextView) convertView.findViewById(R.id.tv_owner);
				convertView.setTag(viewHolder);
			} else { // 如果有缓存View，那么直接读取
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (detailBean != null) {
				viewHolder.tvsubmitTime.setText(detailBean.getSubmitTime());
				viewHolder.reservationTime.setText(detailBean.getReservationTime());
				viewHolder.plateNum.setText(detailBean.getPlateNum());
				viewHolder.mile.setText(detailBean.getMile());
				viewHolder.tv_tel.setText(detailBean.getTel());
				viewHolder.tv_owner.setText(detailBean.getOwner());
				// Type "1" shows the upkeep icon and "2" the maintain icon; any other value keeps
				// whatever background a recycled row already had.
				if (detailBean.getType().equals("1")) {
					viewHolder.img_type.setBackgroundResource(R.drawable.upkeep);
				} else if (detailBean.getType().equals("2")) {
					viewHolder.img_type.setBackgroundResource(R.drawable.maintain);
				}
			}
			return convertView;
		}
		class ViewHolder {
			ImageView img_type;
	        TextView tvsubmitTime;
	        TextView reservationTime;
	        TextView plateNum;
	        TextView mile;
			TextView tv_tel;
	        TextView tv_owner;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_search:
			Bundle bundle = new Bundle();
			bundle.putInt("type", 2);
			// The search screen receives type 2 and the fragment's current list under the key
			// "uncon"; this requires UnconFragDetailBean to be Parcelable.
			bundle.putParcelableArrayList("uncon", mUnconDetailBeans);
			ActivityUtil.openActivity(getActivity(), Search.class, bundle);
			break;

		default:
			break;
		}
	}

}
