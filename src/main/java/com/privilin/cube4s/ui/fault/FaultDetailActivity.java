/*
 * Shows the fault and upkeep detail of one car and lets staff record how the car will be handled.
 * initData reads the car id and type from the launching Intent, attaches empty adapters to the two
 * lists and posts getStoppageDetail, whose reply fills the header fields, the phone number and
 * both lists. Each action button opens a dialog whose confirm path calls updateState, which posts
 * a numeric state code with an optional remark and reservation time to modStoppageState. A reply
 * with code "1" opens successDialog, which returns result 100 and closes the screen. The
 * reservation dialog's time button and remark field are kept in fields so the time picker and the
 * confirm button can reach them.
 */
package com.privilin.cube4s.ui.fault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.privilin.cube4s.R;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.bean.FaultBaseDetailFragBean;
import com.privilin.cube4s.bean.FaultDetailMaintanceBean;
import com.privilin.cube4s.bean.FaultDetailStoppagesBean;
import com.privilin.cube4s.bean.updateUnconFragBean;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.utils.ViewUtil;
import com.privilin.cube4s.view.MyListView;
import com.privilin.cube4s.view.Title;
import com.privilin.cube4s.view.timePicker.JudgeDate;
import com.privilin.cube4s.view.timePicker.ScreenInfo;
import com.privilin.cube4s.view.timePicker.WheelMain;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * initView must run before initData, because initData attaches adapters to list views that
 * initView looks up.
 */
public class FaultDetailActivity extends BaseActivity {
    private ScrollView mScrollView;
    private TextView carSeries, plateNum, mile, tel, owner;
    TextView reservationTime, remark;
    private MyListView list_repaire, list_upkeep;
    private Button btn_jump, btn_diy, btn_back_plant_repaire, btn_time_not_enter, btn_upkeeped, btn_back_plant;
    private LinearLayout ll_repaire, ll_upkeep;
    private Title title;
    /**
     * Static, so every instance of this screen shares one value; initData overwrites it with the
     * latest Intent's "carId", and every updateState call made from the dialogs reads it from
     * here.
     */
    private static String carId;
    /**
     * Holds the "type" extra; initTitle calls equals on it, so the launching Intent must carry
     * this extra.
     */
    private String str_type;
    /**
     * Set by initTitle to the upkeep label for type "1" or the repair label for type "2"; it stays
     * null for any other type.
     */
    String state = null;
    /**
     * Copies of the lists from the latest detail reply, refilled on each successful load; the
     * adapters keep their own separate lists.
     */
    private ArrayList<FaultDetailMaintanceBean> mFaultDetailMaintanceBeans;
    private ArrayList<FaultDetailStoppagesBean> mFaultDetailStoppagesBeans;
    UpkeepAdapter mUpkeepAdapter;
    RepaireAdapter mRepaireAdapter;
    /**
     * Stays null until getDetailData succeeds; a tap on the phone field before then does nothing.
     */
    String mobile;

    @Override
    protected void initView() {
        setContentView(R.layout.fault_detail);
        // 控件初始化
        mScrollView = (ScrollView) findViewById(R.id.sc_fa);
        mScrollView.smoothScrollTo(0, 0);
        carSeries = (TextView) findViewById(R.id.carSeries);
        plateNum = (TextView) findViewById(R.id.plateNum);
        mile = (TextView) findViewById(R.id.mile);
        tel = (TextView) findViewById(R.id.tel);
        owner = (TextView) findViewById(R.id.owner);
        reservationTime = (TextView) findViewById(R.id.reservationTime);
        remark = (TextView) findViewById(R.id.remark);
        list_repaire = (MyListView) findViewById(R.id.list_repaire);
        list_upkeep = (MyListView) findViewById(R.id.list_upkeep);
        btn_jump = (Button) findViewById(R.id.btn_jump);
        btn_diy = (Button) findViewById(R.id.btn_diy);
        btn_back_plant_repaire = (Button) findViewById(R.id.btn_back_plant_repaire);
        btn_time_not_enter = (Button) findViewById(R.id.btn_time_not_enter);
        btn_upkeeped = (Button) findViewById(R.id.btn_upkeeped);
        btn_back_plant = (Button) findViewById(R.id.btn_back_plant);
        ll_repaire = (LinearLayout) findViewById(R.id.ll_repaire);
        ll_upkeep = (LinearLayout) findViewById(R.id.ll_upkeep);
        tel.setTextColor(getResources().getColor(R.color.blue));
    }

