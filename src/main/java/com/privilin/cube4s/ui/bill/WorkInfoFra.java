/*
 * Shows a work summary for the current employee: a POST to /bill/workStatistic fills in the
 * employee name, work period, total fee, bill count and reward pay, and tapping the reward text
 * opens a dialog with the reward rules. The request is sent from onResume when the user-visible
 * hint is set, and from setUserVisibleHint when the fragment becomes visible while already shown.
 * The response handler stores the fields and writes them straight into the TextViews found in
 * initView, so initView must have run before any response arrives. rewardMechanism is read later
 * by the click handler.
 */
package com.privilin.cube4s.ui.bill;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.privilin.cube4s.R;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.ui.order.BaseFragment;
import com.privilin.cube4s.view.CustomDialog;
import com.privilin.cube4s.view.CustomToast;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkInfoFra extends BaseFragment implements View.OnClickListener {

    private Context mContext;
    private View mRootView;
    private TextView reward_tv, work_time_tv, total_fee_tv, bill_count_tv,
            employee_name_tv, reward_pay_tv;

    /**
     * Day of the month, 1 to 31, read in initData; it is shown as the end of the displayed work
     * period.
     */
    int todayNumber = 0; // 当前日期是几号

    public Calendar calendar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        // The inflated root is kept across calls, so a re-created view reuses the same views and
        // the TextViews found in initView stay valid.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.work_info_fra, null);
        }

        // A View can have only one parent; a reused root may still sit in the container of an
        // earlier view, and returning it without detaching would make adding it fail.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    protected void initView() {
        reward_tv = (TextView) mRootView.findViewById(R.id.reward_tv);
        work_time_tv = (TextView) mRootView.findViewById(R.id.work_time_tv);
        total_fee_tv = (TextView) mRootView.findViewById(R.id.total_fee_tv);
        bill_count_tv = (TextView) mRootView.findViewById(R.id.bill_count_tv);
        employee_name_tv = (TextView) mRootView
                .findViewById(R.id.employee_name_tv);
        reward_pay_tv = (TextView) mRootView.findViewById(R.id.reward_pay_tv);
    }

    @Override
    protected void initData() {
        // Read once here, so the period end keeps the day on which initData ran.
        calendar = Calendar.getInstance();
        todayNumber = calendar.get(Calendar.DATE);// 获得当前是几号
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reward_tv:
                // Shows the rewardMechanism text from the last successful response, with the left
                // button and the part controlled by sett_Intervalisvisibility set to GONE; before
                // any response the message is null.
                new CustomDialog.Builder(getActivity()).setMessage(rewardMechanism)
                        .setleftisvisibility(View.GONE).sett_Intervalisvisibility(View.GONE)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                break;

            default:
                break;
        }
    }

    @Override
    protected void setListener() {
        reward_tv.setOnClickListener(this);
    }

    /**
     * Values from the latest successful response; they keep their defaults (null or 0) until one
     * arrives.
     */
    String employeeName, beginTime, endTime, rewardMechanism, totalFee;
    int billCount, rewardPay;

    private void getData() {
        // No parameters are sent; the string is the loading text handed to IRequest.post.
        IRequest.post(getActivity(),
                Urls.getUrls("/bill/workStatistic"), null, "正在加载中...",
                new RequestListener() {

                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject object = new JSONObject(json);
                            // JSONObject.get returns a boxed number for a numeric code, so only a
                            // numeric 1 equals Integer 1 here; a code sent as the string "1" takes
                            // the error branch.
                            if (object.get("code").equals(1)) {
                                String data = object.getString("data");
                                JSONObject dataObject = new JSONObject(data);
                                employeeName = dataObject.getString("employeeName");
                                beginTime = dataObject.getString("beginTime");
                                endTime = dataObject.getString("endTime");
                                rewardMechanism = dataObject.getString("rewardMechanism");
                                totalFee = dataObject.getString("totalFee");
                                // getString and getInt throw JSONException when a key is missing,
                                // which leaves the branch before any view is updated.
                                billCount = dataObject.getInt("billCount");
                                rewardPay = dataObject.getInt("rewardPay");

                                // Turns a dash-separated beginTime with three parts into Chinese
                                // date form: parts a, b, c become a年b月c日, and with todayNumber 9
                                // the label reads a年b月c日-9日.
                                String[] strings = beginTime.split("-");
                                strings[0] = strings[0] + "年";
                                strings[1] = strings[1] + "月";
                                strings[2] = strings[2] + "日";

                                StringBuffer sBuffer = new StringBuffer();
                                sBuffer.append(strings[0]).append(strings[1])
                                        .append(strings[2]);
                                String bString = sBuffer.toString();

                                work_time_tv.setText(bString + "-"
                                        + todayNumber + "日");
                                total_fee_tv.setText("共计" + totalFee + "元");
                                bill_count_tv.setText(String.valueOf(billCount) + "单");
                                employee_name_tv.setText(employeeName);
                                reward_pay_tv.setText(String.valueOf(rewardPay));

                            } else {
                                // Instead of updating the views, the server's message field is
                                // shown as a short toast.
                                String message = (String) object.get("message");
                                CustomToast.makeText(getActivity(), message,
                                        Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            // A malformed body only prints a stack trace; the views keep their
                            // previous text.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void requestError(VolleyError e) {
                        // Network errors only show a toast; the stored fields and the views stay
                        // as they were.
                        Toast.makeText(mContext, "当前网络不稳定, 请您稍候再试!",
                                Toast.LENGTH_LONG).show();
                    }

                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // getUserVisibleHint stays true unless a pager has marked this fragment hidden, so a
        // fragment behind another tab does not load on resume.
        if (getUserVisibleHint()) {
            getData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false before the view is attached, so a hint set before creation does not
        // load here and onResume loads instead. The request goes out before super records the new
        // hint.
        if (isVisibleToUser && isVisible()) {
            getData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

}
