/*
 * Lists bills page by page from "/bill/list" with pull-to-refresh and load-more. PageIndex and
 * isAllProductLoadingOver carry the paging state: onRefresh resets both, and onLoadMore advances
 * the index before calling getData. A reply for page 0 replaces mBillingManages, while later pages
 * append to it, and an empty page marks the end. Every reply rebuilds the adapter over the same
 * list. A refresh starts from onResume or setUserVisibleHint when the fragment is shown, and
 * tapping a row opens BillInfoActivity with that bill's id.
 */
package com.privilin.cube4s.ui.bill;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privilin.cube4s.R;
import com.privilin.cube4s.adapter.CommonAdapter;
import com.privilin.cube4s.adapter.ViewHolder;
import com.privilin.cube4s.base.OnListViewListener;
import com.privilin.cube4s.bean.BillManageListBean;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.ui.order.BaseFragment;
import com.privilin.cube4s.utils.ActivityUtil;
import com.privilin.cube4s.view.CustomToast;
import com.privilin.cube4s.view.PullListView;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillManageFra extends BaseFragment implements OnListViewListener {

	private View mRootView;
	private PullListView mBill_pull_list;
	private CommonAdapter<BillManageListBean> mAdapter;
	private Context mContext;
	private List<BillManageListBean> mBillingManages = new ArrayList<BillManageListBean>();

	/**
	 * Set once a page comes back empty. It stops onLoadMore from sending requests until onRefresh
	 * clears it.
	 */
	private boolean isAllProductLoadingOver = false;
	/**
	 * The first request sends 0, and each load-more sends the next integer.
	 */
	private int PageIndex = 0;
	private int size = 10;

	/**
	 * Copied from each successful reply's data object.
	 */
	int page;
	int size_int;
	int dept4sId;
	int total;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		// The root view is inflated once and kept across view re-creation.
		if (mRootView == null)
			mRootView = inflater.inflate(R.layout.bill_manage_fra, null);
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		// The kept root is removed from any old parent, because returning a view that still has a
		// parent would make the container's addView throw IllegalStateException.
		if (parent != null)
			parent.removeView(mRootView);
		return mRootView;
	}

	@Override
	protected void initView() {
		mBill_pull_list = (PullListView) mRootView.findViewById(R.id.bill_pull_list);
		mBill_pull_list.setOnListViewListener(this);
		mBill_pull_list.setPullLoadEnable(true);

	}

	@Override
	protected void initData() {

	}

	private void getData() {

		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(PageIndex));
		params.put("size", String.valueOf(size));

		IRequest.post(getActivity(), Urls.getUrls("/bill/list"), params, "正在加载中...", new RequestListener() {

			@Override
			public void requestSuccess(String json) {
				// Stops the pull and load-more indicators as soon as any success response arrives,
				// before parsing it.
				mBill_pull_list.stopRefresh();
				mBill_pull_list.stopLoadMore();
				try {
					JSONObject object = new JSONObject(json);

					if (object.get("code").equals(1)) {
						String data = object.getString("data");
						JSONObject dataObject = new JSONObject(data);
						// getInt throws JSONException if any of these keys is missing, which
						// aborts before the list or adapter changes.
						page = dataObject.getInt("page");
						size_int = dataObject.getInt("size");
						dept4sId = dataObject.getInt("dept4sId");
						total = dataObject.getInt("total");

						String billManage = dataObject.getString("billS4List");

						Gson gson = new Gson();
						ArrayList<BillManageListBean> temList = gson.fromJson(billManage,
								new TypeToken<List<BillManageListBean>>() {
						}.getType());

						// For example, a refresh that gets 10 bills clears the list and adds them.
						// A load-more at PageIndex 1 then appends 10 more, for 20 in all. If
						// PageIndex 2 returns 0 bills, the end flag is set and "已经是最后一页了" is
						// shown.
						if (temList.size() > 0) {
							if (PageIndex == 0) {
								mBillingManages.clear();
							}
							mBillingManages.addAll(temList);
						} else {
							isAllProductLoadingOver = true;
							if (PageIndex > 0) {
								Toast.makeText(mContext, "已经是最后一页了", Toast.LENGTH_SHORT).show();
							} else {
								mBillingManages.clear();
								Toast.makeText(mContext, "无数据", Toast.LENGTH_SHORT).show();
							}
						}

						setAdapter();
					} else {

						// A non-1 code empties the list even on a later page, and PageIndex is not
						// stepped back here.
						String message = (String) object.get("message");
						CustomToast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						mBillingManages.clear();
						setAdapter();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestError(VolleyError e) {
				// The indicators stop as on success, and a failed later page is asked for again
				// by the next load-more.
				mBill_pull_list.stopRefresh();
				mBill_pull_list.stopLoadMore();
				if (PageIndex > 0) {
					PageIndex--;
				}
				Toast.makeText(mContext, "当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void setListener() {
		mBill_pull_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// the list's header row takes position 0
				BillManageListBean billBean = mAdapter.getItem(position - 1);
				Bundle pBundle = new Bundle();
				// BillInfoActivity reads this extra back as an Integer.
				pBundle.putSerializable("id", billBean.getId());
				ActivityUtil.openActivity(getActivity(), BillInfoActivity.class, pBundle);
			}
		});
	}

	public void setAdapter() {

		// A new adapter is made on each call, but it wraps the same mBillingManages list.
		mAdapter = new CommonAdapter<BillManageListBean>(mContext, mBillingManages, R.layout.item_bill_manage) {

			@Override
			public void convert(ViewHolder helper, BillManageListBean bean) {

				String halfPartValue = bean.getOtherFee();
				
				//　设置ForegroundColorSpan
				String str = "¥" + halfPartValue + "元";
				// With otherFee "88.00", str is "¥88.00元", bstart is 1 and bend is 7. The 18dp
				// size span covers indexes 1 to 5, so "¥" and "元" keep the default size.
				int bstart = str.indexOf(halfPartValue);
				int bend = str.length();
				SpannableStringBuilder style = new SpannableStringBuilder(str);
				style.setSpan(new AbsoluteSizeSpan(18, true), bstart, bend-1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// The colour span covers the whole string: text_red for "待支付" bills, and bill_tv2
				// for every other state.
				if (bean.getState().equals("待支付")) {
					style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red)), 
												      0, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else{
					style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bill_tv2)), 
							  0, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				helper.setTextStyle(R.id.bill_money_tv, style);

				helper.setText(R.id.bill_number_tv, "账单编号: " + bean.getBillNumber());
				helper.setText(R.id.bill_time_tv, "创建时间: " + bean.getCreatedAt());

				if (bean.getState().equals("待支付")) {
					helper.setImageResource(R.id.bill_type_img, R.drawable.bill_unsuccess);
				} else {
					helper.setImageResource(R.id.bill_type_img, R.drawable.bill_success);
				}


			}

		};
		mBill_pull_list.setAdapter(mAdapter);
	}

	// 使fragment 在onResume时 真实的可见
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 0 whenever the fragment resumes while flagged as visible to the user.
		if (getUserVisibleHint()) {
			onRefresh();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// 当Fragment可见的时候获取相关数据
		if (isVisibleToUser && isVisible() ) {
			if (mBill_pull_list.getVisibility() != View.GONE)
				onRefresh();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onRefresh() {

		// Clears the end flag and returns to the first page, so the reply replaces the whole list.
		isAllProductLoadingOver = false;
		PageIndex = 0;
		getData();
	}

	@Override
	public void onLoadMore() {

		// Once the end is reached, no request is sent, and only the load-more indicator is
		// stopped.
		if (isAllProductLoadingOver == true) {
			Toast.makeText(getActivity(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
			mBill_pull_list.stopLoadMore();
		} else {
			// The index moves before the request, so the response is handled as a later page and
			// appended; a failed request steps it back.
			PageIndex++;
			getData();
		}
	}

}
