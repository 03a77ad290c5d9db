/*
 * Runs password recovery in two requests. Tapping the get-code link validates the phone number and
 * posts it to sendCheckCode, with this activity as listener. On code 1 that listener stores
 * employeeId from the reply and starts a 60-second countdown. The submit button posts phone and
 * code to checkCode, and on code 1 opens SetPwdActivity with the stored employeeId and closes this
 * screen. The countdown thread decrements the static repeat_count each second and posts it to
 * mHandler, which updates the link on the main thread.
 */
package com.privilin.cube4s.ui.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.privilin.cube4s.R;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.view.Title;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPassword extends BaseActivity implements RequestListener {

    private TextView getVerify;
    private EditText phoneNu, verif;
    private Button nextButton;
    private Title find_pwd_title;
    /**
     * Filled from the sendCheckCode reply; if no code was requested on this screen it stays 0 and
     * that is what submit passes on.
     */
    private int employeeId;
    private String mobile;

    /**
     * Static, so the count is shared by all instances of this activity; it is reset to 60 when a
     * countdown starts and when it reaches zero.
     */
    private static int repeat_count = 60;

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {

        if (v == getVerify) {
            // Empty input only gets the toast below; non-empty but invalid input gets the toast
            // from checkPhoneNumber.
            if (!phoneNu.getText().toString().isEmpty()) {
                if (checkPhoneNumber()) {


                    RequestParams params = new RequestParams();
                    params.put("mobile", phoneNu.getText().toString());
                    params.put("check_type", "type");
                    // The reply goes to this activity's own requestSuccess and requestError.
                    IRequest.post(this, Urls.getUrls("/app/sendCheckCode"), params, "数据请求中...", this);
                }
            } else {

                Toast.makeText(this, "请输入手机号码! ", Toast.LENGTH_LONG).show();
            }

        } else if (v == nextButton) {

            // The parameters are built before validation but are only sent if phone and code both
            // pass the checks.
            RequestParams params = new RequestParams();
            params.put("mobile", phoneNu.getText().toString());
            params.put("check_type", "type");
            params.put("check_code", verif.getText().toString());
            if (!"".equals(phoneNu.getText().toString())) {
                if (checkPhoneNumber()) {
                    if (!"".equals(verif.getText().toString())) {

                        IRequest.post(this, Urls.getUrls("/app/checkCode"), params, "正在加载中...", new RequestListener() {

                            @Override
                            public void requestSuccess(String json) {
                                try {
                                    JSONObject jsonObject = new JSONObject(json);

                                    // org.json returns an Integer for a numeric field, so this
                                    // matches only a numeric 1, not the string "1".
                                    if (jsonObject.get("code").equals(1)) {

                                        Intent intent = new Intent(FindPassword.this, SetPwdActivity.class);
                                        intent.putExtra("employeeId", employeeId);
                                        startActivity(intent);
                                        // Closing here keeps the back button from returning to the
                                        // recovery screen after the password is being reset.
                                        finish();
                                    } else {

                                        String message = (String) jsonObject.get("message");
                                        Toast.makeText(FindPassword.this, message, Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void requestError(VolleyError e) {

                                Toast.makeText(FindPassword.this, "当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {

                        Toast.makeText(this, "请输入短信验证码! ", Toast.LENGTH_LONG).show();
                    }
                } else {

                    Toast.makeText(this, "请输入正确的手机号! ", Toast.LENGTH_LONG).show();
                }
            } else {

                Toast.makeText(this, "请输入手机号码! ", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void myHanleMessage(Message msg) {
    }

    @Override
    protected void initView() {

        setContentView(R.layout.find_password);
        findViewById();
    }

    private void findViewById() {
        initTitle();
        phoneNu = (EditText) findViewById(R.id.phoneNum);
        verif = (EditText) findViewById(R.id.verif_code);
        getVerify = (TextView) findViewById(R.id.get_verif);
        nextButton = (Button) findViewById(R.id.submit);
        // Underlines the get-code text so it reads as a link.
        getVerify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }


    @Override
    protected void initListeners() {

        getVerify.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    private void sixtySecondsBack() {
        // The link stays unclickable until the handler sees a count of zero.
        getVerify.setClickable(false);
        repeat_count = 60;
        new Thread(new ThreadShow()).start();
    }

    /**
     * 每秒倒计时一次, 归零后停止
     */
    class ThreadShow implements Runnable {
        @Override
        public void run() {
            // The loop ends once the count reaches zero or when the activity is finishing.
            while (!isFinishing()) {
                // An exception here, such as an interrupted sleep, is swallowed and the loop goes
                // on.
                try {
                    Thread.sleep(1000);
                    // Starting from 60, the first message carries 59, and after sixty seconds the
                    // message carrying 0 ends the loop.
                    repeat_count--;
                    Message message = Message.obtain();
                    message.what = 2;
                    message.arg1 = repeat_count;
                    if (repeat_count > 0) {
                        mHandler.sendMessage(message);
                    } else {
                        Log.i("aa", "come out");
                        mHandler.sendMessage(message);
                        Thread.currentThread().interrupt();
                        break;
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may change views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Zero restores the link text, re-enables clicks and resets the count for the
                    // next request.
                    if (msg.arg1 <= 0) {
                        getVerify.setEnabled(true);
                        getVerify.setText("获取验证码");
                        getVerify.setClickable(true);
                        repeat_count = 60;
                    } else {
                        // Shows the remaining seconds, for example "(59秒)".
                        getVerify.setText("(" + repeat_count + "秒)");
                    }
                    break;
                case 262144:
                    msg.getData().getBundle("action");
                    break;
            }
        }
    };

    @Override
    protected void initData() {

    }


    @Override
    public void requestSuccess(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.get("code").equals(1)) {

                // Kept for the submit step, which forwards it to SetPwdActivity.
                employeeId = jsonObject.getJSONObject("data").getInt("employeeId");

                // The countdown starts only after the server accepts the number, not on the tap
                // itself.
                sixtySecondsBack();
            } else {

                String message = (String) jsonObject.get("message");
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestError(VolleyError e) {

        Toast.makeText(this, "当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();
    }

    private void initTitle() {
        find_pwd_title = (Title) findViewById(R.id.find_pwd_title);
        find_pwd_title.setTitleText("找回密码");
        find_pwd_title.setBtnBackground(R.drawable.back);
        find_pwd_title.setBackInterface(true);
        find_pwd_title.setOnClickBack(new Title.OnClickBack() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    /**
     * 判断手机格式是否正确
     */
    public boolean checkPhoneNumber() {
        mobile = phoneNu.getText().toString();

        // The trimmed length must be 11, but the regex checks the untrimmed text, so "
        // 13812345678" passes the length test and then fails the match.
        if (mobile.trim().length() == 0 || mobile.trim().length() != 11) {
            Toast.makeText(this, R.string.reg_re_phone_unvaild, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Accepts a 1 followed by a digit from 3 to 9 and nine more digits, for example
        // "13812345678".
        String regExp = "^(13|14|15|16|17|18|19)\\d{9}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(mobile);
        if (!m.find()) {
            Toast.makeText(this, R.string.reg_re_phone_unvaild, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
