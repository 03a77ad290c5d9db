/*
 * Shows a paged, pull-to-refresh list of customer records from "/customer/list", ten rows per
 * request. initView sets up the list, a search header and item taps, and initData creates the row
 * list and adapter. getData posts the current page. On success it parses the "data" object with
 * Gson and either replaces the rows (page 0) or appends them, and an empty page marks the end. The
 * fields page and isAllProductLoadingOver are shared by onRefresh, onLoadMore, onResume,
 * setUserVisibleHint and the error callback. A tapped row opens OBDUserInfoActivity, and a result
 * of 100 reloads the list.
 */
package com.privilin.cube4s.ui.obd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.privilin.cube4s.base.OnListViewListener;
import com.privilin.cube4s.bean.UserInfoBean;
import com.privilin.cube4s.bean.UserInfoFraBean;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.ui.Search;
import com.privilin.cube4s.ui.order.BaseFragment;
import com.privilin.cube4s.utils.ActivityUtil;
import com.privilin.cube4s.view.CustomToast;
import com.privilin.cube4s.view.PullListView;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFra extends BaseFragment implements OnListViewListener,
		View.OnClickListener {
	private View mRootView;

	private Context mContext;
	/**
	 * Set when a request returns no rows, so onLoadMore stops sending requests. It is reset to
	 * false whenever loading restarts from page 0.
	 */
	private boolean isAllProductLoadingOver = false;

	private PullListView mUserInfo_pull_list;
	private View mHeaderView;
	private LinearLayout lin_search;
	private TextView search_user_name;

	/**
	 * Holds every row loaded so far, across pages. After the first non-empty page, the adapter
	 * holds this same list object, because setData stores the reference. Changes here appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<UserInfoFraBean> mUserInfoBeans;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mRootView = LayoutInflater.from(mContext).inflate(
				R.layout.user_info_fra, null);
		return mRootView;
	}

	@Override
	protected void initView() {
		mUserInfo_pull_list = (PullListView) mRootView
				.findViewById(R.id.userinfo_pull_list);
		mUserInfo_pull_list.setOnListViewListener(this);
		// With load-more on, the list calls onLoadMore, which asks for the next page.
		mUserInfo_pull_list.setPullLoadEnable(true);
		mUserInfo_pull_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							// The click position also counts rows that sit before the data rows,
							// so 2 is subtracted to get the index in mUserInfoBeans: position 2 is
							// the first bean. A tap above the data gives a negative index, which
							// throws and is caught below.
							UserInfoFraBean userInfoFraBean = mUserInfoBeans
									.get(position - 2);
							Bundle OBDbundle = new Bundle();
							OBDbundle.putString("id", userInfoFraBean.getId());
							OBDbundle.putString("type", "UserInfoFraBean");
							OBDbundle.putString("sn",
									userInfoFraBean.getSn());
							OBDbundle.putString("obd_type",
									userInfoFraBean.getObdModelCode());
							OBDbundle.putString("register_time",
									userInfoFraBean.getBindTime());
							OBDbundle.putString("car_series",
									userInfoFraBean.getCarSeries());
							OBDbundle.putString("car_num",
									userInfoFraBean.getPlateNUm());
							OBDbundle.putString("car_owner",
									userInfoFraBean.getUserName());
							OBDbundle.putString("mobile",
									userInfoFraBean.getMobile());
							OBDbundle.putString("last_reserve_mile",
									userInfoFraBean.getLastReserveMile());
							OBDbundle.putString("last_reserve_time",
									userInfoFraBean.getLastReserveDay());

							// Request code 1001 is matched in onActivityResult.
							ActivityUtil.openActivityForResult(
									getActivity(), OBDUserInfoActivity.class,
									1001, OBDbundle);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});

		// Inflating against the list with attachToRoot false gives the header the list's layout
		// params, but the header is added only through addHeaderView.
		mHeaderView = LayoutInflater.from(getActivity()).inflate(
				R.layout.include_title_search, mUserInfo_pull_list, false);
		mUserInfo_pull_list.addHeaderView(mHeaderView);

		// search
		search_user_name = (TextView) mHeaderView
				.findViewById(R.id.search_user_name);
		lin_search = (LinearLayout) mHeaderView.findViewById(R.id.lin_search);
		lin_search.setOnClickListener(this);
		search_user_name.setText("搜索序列号信息/车牌号信息");
	}

	@Override
	protected void setListener() {

	}

	@Override
	public void initData() {
		// The row list is replaced on every call, but the adapter is created only once. An
		// existing adapter keeps its old list until the next non-empty page calls setData.
		mUserInfoBeans = new ArrayList<UserInfoFraBean>();
		if (mUserInfoAdapter == null) {
			mUserInfoAdapter = new UserInfoAdapter();
			mUserInfo_pull_list.setAdapter(mUserInfoAdapter);
		}
		mUserInfoAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1001:
			// Only result 100 from the details screen triggers a reload, and it uses the current
			// page value without resetting it.
			if (resultCode == 100) {
				getData();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Zero-based page index sent to the server. onLoadMore raises it, the refresh paths set it to
	 * 0, and a failed request lowers it again.
	 */
	int page = 0;

	public void getData() {
		RequestParams params = new RequestParams();
		params.put("page", page + "");
		params.put("size", "10");

		IRequest.post(getActivity(), Urls.getUrls("/customer/list"), params,
				"正在加载中...", new RequestListener() {
					@Override
					public void requestSuccess(String json) {
						// Both indicators are stopped because this callback cannot tell whether a
						// refresh or a load-more sent the request.
						mUserInfo_pull_list.stopRefresh();
						mUserInfo_pull_list.stopLoadMore();
						try {
							JSONObject object = new JSONObject(json);
							// org.json returns an Integer for a numeric code, so only a JSON
							// number 1 matches. A string "1" does not. A missing "code" throws a
							// JSONException, which is caught below.
							if (object.get("code").equals(1)) {
								String datajson = object.getString("data");
								Gson gson = new Gson();
								Type cvbType = new TypeToken<UserInfoBean>() {
								}.getType();
								UserInfoBean result = null;
								result = gson.fromJson(datajson, cvbType);
								ArrayList<UserInfoFraBean> temList = result
										.getList();
								// Example: if page 3 comes back empty, the flag is set, a toast
								// says this is the last page, and the rows already loaded stay. If
								// page 0 comes back empty, the rows are cleared and a "no data"
								// toast appears.
								if (temList.size() > 0) {
									if (page == 0) {
										mUserInfoBeans.clear();
									}
									Log.i("账单dax", "dayu0");
									mUserInfoBeans.addAll(temList);
									// This is needed at least once, because the adapter starts
									// with its own empty list.
									mUserInfoAdapter.setData(mUserInfoBeans);
								} else {
									isAllProductLoadingOver = true;
									if (page > 0) {
										Toast.makeText(mContext,
												"已经是最后一页了", Toast.LENGTH_SHORT)
												.show();
									} else {
										// Once the adapter shares this list, clearing it empties
										// the screen at the notify below.
										mUserInfoBeans.clear();
										Toast.makeText(mContext, "无数据",
												Toast.LENGTH_SHORT).show();
									}
								}
								mUserInfoAdapter.notifyDataSetChanged();
							} else {
								String message = (String) object.get("message");
								CustomToast.makeText(getActivity(), message,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void requestError(VolleyError e) {
						mUserInfo_pull_list.stopRefresh();
						mUserInfo_pull_list.stopLoadMore();
						// A page that failed to load is asked for again by the next load-more.
						if (page > 0) {
							page--;
						}
						Toast.makeText(mContext, "当前网络不稳定, 请您稍候再试!",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Draws one row per bean. setData and addData both store the given list as the adapter's list.
	 */
	class UserInfoAdapter extends BaseAdapter {
		private ArrayList<UserInfoFraBean> detailBeans;

		public UserInfoAdapter() {
			detailBeans = new ArrayList<UserInfoFraBean>();
		}

		public void setData(ArrayList<UserInfoFraBean> beans) {
			detailBeans = beans;
			notifyDataSetChanged();
		}

		public void addData(ArrayList<UserInfoFraBean> beans) {
			detailBeans = beans;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return detailBeans.size();
		}

		@Override
		public UserInfoFraBean getItem(int position) {
			// Returns null when the list is empty, and getView then leaves the row's text
			// unfilled.
			return detailBeans.isEmpty() ? null : detailBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			UserInfoFraBean detailBean = getItem(position);
			// Child views are looked up once per inflated row and stored in the tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.userinfo_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.img_type = (ImageView) convertView
						.findViewById(R.id.img_type);
				viewHolder.snTxt = (TextView) convertView
						.findViewById(R.id.snTxt);
				viewHolder.carSeriesTxt = (TextView) convertView
						.findViewById(R.id.carSeriesTxt);
				viewHolder.plateNumTxt = (TextView) convertView
						.findViewById(R.id.plateNumTxt);
				viewHolder.userNameTxt = (TextView) convertView
						.findViewById(R.id.userNameTxt);
				viewHolder.mobileTxt = (TextView) convertView
						.findViewById(R.id.mobileTxt);
				viewHolder.obdTypeTxt = (TextView) convertView
						.findViewById(R.id.obdTypeTxt);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (detailBean != null) {

				viewHolder.snTxt.setText(detailBean.getSn());
				viewHolder.carSeriesTxt.setText(detailBean.getCarSeries());
				viewHolder.plateNumTxt.setText(detailBean.getPlateNUm());
				viewHolder.userNameTxt.setText(detailBean.getUserName());
				viewHolder.mobileTxt.setText(detailBean.getMobile());
				viewHolder.obdTypeTxt.setText(detailBean.getObdType());

				// Any status other than "离线", null included, gets the on_line drawable.
				if ("离线".equals(detailBean.getIsOnline())) {
					viewHolder.img_type.setBackgroundResource(R.drawable.un_line);
				} else {
					viewHolder.img_type.setBackgroundResource(R.drawable.on_line);
				}

			}
			return convertView;
		}

		class ViewHolder {
			ImageView img_type;
			TextView snTxt;
			TextView carSeriesTxt;
			TextView plateNumTxt;
			TextView userNameTxt;
			TextView mobileTxt;
			TextView obdTypeTxt;
		}
	}

	@Override
	public void onRefresh() {
		// Starting from page 0 makes the success callback replace the rows instead of appending to
		// them.
		isAllProductLoadingOver = false;
		page = 0;
		getData();
	}

	@Override
	public void onLoadMore() {
		// At the end of the data no request is sent, so the footer has to be stopped here.
		if (isAllProductLoadingOver) {
			Toast.makeText(getActivity(), "已经是最后一页了", Toast.LENGTH_SHORT)
					.show();
			mUserInfo_pull_list.stopLoadMore();
		} else {
			// The page is raised before the request, and requestError lowers it again if the
			// request fails.
			page++;
			getData();
		}
	}

	UserInfoAdapter mUserInfoAdapter;

	@Override
	public void onClick(View v) {
			if (v == lin_search) {
				Bundle bundle = new Bundle();
				// Type 6 tells Search the source of the data. It receives only the rows loaded so
				// far.
				bundle.putInt("type", 6);
				bundle.putParcelableArrayList("obd", mUserInfoBeans);
				Log.i("OBDSalesBeans传递", mUserInfoBeans.size() + "");
				ActivityUtil.openActivity(getActivity(), Search.class, bundle);
			}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list reloads from page 0 on resume only while the fragment is marked visible to the
		// user.
		if (getUserVisibleHint()) {
			isAllProductLoadingOver = false;
			page = 0;
			getData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Because of short-circuiting, the list is read only when the fragment is visible, which
		// means its view exists. The reload runs before the hint is passed on to super.
		if (isVisibleToUser && isVisible() && mUserInfo_pull_list.getVisibility() != View.GONE) {
			isAllProductLoadingOver = false;
			page = 0;
			getData();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
}