    /**
     * Each button sends a fixed state code through updateState. Skip (btn_jump) sends "9". DIY
     * (btn_diy) sends "1". Repair return (btn_back_plant_repaire) sends "4". Upkept (btn_upkeeped)
     * sends "5". Return (btn_back_plant) sends "3". "Later" in the undecided-time dialog sends
     * "6", and "not" sends "1".
     */
    @Override
    protected void initListeners() {
        // The call goes through a confirm dialog first, and only its second button places the
        // call. ACTION_CALL dials at once instead of opening the dialer, which on Android needs
        // the CALL_PHONE permission.
        tel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No number until the detail has loaded.
                if (TextUtils.isEmpty(mobile)) {
                    return;
                }
                // The number is appended to the prompt so the user sees who will be called before
                // confirming.
                ViewUtil.show2BtnDialog(FaultDetailActivity.this,
                        "确认呼叫客户吗?                   " + mobile, "取消",
                        "呼叫", -1, new ViewUtil.MyDialog2BtnOnClickListener() {

                            @Override
                            public Void btn2Onclick() {
                                Intent myIntentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                                startActivity(myIntentDial);
                                return null;
                            }

                            @Override
                            public Void btn1Onclick() {
                                return null;
                            }
                        });
            }
        });
        btn_jump.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The number passed to neglectDialog picks both the message shown and the state
                // code sent: 1 is ignore, 2 is self repair.
                neglectDialog(FaultDetailActivity.this, 1);
            }
        });
        btn_diy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                neglectDialog(FaultDetailActivity.this, 2);
            }
        });
        btn_back_plant_repaire.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Types 1 and 3 show the same labels and differ only in the state code sent ("4"
                // or "3"). Type 2 relabels the second field as mileage, but its text still travels
                // in the remark parameter.
                BackFactoryAlert(1, "请确认返厂的信息", "预约时间:", "备        注:");
            }
        });
        btn_time_not_enter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UnconTimeAlert();
            }
        });
        btn_upkeeped.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BackFactoryAlert(2, "请确认已保养的信息", "保养时间:", "保养里程:");
            }
        });
        btn_back_plant.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BackFactoryAlert(3, "请确认返厂的信息", "预约时间:", "备        注:");
            }
        });
    }

    @Override
    protected void initData() {
        // Both extras are read before getDetailData and initTitle run, since each of them depends
        // on one of these values.
        carId = getIntent().getStringExtra("carId");
        str_type = getIntent().getStringExtra("type");
        mFaultDetailMaintanceBeans = new ArrayList<FaultDetailMaintanceBean>();
        // Adapters are attached before the request goes out, so the reply callback can push rows
        // straight into them; until then each list reports zero rows.
        mUpkeepAdapter = new UpkeepAdapter();
        list_upkeep.setAdapter(mUpkeepAdapter);
        mFaultDetailStoppagesBeans = new ArrayList<FaultDetailStoppagesBean>();
        mRepaireAdapter = new RepaireAdapter();
        list_repaire.setAdapter(mRepaireAdapter);
        getDetailData(carId);
        initTitle();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void myHanleMessage(Message msg) {

    }

    /**
     * The back arrow only finishes the screen and sets no result; successDialog is the only place
     * that sets result 100.
     */
    private void initTitle() {
        title = (Title) findViewById(R.id.oder_detail_title);
        if (str_type.equals("1")) {
            state = "保养";
        } else if (str_type.equals("2")) {
            state = "维修";
        }
        title.setTitleText("故障与保养详情");
        title.setBtnBackground(R.drawable.back);
        title.setBackInterface(true);

        title.setOnClickBack(new Title.OnClickBack() {
            @Override
            public void onClick() {
                finish();
            }
        });

    }

    // android选择时间
    private WheelMain wheelMain;
    private String serviceTime;
    private int year, month, day, hour, minutes;

    /**
     * Reached only from the click listener on label_content_1 inside BackFactoryAlert, so
     * label_content_1 is already set when the positive button writes into it.
     */
    @SuppressLint("SimpleDateFormat")
    private void showDatePicker() {

        /**
         * 弹出时间选择器
         */
        LayoutInflater inflater = LayoutInflater.from(this);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);

        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview, true);
        wheelMain.screenheight = screenInfo.getHeight();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        // The string is built without zero padding (a minute of 5 becomes "5"), checked against
        // the pattern and parsed back. Either way the calendar ends at the current minute; the
        // parse only drops seconds.
        String time = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + calendar.get(Calendar.MINUTE);
        if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
            try {
                calendar.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // These fields snapshot "now" for the checks in the positive button. Month stays 0-based
        // as Calendar returns it, which is why the checks below compare against month + 1.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minutes = calendar.get(Calendar.MINUTE);
        wheelMain.initDateTimePicker(year, month, day, hour, minutes);
        new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The checks read year, month and day at the fixed offsets 0-4, 5-7 and
                        // 8-10 and take the hour from the part after the space. So getTime must
                        // return a zero-padded yyyy-MM-dd date, then a space, then hour:minute.
                        serviceTime = wheelMain.getTime();
                        String[] dateAndTime = serviceTime.split(" ");
                        int serviceHour = Integer.valueOf(dateAndTime[1].split(":")[0]);
                        // Compares the picked date with the snapshot from the largest field to the
                        // smallest. A later year, month or day goes on to the working-hour check,
                        // an earlier one shows the past-time toast, and an equal one falls through
                        // to the next field.
                        if (year < Integer.valueOf((String) serviceTime.subSequence(0, 4))) {
                            // Accepted hours are 8 through 19. Only on the same day is the current
                            // hour refused, so that the picked hour must be strictly later than now.
                            if (serviceHour < 20 && serviceHour > 7) {
                                // Snaps the minute to the hour or half hour by its last character.
                                // A final "0" is replaced with "00" and anything else with "30";
                                // for example a value ending "14:0" becomes "14:00" and one ending
                                // "14:3" becomes "14:30".
                                if (serviceTime.substring(serviceTime.length() - 1, serviceTime.length()).equals("0")) {
                                    serviceTime = serviceTime.substring(0, serviceTime.length() - 1);
                                    serviceTime += "00";
                                } else {
                                    serviceTime = serviceTime.substring(0, serviceTime.length() - 1);
                                    serviceTime += "30";
                                }
                                // Writes the accepted time into the dialog's button, and btn_enter
                                // later sends this text as reservationDate. A rejected pick leaves
                                // the button's text as it was.
                                label_content_1.setText(serviceTime);
                            } else {
                                Toast.makeText(FaultDetailActivity.this, "请选择工作时间! ", Toast.LENGTH_LONG).show();
                            }
                        } else if (year == Integer.valueOf((String) serviceTime.subSequence(0, 4))) {
                            if (month + 1 < Integer.valueOf((String) serviceTime.subSequence(5, 7))) {
                                if (serviceHour < 20 && serviceHour > 7) {
                                    if (serviceTime.substring(serviceTime.length() - 1, serviceTime.length()).equals("0")) {
                                        serviceTime = serviceTime.substring(0, serviceTime.length() - 1);
                                        serviceTime += "00";
                                    } else {
                                        serviceTime = serviceTime.substring(0, serviceTime.length() - 1);
                                        serviceTime += "30";
                                    }
                                    label_content_1.setText(serviceTime);
                                } else {
                                    Toast.makeText(FaultDetailActivity.this, "请选择工作时间! ", Toast.LENGTH_LONG).show();
                                }
                            } else if (month + 1 == Integer.valueOf((String) serviceTime.subSequence(5, 7))) {
                                if (day < Integer.valueOf((String) serviceTime.subSequence(8, 10))) {
                                    if (serviceHour < 20 && serviceHour > 7) {
                                        if (serviceTime.substring(serviceTime.length() - 1, serviceTime.length()).equals("0")) {
                                            serviceTime = serviceTime.substring(0, serviceTime.length() - 1);
                                            serviceTime += "00";
                                        } else {
                                            serviceTime = serviceTime.substring(0, serviceTime.length() - 1);
                                            serviceTime += "30";
                                        }
                                        label_content_1.setText(serviceTime);
                                    } else {
                                        Toast.makeText(FaultDetailActivity.this, "请选择工作时间! ", Toast.LENGTH_LONG).show();
                                    }
                                } else if (day == Integer.valueOf((String) serviceTime.subSequence(8, 10))) {
                                    // Worked case at 10:40: picking hour 9 shows the past-time
                                    // toast, hour 10 or hour 20 shows the working-hours toast, and
                                    // hour 11 is accepted.
                                    if (serviceHour >= hour) {
                                        if (serviceHour != hour && serviceHour < 20 && serviceHour > 7) {
                                            if (serviceTime.substring(serviceTime.length() - 1, serviceTime.length()).equals("0")) {
                                                serviceTime = serviceTime.substring(0, serviceTime.length() - 1);
                                                serviceTime += "00";
                                            } else {
                                                serviceTime = serviceTime.substring(0, serviceTime.length() - 1);
                                                serviceTime += "30";
                                            }
                                            label_content_1.setText(serviceTime);
                                        } else {
                                            Toast.makeText(FaultDetailActivity.this, "请选择工作时间! ", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(FaultDetailActivity.this, "所选时间不能为过去时间! ", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(FaultDetailActivity.this, "所选时间不能为过去时间! ", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(FaultDetailActivity.this, "所选时间不能为过去时间! ", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(FaultDetailActivity.this, "所选时间不能为过去时间! ", Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Posts the new state with a loading message. The actions that have no input send remark and
     * reservationDate as empty strings. Nothing on screen is refreshed here; the outcome is shown
     * only through a dialog or a toast.
     */
    public void updateState(String state, String str_carId, String remark, String reservationDate) {
        RequestParams params = new RequestParams();
        params.put("state", state);
        params.put("carId", str_carId);
        params.put("remark", remark);
        params.put("reservationDate", reservationDate);

        IRequest.post(this, Urls.getUrls("/stoppage/modStoppageState"), params, "正在加载中...", new RequestListener() {

            @Override
            public void requestSuccess(String s) {
                // A body that is not valid JSON is logged and dropped, with no message to the
                // user.
                Gson gson = new Gson();
                updateUnconFragBean mUnconBeen = null;
                Type cvbType=new TypeToken<updateUnconFragBean>(){}.getType();
                try{
                mUnconBeen = gson.fromJson(s, cvbType);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (mUnconBeen == null) {
                    return;
                }
                // Code "1" means success and opens successDialog. Any other code shows the
                // server's message and leaves the screen and its dialogs' results as they are.
                if ("1".equals(mUnconBeen.getCode())) {
                    if (mUnconBeen != null) {
                        successDialog(FaultDetailActivity.this);
                    }
                } else {
                    String message = mUnconBeen.getMessage();
                    Toast.makeText(FaultDetailActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // Any Volley failure, whatever its cause, gets the same generic network toast.
                Toast.makeText(FaultDetailActivity.this, "当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Called from initData with the car id from the Intent. Failures follow the same pattern as
     * updateState: bad JSON is dropped silently, another code shows the server message, and a
     * network error shows the generic toast.
     */
    public void getDetailData(String carId) {
        RequestParams params = new RequestParams();
        params.put("carId", carId);

        IRequest.post(this, Urls.getUrls("/stoppage/getStoppageDetail"), params, "正在加载中...", new RequestListener() {

            @Override
            public void requestSuccess(String s) {
                Gson gson = new Gson();
                FaultBaseDetailFragBean mDetailBeen = null;
                Type cvbType=new TypeToken<FaultBaseDetailFragBean>(){}.getType();
                try{
                mDetailBeen = gson.fromJson(s, cvbType);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (mDetailBeen == null) {
                    return;
                }
                // On code "1" the header is filled. Setting mobile here is what makes the
                // phone-number tap start working.
                if ("1".equals(mDetailBeen.getCode())) {
                    if (mDetailBeen != null) {
                        carSeries.setText(mDetailBeen.getData().getCarSeries());
                        plateNum.setText(mDetailBeen.getData().getPlateNum());
                        mile.setText(mDetailBeen.getData().getMileage());
                        mobile = mDetailBeen.getData().getTel();
                        tel.setText(mobile);
                        owner.setText(mDetailBeen.getData().getOwner());

                        // Each section is shown only when its list has rows and is set to GONE
                        // otherwise, so an empty section takes no space. The adapter gets its own
                        // copy through setData.
                        if (mDetailBeen.getData().getMaintance().size() > 0) {
                            mFaultDetailMaintanceBeans.clear();
                            mFaultDetailMaintanceBeans.addAll(mDetailBeen.getData().getMaintance());
                            mUpkeepAdapter.setData(mDetailBeen.getData().getMaintance());
                            ll_upkeep.setVisibility(View.VISIBLE);
                        } else
                            ll_upkeep.setVisibility(View.GONE);

                        if (mDetailBeen.getData().getStoppages().size() > 0) {
                            mFaultDetailStoppagesBeans.clear();
                            mFaultDetailStoppagesBeans.addAll(mDetailBeen.getData().getStoppages());
                            mRepaireAdapter.setData(mDetailBeen.getData().getStoppages());
                            ll_repaire.setVisibility(View.VISIBLE);
                        } else
                            ll_repaire.setVisibility(View.GONE);

                    }
                } else {
                    String message = mDetailBeen.getMessage();
                    Toast.makeText(FaultDetailActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                Toast.makeText(FaultDetailActivity.this, "当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Keeps its own row list. setData replaces the contents, while a null argument keeps the old
     * rows but still triggers a redraw.
     */
    class UpkeepAdapter extends BaseAdapter {
        private ArrayList<FaultDetailMaintanceBean> detailBeans;

        public UpkeepAdapter() {
            detailBeans = new ArrayList<FaultDetailMaintanceBean>();
        }

        public void setData(ArrayList<FaultDetailMaintanceBean> datas) {
            if (datas != null) {
                detailBeans.clear();
                detailBeans.addAll(datas);
            }
            notifyDataSetChanged();
        }

        /**
         * Appends to the rows instead of replacing them; null is ignored, but the list still
         * redraws.
         */
        public void addData(ArrayList<FaultDetailMaintanceBean> datas) {
            if (datas != null) {
                detailBeans.addAll(datas);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return detailBeans.size();
        }

        @Override
        public FaultDetailMaintanceBean getItem(int position) {
            // Returns null only when the list is empty, and getView then skips binding any text.
            return detailBeans.isEmpty() ? null : detailBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FaultDetailMaintanceBean detailBean = getItem(position);
            ViewHolder viewHolder;
            // View-holder recycling: a new row inflates the layout and caches its three TextViews
            // in the view's tag, and a recycled row reads them back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(FaultDetailActivity.this).inflate(R.layout.fault_detail_upkeep_item,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.info = (TextView) convertView.findViewById(R.id.info);
                viewHolder.remark = (TextView) convertView.findViewById(R.id.remark);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (detailBean != null) {
                viewHolder.date.setText(detailBean.getDate());
                viewHolder.info.setText(detailBean.getInfo());
                viewHolder.remark.setText(detailBean.getRemark());
            }
            return convertView;
        }

        class ViewHolder {
            TextView date;
            TextView info;
            TextView remark;
        }
    }

    /**
     * Same structure as UpkeepAdapter, but for stoppage rows, showing date, code and info instead
     * of date, info and remark.
     */
    class RepaireAdapter extends BaseAdapter {
        private ArrayList<FaultDetailStoppagesBean> detailBeans;

        public RepaireAdapter() {
            detailBeans = new ArrayList<FaultDetailStoppagesBean>();
        }

        public void setData(ArrayList<FaultDetailStoppagesBean> datas) {
            if (datas != null) {
                detailBeans.clear();
                detailBeans.addAll(datas);
            }
            notifyDataSetChanged();
        }

        public void addData(ArrayList<FaultDetailStoppagesBean> datas) {
            if (datas != null) {
                detailBeans.addAll(datas);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return detailBeans.size();
        }

        @Override
        public FaultDetailStoppagesBean getItem(int position) {
            return detailBeans.isEmpty() ? null : detailBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FaultDetailStoppagesBean detailBean = getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(FaultDetailActivity.this).inflate(R.layout.fault_detail_repaire_item,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.code = (TextView) convertView.findViewById(R.id.code);
                viewHolder.info = (TextView) convertView.findViewById(R.id.info);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (detailBean != null) {
                viewHolder.date.setText(detailBean.getDate());
                viewHolder.code.setText(detailBean.getCode());
                viewHolder.info.setText(detailBean.getInfo());
            }
            return convertView;
        }

        class ViewHolder {
            TextView code;
            TextView date;
            TextView info;
        }
    }

    // 预约返厂对话框中的时间与备注控件
    private Button label_content_1;
    /**
     * Both fields are reassigned each time BackFactoryAlert opens, so they refer to the most
     * recently opened reservation dialog.
     */
    private EditText label_content_2;

    /**
     * With a type other than 1 or 2, the dialog shows only its title, and the confirm button sends
     * nothing.
     */
    public void neglectDialog(Activity activity, final int type) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("确定处理方式");
        if (type == 1) {
            dialog.setMessage("忽略此条故障");
        } else if (type == 2) {
            dialog.setMessage("用户自己维修");
        }
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (type == 1) {
                    updateState("9", carId, "", "");
                } else if (type == 2) {
                    updateState("1", carId, "", "");
                }

            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // 预约返厂Alert
    public void BackFactoryAlert(final int type, String str_title, String str_label_1, String str_label_2) {
        // show() builds the AlertDialog's own layout, so the custom dialog_back layout is set
        // afterwards to replace it; the views below are then looked up in that window.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        final Window window = dlg.getWindow();
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it has no text input of its own. Clearing
        // the flag lets the EditText in the custom layout bring up the soft keyboard.
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.dialog_back);
        TextView title = (TextView) window.findViewById(R.id.title);
        TextView label_1 = (TextView) window.findViewById(R.id.label_1);
        TextView label_2 = (TextView) window.findViewById(R.id.label_2);
        title.setText(str_title);
        label_1.setText(str_label_1);
        label_2.setText(str_label_2);

        label_content_1 = (Button) window.findViewById(R.id.label_content_1);
        label_content_2 = (EditText) window.findViewById(R.id.label_content_2);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        Button btn_enter = (Button) window.findViewById(R.id.btn_enter);
        btn_enter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields are read at confirm time: the button text is sent as the reservation
                // date and the EditText as the remark. If no time was picked, whatever text the
                // button still holds is sent.
                if (type == 1) {
                    updateState("4", carId, label_content_2.getText().toString(), label_content_1.getText().toString());
                } else if (type == 2) {
                    updateState("5", carId, label_content_2.getText().toString(), label_content_1.getText().toString());
                } else if (type == 3) {
                    updateState("3", carId, label_content_2.getText().toString(), label_content_1.getText().toString());
                }
                // The dialog closes at once; the outcome arrives later through updateState's own
                // dialog or toast.
                dlg.cancel();
            }
        });
        label_content_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    // 时间未定的Alert
    public void UnconTimeAlert() {
        // Uses the same show-then-setContentView order as BackFactoryAlert. This layout has no
        // text input, so the input-method flag is left alone.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        final Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_uncon_time);
        Button btn_later = (Button) window.findViewById(R.id.btn_later);
        Button btn_not = (Button) window.findViewById(R.id.btn_not);
        Button btn_close = (Button) window.findViewById(R.id.btn_close);
        btn_later.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateState("6", carId, "", "");
                dlg.cancel();
            }
        });
        btn_not.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateState("1", carId, "", "");
                // 自行维修
                dlg.cancel();
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * Confirming sets result code 100 with an empty Intent and finishes, so a caller that started
     * this screen for a result gets 100 with no extras. Dismissing the dialog with back leaves the
     * screen open and the result unset.
     */
    public void successDialog(Activity activity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage("操作成功");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                Intent dataIntent = new Intent();
                setResult(100, dataIntent);
                finish();
            }
        });
        dialog.show();
    }
}
