/*
 * Shows one customer's OBD details. initData reads the id and an optional type from the intent
 * extras, picks the title text from type, and posts id to /customer/detail. On a code of 1, the
 * success callback copies the response fields into the string fields and text views; otherwise it
 * shows the server message. Tapping the phone number asks for confirmation, then dials the mobile
 * number from the last successful load.
 */
package com.privilin.cube4s.ui.obd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.privilin.cube4s.R;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.utils.ViewUtil;
import com.privilin.cube4s.view.CustomToast;
import com.privilin.cube4s.view.Title;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class OBDUserInfoActivity extends BaseActivity {

    private Title title;
    private TextView sn_tv;
    private TextView product_model_tv;
    private TextView regist_time_tv;
    private TextView last_time_tv;
    private TextView models_tv;
    private TextView car_number_tv;
    private TextView car_boss_tv;
    private TextView phone_tv;
    private TextView lasttime_mil_tv;
    private TextView lasttime_time_tv;
    /**
     * These strings are set only from the detail response, not from the extras OBDSalesActivity
     * sends.
     */
    private String sn;
    private String obd_type;
    private String car_num;
    private String mobile;
    private String register_time;
    private String car_series;
    private String car_owner;
    private String last_reserve_mile;
    private String last_reserve_time;
    /**
     * Customer id read from the extras in initData and sent as the only request parameter.
     */
    private String id;

    @Override
    public void onClick(View v) {
        // Compared by reference against the view registered in initListeners.
        if (v == phone_tv) {
            ViewUtil.show2BtnDialog(OBDUserInfoActivity.this, "确认呼叫客户吗?", "取消", "呼叫", -1,
                    new ViewUtil.MyDialog2BtnOnClickListener() {
                        @Override
                        public Void btn2Onclick() {
                            // ACTION_CALL dials directly once the second button ("呼叫") is pressed,
                            // using mobile from the last successful load; the first button's
                            // callback does nothing.
                            Intent myIntentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                            OBDUserInfoActivity.this.startActivity(myIntentDial);
                            return null;
                        }

                        @Override
                        public Void btn1Onclick() {
                            return null;

                        }
                    });
        }

    }

    @Override
    protected void myHanleMessage(Message msg) {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_obduser_info);
        // 对控件进行实例化
        findViewById();
    }

    /**
     * Named like Activity.findViewById but takes no arguments, so it overloads rather than
     * overrides; it also sets up the title before binding the text views.
     */
    private void findViewById() {
        initTitle();
        sn_tv = (TextView) findViewById(R.id.sn_tv);
        product_model_tv = (TextView) findViewById(R.id.product_model_tv);
        regist_time_tv = (TextView) findViewById(R.id.regist_time_tv);
        last_time_tv = (TextView) findViewById(R.id.last_time_tv);
        models_tv = (TextView) findViewById(R.id.models_tv);
        car_number_tv = (TextView) findViewById(R.id.car_number_tv);
        car_boss_tv = (TextView) findViewById(R.id.car_boss_tv);
        phone_tv = (TextView) findViewById(R.id.phone_tv);
        lasttime_mil_tv = (TextView) findViewById(R.id.lasttime_mil_tv);
        lasttime_time_tv = (TextView) findViewById(R.id.lasttime_time_tv);
    }

    private void initTitle() {
        title = (Title) findViewById(R.id.obd_userinfo_title);
        title.setBtnBackground(R.drawable.back);
        title.setBackInterface(true);
        title.setOnClickBack(new Title.OnClickBack() {
            @Override
            public void onClick() {
                // 返回按钮的点击
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {
        phone_tv.setOnClickListener(this);
    }

    /**
     * @Title: loadingSnLastTime
     * @方法作用: 加载客户详情及序列号最后一次使用时间
     */
    private void loadingSnLastTime() {
        RequestParams params = new RequestParams();
        params.put("id", id);
        IRequest.post(this, Urls.getUrls("/customer/detail"), params, "正在加载中...",
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject object = new JSONObject(json);
                            // org.json returns an Integer for a numeric code, so only a numeric 1
                            // matches; anything else shows the server's message.
                            if (object.get("code").equals(1)) {
                                String datajson = object.getString("data");
                                JSONObject dataobject = new JSONObject(datajson);
                                // getString throws JSONException on a missing key, and all nine
                                // reads come before any setText, so one missing key leaves every
                                // view unchanged and shows data_parser_error; snLatestTime is read
                                // last, after the other views are filled.
                                sn = dataobject.getString("sn");
                                obd_type = dataobject.getString("obdModelCode");
                                car_num = dataobject.getString("plateNUm");
                                mobile = dataobject.getString("mobile");
                                register_time = dataobject.getString("bindTime");
                                car_series = dataobject.getString("carSeries");
                                car_owner = dataobject.getString("userName");
                                last_reserve_mile = dataobject.getString("lastReserveMile");
                                last_reserve_time = dataobject.getString("lastReserveDay");
                                sn_tv.setText(sn);
                                product_model_tv.setText(obd_type);
                                regist_time_tv.setText(register_time);
                                models_tv.setText(car_series);
                                car_number_tv.setText(car_num);
                                car_boss_tv.setText(car_owner);
                                phone_tv.setText(mobile);
                                // Mileage gets the 公里 unit appended; the other fields are shown as
                                // the server sends them.
                                lasttime_mil_tv.setText(last_reserve_mile + "公里");
                                lasttime_time_tv.setText(last_reserve_time);
                                last_time_tv.setText(dataobject.getString("snLatestTime"));
                            } else {
                                String message = (String) object.get("message");
                                CustomToast.makeText(OBDUserInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ViewUtil.toast(OBDUserInfoActivity.this, R.string.data_parser_error);
                        }

                    }

                    @Override
                    public void requestError(VolleyError e) {
                        Toast.makeText(OBDUserInfoActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    @SuppressLint("NewApi")
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null for an intent without extras, so this screen needs a bundle
        // carrying at least id, and title must already be set in initView; OBDSalesActivity's
        // bundle has no "type", which yields the OBD title.
        if ("UserInfoFraBean".equals(bundle.getString("type"))) {
            title.setTitleText("客户信息管理");
        } else {
            title.setTitleText("OBD客户信息");
        }
        // Passed unchanged to the detail request; a missing key gives null.
        id = bundle.getString("id");
        // 加载序列号最后一次使用的时间
        loadingSnLastTime();

    }
}
