/*
 * Lists repair records, fetched with a POST to /stoppage/getStoppageList with type 2, page 0 and
 * an empty condition, in a pull-to-refresh list with a search header. The list reloads on every
 * resume, on pull-down, and when the detail screen returns result code 100 for request 1001.
 * Parsed records are copied into mUnconDetailBeans and from there into the adapter. Tapping a row
 * opens FaultDetailActivity for its car, and tapping the header opens Search with the current
 * records. Loading more is switched off, so only the first page is ever shown.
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

public class RepaireFrag extends BaseFragment implements OnListViewListener,
		View.OnClickListener {

	private Context mContext;
	private View mRootView;
	private View mHeaderView;
	private PullListView mUncon_pull_list;
	private ArrayList<FaultFragDetailBean> mUnconDetailBeans;
	UnconAdapter mUnconAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.uncon_frg,
				null);
		return mRootView;
	}

	@Override
	public void initView() {
		mUncon_pull_list = (PullListView) mRootView
				.findViewById(R.id.uncon_pull_list);
		mUncon_pull_list.setOnListViewListener(this);
		// Only pull-down refresh is offered; onLoadMore does nothing.
		mUncon_pull_list.setPullLoadEnable(false);
		mUncon_pull_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (!mUnconDetailBeans.isEmpty() && position >= 2) {
							// The list counts two rows before the first data item, one being the
							// search header added below, so 2 is subtracted to index
							// mUnconDetailBeans; a tap on a header row is ignored.
							FaultFragDetailBean unconDetailBean = mUnconDetailBeans
									.get(position - 2);
							// Rows without a car id do not open the detail screen.
							if (!TextUtils.isEmpty(unconDetailBean.getCarId())) {
								Intent intent = new Intent();
								intent.putExtra("type", unconDetailBean.type);
								intent.putExtra("carId",
										unconDetailBean.carId);
								intent.setClass(mContext,
										FaultDetailActivity.class);
								// onActivityResult matches request code 1001 to reload the list
								// after the detail screen closes.
								startActivityForResult(intent, 1001);
							}
						}
					}
				});

		// 搜索view
		mHeaderView = LayoutInflater.from(getActivity()).inflate(
				R.layout.include_title_search, mUncon_pull_list, false);
		mUncon_pull_list.addHeaderView(mHeaderView);

		// Header views count in the list's positions, which is why the item click handler offsets
		// the position.
		mHeaderView.findViewById(R.id.lin_search).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// getData, the item click handler and the search click all assume this list and the
		// adapter already exist.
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
		// Reloads every time the fragment resumes, so coming back from Search or the detail screen
		// refreshes the rows.
		getData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1001:
			// Result code 100 from the detail screen asks for a reload; any other code leaves the
			// list as it is.
			if (resultCode == 100) {
				getData();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取数据
	 */
	public void getData() {
		RequestParams params = new RequestParams();
		// Fixed filter values: no search condition, type 2, and always the first page, pageNum 0.
		params.put("condition", "");
		params.put("type", "2");
		params.put("pageNum", "0");
		IRequest.post(getActivity(),
				Urls.getUrls("/stoppage/getStoppageList"), params, "正在加载中...",
				new RequestListener() {
					@Override
					public void requestSuccess(String json) {
						Gson gson = new Gson();
						FaultFragBean result = null;
						// Parses the whole body into FaultFragBean; a syntax error leaves result
						// null.
						Type cvbType = new TypeToken<FaultFragBean>() {
						}.getType();
						try {
							result = gson.fromJson(json, cvbType);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						// A body that cannot be parsed only ends the refresh; the list keeps its
						// current rows.
						if (result == null) {
							mUncon_pull_list.stopRefresh();
							return;
						}

						mUncon_pull_list.stopRefresh();
						// Success is the string "1"; any other code shows the server's message and
						// keeps the current rows.
						if ("1".equals(result.getCode())) {
							if (result != null) {
								// The fragment list and the adapter keep separate copies; both
								// must be replaced together, because clicks and search read
								// mUnconDetailBeans while rows are drawn from the adapter's list.
								// A null data list means no records.
								mUnconDetailBeans.clear();
								if (result.getData() != null) {
									mUnconDetailBeans.addAll(result
											.getData());
								}
								mUnconAdapter.setData(mUnconDetailBeans);
							}
						} else {
							String message = result.getMessage();
							Toast.makeText(mContext, message, Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void requestError(VolleyError e) {
						// The refresh is ended on failure as well as on success; the rows are
						// kept.
						mUncon_pull_list.stopRefresh();
						Toast.makeText(mContext, "当前网络不稳定, 请您稍候再试!",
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
		switch (v.getId()) {
		case R.id.lin_search:
			// Search receives type 5 and the loaded records under the key repaire; before the
			// first response this list is empty.
			Bundle bundle = new Bundle();
			bundle.putInt("type", 5);
			bundle.putParcelableArrayList("repaire", mUnconDetailBeans);
			ActivityUtil.openActivity(getActivity(), Search.class, bundle);
			break;

		default:
			break;
		}
	}

	/**
	 * Adapter
	 */
	class UnconAdapter extends BaseAdapter {

		/**
		 * The adapter's own list. Rows are drawn from this list, not from mUnconDetailBeans.
		 */
		private ArrayList<FaultFragDetailBean> detailBeans = new ArrayList<FaultFragDetailBean>();

		public UnconAdapter() {

		}

		public void setData(ArrayList<FaultFragDetailBean> beans) {
			// A null argument keeps the current rows but still notifies the list.
			if (beans != null) {
				detailBeans.clear();
				detailBeans.addAll(beans);
			}
			notifyDataSetChanged();
		}

		/**
		 * Appends to the current rows instead of replacing them.
		 */
		public void addData(ArrayList<FaultFragDetailBean> beans) {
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
		public FaultFragDetailBean getItem(int position) {
			// Returns null when there are no rows; getView then leaves the row's views untouched.
			if (!detailBeans.isEmpty()) {
				return detailBeans.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the item click handler works from the position, not the
			// id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			FaultFragDetailBean detailBean = getItem(position);

			ViewHolder viewHolder = null;
			// Inflates only when the list offers no recycled row. A recycled row's holder comes
			// from its tag, which saves looking up the six views again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fault_list_upkeep_item, null);
				viewHolder = new ViewHolder();

				viewHolder.img_type = (ImageView) convertView
						.findViewById(R.id.img_type);
				viewHolder.date = (TextView) convertView.findViewById(R.id.date);
				viewHolder.total = (TextView) convertView
						.findViewById(R.id.total);
				viewHolder.plateNum = (TextView) convertView
						.findViewById(R.id.plateNum);
				viewHolder.faults = (TextView) convertView
						.findViewById(R.id.faults);
				viewHolder.carSeries = (TextView) convertView
						.findViewById(R.id.carSeries);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (detailBean != null) {
				viewHolder.date.setText(detailBean.getDate());
				viewHolder.faults.setText(detailBean.getFaults());
				viewHolder.plateNum.setText(detailBean.getPlateNum());
				viewHolder.carSeries.setText(detailBean.getCarSeries());

				// Type "1" shows the upkeep icon and "2" the maintain icon; any other value sets
				// no background.
				if (detailBean.getType().equals("1")) {
					viewHolder.img_type.setBackgroundResource(R.drawable.upkeep);
				} else if (detailBean.getType().equals("2")) {
					viewHolder.img_type
							.setBackgroundResource(R.drawable.maintain);
				}

				// A total of "0" hides the count. Otherwise, a total of "3" gives the text 故障 x 3.
				// The view is made visible again because a recycled row may have hidden it.
				if (detailBean.getTotal().equals("0")) {
					viewHolder.total.setVisibility(View.GONE);
				} else {
					viewHolder.total.setVisibility(View.VISIBLE);
					viewHolder.total.setText("故障 x " + detailBean.getTotal());
				}
			}

			return convertView;
		}

		class ViewHolder {
			TextView date;
			ImageView img_type;
			TextView total;
			TextView plateNum;
			TextView faults;
			TextView carSeries;
		}

	}
}
