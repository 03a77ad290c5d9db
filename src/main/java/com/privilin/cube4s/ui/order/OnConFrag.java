/*
 * Lists the reservations returned by "/reservation/getReservationList" for state "2", as one
 * unpaged list that reloads on every resume and pull refresh. Each row has cancel and finish
 * buttons that open a confirm dialog. Confirming posts state "4" or "5" for that reservation to
 * "/reservation/modReservationState". On success a second dialog appears, and its OK button
 * reloads the list. The adapter field str_reserveId carries the tapped row's id from the button
 * click to the dialog's confirm button. The search header passes the loaded rows to Search.
 */
package com.privilin.cube4s.ui.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.privilin.cube4s.bean.updateUnconFragBean;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.ui.Search;
import com.privilin.cube4s.utils.ActivityUtil;
import com.privilin.cube4s.utils.ViewUtil;
import com.privilin.cube4s.view.PullListView;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class OnConFrag extends BaseFragment implements OnListViewListener,
		View.OnClickListener {
	private View mRootView;

	private Context mContext;

	private PullListView mUncon_pull_list;
	private View mHeaderView;
	private ArrayList<UnconFragDetailBean> mUnconDetailBeans;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// The root view is cached and reused when the view is created again. It is first removed
		// from any old parent, because a view that still has a parent cannot be added to another
		// one.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.uncon_frg, null);
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void initView() {
		mUncon_pull_list = (PullListView) mRootView
				.findViewById(R.id.uncon_pull_list);
		mUncon_pull_list.setOnListViewListener(this);
		// Load-more is off, and onLoadMore does nothing. Each load is the whole result.
		mUncon_pull_list.setPullLoadEnable(false);

		mHeaderView = LayoutInflater.from(getActivity()).inflate(
				R.layout.include_title_search, mUncon_pull_list, false);
		mUncon_pull_list.addHeaderView(mHeaderView);
		mHeaderView.findViewById(R.id.lin_search)
				.setOnClickListener(this);
	}

	@Override
	public void setListener() {

	}

	@Override
	public void initData() {
		mUnconDetailBeans = new ArrayList<UnconFragDetailBean>();
		// A new adapter and an empty row list are created on every call.
		mUnconAdapter = new UnconAdapter();
		mUncon_pull_list.setAdapter(mUnconAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list reloads on every resume, with no visibility check.
		getData();
	}

	public void getData() {
		RequestParams params = new RequestParams();
		params.put("state", "2");

		IRequest.post(getActivity(),
				Urls.getUrls("/reservation/getReservationList"), params,
				"正在加载中...", new RequestListener() {
					@Override
					public void requestSuccess(String json) {
						Gson gson = new Gson();
						Type cvbType = new TypeToken<UnconFragBean>() {
						}.getType();
						UnconFragBean result = null;
						try {
							// A parse failure leaves result null, so the refresh indicator is
							// stopped and the rows stay as they were.
							result = gson.fromJson(json, cvbType);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						if (result == null) {
							mUncon_pull_list.stopRefresh();
							return;
						}
						mUncon_pull_list.stopRefresh();
						// The code is compared as the string "1". Calling equals on the literal
						// avoids a null dereference when the code is missing.
						if ("1".equals(result.getCode())) {
							if (result != null) {
								// mUnconDetailBeans is kept for the search screen. The adapter
								// copies the same data into its own list. A null data list means
								// no reservations.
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
						mUncon_pull_list.stopRefresh();
						Toast.makeText(mContext, "当前网络不稳定, 请您稍候再试!",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	UnconAdapter mUnconAdapter;

	class UnconAdapter extends BaseAdapter {
		private ArrayList<UnconFragDetailBean> detailBeans;
		/**
		 * Id of the reservation whose button was tapped last. It is set in the button click and
		 * read when the dialog is confirmed.
		 */
		private String str_reserveId;

		public UnconAdapter() {
			detailBeans = new ArrayList<UnconFragDetailBean>();
		}

		public void setData(ArrayList<UnconFragDetailBean> beans) {
			// A null list keeps the current rows but still refreshes the view.
			if (beans != null) {
				detailBeans.clear();
				detailBeans.addAll(beans);
			}
			notifyDataSetChanged();
		}

		/**
		 * Unlike setData, this appends to the rows already held.
		 */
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
			return detailBeans.isEmpty() ? null : detailBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Builds a two-button confirm dialog. The type chooses the message and the state that is
		 * posted on confirm. For any other type the message keeps the layout's text, and
		 * confirming only dismisses the dialog.
		 */
		public void cancelDialog(Activity activity, final int type) {
			View dialogView = LayoutInflater.from(mContext).inflate(
					R.layout.show_2_btn_dialog, null);
			final Dialog dialog = ViewUtil.getDialog(mContext,
					dialogView);
			dialog.setTitle("温馨提示");
			Button cancelBtn = (Button) dialogView
					.findViewById(R.id.dialog_leftbutton);
			Button confirmBtn = (Button) dialogView
					.findViewById(R.id.dialog_rightbutton);
			TextView msgTV = (TextView) dialogView
					.findViewById(R.id.show_2_btn_dialog_msg_tv);
			// 1表示取消，2表示确认完成
			if (type == 1) {
				msgTV.setText("是否取消该订单？");
			} else if (type == 2) {
				msgTV.setText("是否确认该订单已完成？");
			}
			cancelBtn.setText("取消");
			confirmBtn.setText("确定");

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 1 posts state "4" and type 2 posts state "5". Both use str_reserveId as
					// it stands when the button is pressed.
					if (type == 1) {
						updateData("4", str_reserveId);
					} else if (type == 2) {
						updateData("5", str_reserveId);
					}
					dialog.dismiss();

				}
			});
			dialog.show();
		}

		/**
		 * Shows a success dialog. Its button reloads the list first and then dismisses the dialog.
		 */
		public void RefreshDialog(Activity activity) {
			View dialogView = getActivity().getLayoutInflater().inflate(
					R.layout.show_dialog, null);
			final Dialog dialog = ViewUtil.getDialog(mContext, dialogView);
			Button confirmBtn = (Button) dialogView
					.findViewById(R.id.show_dialog_confirm_btn);
			TextView msgTV = (TextView) dialogView
					.findViewById(R.id.show_dialog_msg_tv);
			msgTV.setText("操作成功");
			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getData();
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Declared final so that each row's click listeners capture that row's own bean.
			final UnconFragDetailBean detailBean = getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.order_list_oncon_item, null);

				viewHolder = new ViewHolder();
				viewHolder.img_type = (ImageView) convertView
						.findViewById(R.id.img_type);
				viewHolder.reservationTime = (TextView) convertView
						.findViewById(R.id.reservationTime);
				viewHolder.stoppageCodes = (TextView) convertView
						.findViewById(R.id.stoppageCodes);
				viewHolder.plateNum = (TextView) convertView
						.findViewById(R.id.plateNum);
				viewHolder.tv_owner = (TextView) convertView
						.findViewById(R.id.tv_owner);
				viewHolder.remark = (TextView) convertView
						.findViewById(R.id.remark);
				viewHolder.btn_cancel = (Button) convertView
						.findViewById(R.id.btn_cancel);
				viewHolder.btn_finish = (Button) convertView
						.findViewById(R.id.btn_finish);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (detailBean != null) {
				viewHolder.reservationTime.setText(detailBean
						.getReservationTime());
				viewHolder.plateNum.setText(detailBean.getPlateNum());
				viewHolder.stoppageCodes.setText(detailBean.getStoppageCodes());
				viewHolder.remark.setText(detailBean.getRemark());
				viewHolder.tv_owner.setText(detailBean.getOwner());
				// This is overwritten for every bound row. The button listeners set it again from
				// their own bean, so the dialog acts on the tapped row and not the row bound last.
				str_reserveId = detailBean.getReserveId();

				// A null type throws here. A type other than "1" or "2" leaves the image with the
				// background from the row this recycled view showed before.
				if (detailBean.getType().equals("1")) {
					viewHolder.img_type.setBackgroundResource(R.drawable.upkeep);
				} else if (detailBean.getType().equals("2")) {
					viewHolder.img_type
							.setBackgroundResource(R.drawable.maintain);
				}

				// The listeners are set again on every bind, so a recycled row acts on its current
				// bean.
				viewHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						str_reserveId = detailBean.getReserveId();
						cancelDialog(getActivity(), 1);
					}
				});
				viewHolder.btn_finish.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						str_reserveId = detailBean.getReserveId();
						cancelDialog(getActivity(), 2);
					}
				});
			}
			return convertView;
		}

		// 更新状态
		public void updateData(String state, String reserveId) {
			RequestParams params = new RequestParams();
			params.put("reservationId", reserveId);
			params.put("state", state);

			IRequest.post(getActivity(),
					Urls.getUrls("/reservation/modReservationState"), params,
					"正在加载中...", new RequestListener() {
						@Override
						public void requestSuccess(String json) {
							Gson gson = new Gson();
							Type cvbType = new TypeToken<updateUnconFragBean>() {
							}.getType();
							updateUnconFragBean result = null;
							try {
								result = gson.fromJson(json, cvbType);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
							// A response that cannot be parsed ends with no message and no dialog.
							if (result == null) {
								return;
							}
							if ("1".equals(result.getCode())) {
								if (result != null) {
									RefreshDialog(getActivity());
								}
							} else {
								String message = result.getMessage();
								Toast.makeText(mContext, message,
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void requestError(VolleyError e) {
							Toast.makeText(getActivity(),
									"当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();
						}
					});
		}

		class ViewHolder {
			ImageView img_type;
			TextView reservationTime;
			TextView stoppageCodes;
			TextView plateNum;
			TextView tv_owner;
			TextView remark;
			Button btn_cancel;
			Button btn_finish;
		}
	}

	@Override
	public void onRefresh() {
		// There is no paging, so a refresh sends the same request as onResume.
		getData();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_search:
			Bundle bundle = new Bundle();
			bundle.putInt("type", 3);
			// Type 3 and the "oncon" key tell Search the source of the data. The list passed is
			// the one refilled on each successful load.
			bundle.putParcelableArrayList("oncon", mUnconDetailBeans);
			ActivityUtil.openActivity(getActivity(), Search.class, bundle);
			break;

		default:
			break;
		}

	}

}
