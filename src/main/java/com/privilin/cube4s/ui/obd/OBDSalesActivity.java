/*
 * Shows the OBD sales list. initData posts a fixed request to /obd/getObdList. The success
 * callback stores the total and saled counts and the parsed OBDSales list, then builds
 * itemtypeBeans with one header entry (type 1) followed by one type 0 entry per device. It then
 * messages mHandler, which stops the refresh indicator and either creates MyAdapter on the first
 * load or notifies it on later ones; MyAdapter reads the activity's itemtypeBeans, total and saled
 * directly. Pull-to-refresh reruns the same request, tapping a device row opens
 * OBDUserInfoActivity, and tapping the header's search area hands the list to Search.
 */
package com.privilin.cube4s.ui.obd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privilin.cube4s.R;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.base.OnListViewListener;
import com.privilin.cube4s.bean.ItemTpyeBean;
import com.privilin.cube4s.bean.OBDSales;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.ui.Search;
import com.privilin.cube4s.utils.ActivityUtil;
import com.privilin.cube4s.view.CustomToast;
import com.privilin.cube4s.view.ObdPinnedSectionListView;
import com.privilin.cube4s.view.Title;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;
import com.privilin.cube4s.webrequset.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: OBDSalesActivity
 * @Description: OBD销售管理的界面
 */
public class OBDSalesActivity extends BaseActivity implements OnListViewListener {

    private Title title;
    private ObdPinnedSectionListView mPullListView;

    /**
     * Replaced wholesale on each successful load; after one it is never null, because a null parse
     * result becomes an empty list.
     */
    ArrayList<OBDSales> obdSaleslist = null;
    /**
     * Adapter backing list: index 0 is always the header entry (type 1), and indexes 1..n hold the
     * OBDSales rows (type 0); a new list is built on each successful load.
     */
    List<ItemTpyeBean> itemtypeBeans = null;
    /**
     * Both counts come from the last successful response and are read by the header row; they stay
     * 0 until then.
     */
    private int total;
    private int saled;
    /**
     * Created lazily by mHandler on the first delivered load, so it is null before that.
     */
    MyAdapter myAdapter = null;

    /**
     * 消息处理
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // what 0 means the load returned no devices and 1 means it returned some; either way the
        // adapter is created or refreshed, so an empty result still shows the header row.
        public void handleMessage(Message msg) {
            mPullListView.stopRefresh();
            if (msg.what == 0) {
                CustomToast.makeText(OBDSalesActivity.this, "无数据", Toast.LENGTH_SHORT).show();
            }
            if (myAdapter == null) {
                myAdapter = new MyAdapter(OBDSalesActivity.this);
                mPullListView.setAdapter(myAdapter);

            } else {
                // Later loads keep the same adapter; it reads the replaced itemtypeBeans on its
                // next getCount and getView, so notifying is enough.
                myAdapter.notifyDataSetChanged();
            }
            Log.i("listview里面子view个数", mPullListView.getCount() + "");
        }
    };

    private LinearLayout lin_search;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_obdsales);
        initTitle();
        // 初始化listviewpull控件
        mPullListView = (ObdPinnedSectionListView) findViewById(R.id.lv_obdsaleslist);
        mPullListView.setOnListViewListener(this);
        // 设置可以刷新，并关闭上拉刷新
        mPullListView.setPullLoadEnable(false);
        this.mPullListView.setOnItemClickListener(getListenerForListView());
    }

    /**
     * 返回设置listview的点击事件
     */
    private AdapterView.OnItemClickListener getListenerForListView() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("pos", position + "");
                // Positions above 1 are mapped to adapter index position - 1 and cast to OBDSales,
                // e.g. position 2 reads adapter index 1, the first device entry; this only logs
                // the serial number, while opening the detail screen is done by the row's own
                // listener in getView.
                if (position > 1) {
                    ItemTpyeBean itemTbean = myAdapter.getItem(position - 1);
                    Log.i("序列号", ((OBDSales) itemTbean.text).getSn());
                }
            }
        };
    }

    /**
     * @Title: initTitle
     * @Description: 加载title布局
     */
    private void initTitle() {
        title = (Title) findViewById(R.id.obd_title);
        title.setTitleText("OBD销售管理");
        title.setBtnBackground(R.drawable.back);
        title.setBackInterface(true);
        title.setOnClickBack(new Title.OnClickBack() {
            @Override
            public void onClick() {
                // 返回按钮的点击
                finish();
            }
        });
        title.setBtnRightShow();// 开启右边按钮
        title.setBtnRightText("+添加");
        title.setBtnRightTextColor(Color.GRAY);
        title.setRightInterface(true);
        title.setOnClickRight(new Title.OnClickRight() {
            @Override
            public void onClick() {
                // 右边按钮跳转到添加客户界面
                Intent intent = new Intent(OBDSalesActivity.this, AddCustomerActivity.class);
                OBDSalesActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        loadingOBDList();
    }

    /**
     * @Title: loadingOBDList
     * @方法作用: 加载obd信息
     */
    private void loadingOBDList() {
        // The four parameters are fixed, so the first load and every pull refresh send the same
        // request.
        RequestParams params = new RequestParams();
        params.put("sn", "0");
        params.put("page", "0");
        params.put("size", "10");
        params.put("type", "type");
        IRequest.post(this, Urls.getUrls("/obd/getObdList"), params, "正在加载中...", new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    // org.json yields an Integer for an integral number, so equals(1) matches only
                    // a numeric code of 1; a quoted "1" or any other code takes the else branch
                    // and shows the server's message.
                    if (object.get("code").equals(1)) {
                        String data = object.getString("data");
                        JSONObject datajson = new JSONObject(data);
                        // getInt and getString throw if a key is missing; the catch below only
                        // prints the trace, keeping whatever fields were already assigned and
                        // sending no handler message.
                        total = datajson
                                .getInt("total");
                        saled = datajson
                                .getInt("saled");
                        String saledObd = datajson.getString("saledObd");
                        Gson gson = new Gson();
                        // Gson returns null for a JSON null, which is kept as an empty list so the
                        // search hands on no rows.
                        obdSaleslist = gson.fromJson(
                                saledObd, new TypeToken<List<OBDSales>>() {
                                }.getType());
                        if (obdSaleslist == null) {
                            obdSaleslist = new ArrayList<OBDSales>();
                        }
                        // Example: a response with three devices gives four entries, the header at
                        // index 0 and the devices at indexes 1 to 3.
                        itemtypeBeans = new ArrayList<ItemTpyeBean>();
                        itemtypeBeans.add(new ItemTpyeBean(1, "type"));
                        // An empty list still keeps the header entry, but sends what 0 so the
                        // handler also shows the no-data toast.
                        if (obdSaleslist != null && obdSaleslist.size() > 0) {
                            for (OBDSales obd : obdSaleslist) {
                                itemtypeBeans.add(new ItemTpyeBean(0, obd));
                            }
                            mHandler.sendEmptyMessage(1);
                        } else {
                            mHandler.sendEmptyMessage(0);
                        }
                    } else {
                        String message = (String) object.get("message");
                        CustomToast.makeText(OBDSalesActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // Stops the pull indicator on network failure; the list keeps whatever was last
                // loaded.
                mPullListView.stopRefresh();
                Toast.makeText(OBDSalesActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void myHanleMessage(Message msg) {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        // Matched by id: the header row can be inflated more than once (the list's row and the
        // pinned copy drawn over the top).
        if (v.getId() == R.id.lin_search) {
            // Hands type 1 and the full device list to Search; obdSaleslist is set by then,
            // because the header, and so lin_search, exists only once a successful load has built
            // itemtypeBeans.
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putParcelableArrayList("obd", obdSaleslist);
            Log.i("OBDSalesBeans传递", obdSaleslist.size() + "");
            ActivityUtil.openActivity(this, Search.class, bundle);
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * 不加载更多，只停止刷新
     */
    @Override
    public void onLoadMore() {
        mPullListView.stopRefresh();
    }

    /**
     * 更新数据
     */
    public synchronized void refreshData() {
        // When offline, the indicator is stopped at once instead of sending a request.
        if (NetUtil.getNetState(this)) {
            loadingOBDList();
        } else {
            mPullListView.stopRefresh();
        }
    }

    /**
     * Holds no copy of the data: it reads the activity's itemtypeBeans, saled and total, so each
     * load shows up after notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter implements ObdPinnedSectionListView.PinnedSectionListAdapter {
        LinearLayout linearLayout = null;
        Context mContext;
        LayoutInflater inflater;

        public MyAdapter(Context context) {
            this.mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the entry's type, 1 for the header and 0 for devices, which must stay below
            // getViewTypeCount.
            return getItem(position).type;
        }

        @Override
        public int getViewTypeCount() {
            // With two types, recycled views come back only to rows of the same type, which is
            // what lets getView cast a reused view's tag to the matching holder.
            return 2;
        }

        @Override
        public int getCount() {
            // Zero before the first load; after any successful load it is at least 1 because of
            // the header entry.
            return itemtypeBeans != null && itemtypeBeans.size() > 0 ? itemtypeBeans.size() : 0;
        }

        @Override
        public ItemTpyeBean getItem(int position) {
            return itemtypeBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemTpyeBean itemTpyeBean = itemtypeBeans.get(position);
            viewHolderHeader holderHeader = null;
            viewHolderItem holderItem = null;
            if (convertView == null) {
                if (itemTpyeBean.type == 1) {
                    convertView = inflater.inflate(R.layout.obdinclude_title_search, parent, false);
                    holderHeader = new viewHolderHeader();
                    holderHeader.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
                    // Reassigned each time a header view is inflated; clicks on it are routed to
                    // the activity's onClick.
                    lin_search = (LinearLayout) convertView.findViewById(R.id.lin_search);
                    lin_search.setOnClickListener(OBDSalesActivity.this);
                    convertView.setTag(holderHeader);
                } else {
                    convertView = inflater.inflate(R.layout.obd_item, parent, false);
                    holderItem = new viewHolderItem();
                    holderItem.obd_item_rl = (RelativeLayout) convertView.findViewById(R.id.obd_item_rl);
                    holderItem.sn = (TextView) convertView.findViewById(R.id.item_sn_tv);
                    holderItem.obd_type = (TextView) convertView.findViewById(R.id.item_product_model_tv);
                    holderItem.car_series = (TextView) convertView.findViewById(R.id.item_car_model_tv);
                    convertView.setTag(holderItem);
                }
            } else {
                if (itemTpyeBean.type == 1) {
                    holderHeader = (viewHolderHeader) convertView.getTag();
                } else {
                    holderItem = (viewHolderItem) convertView.getTag();
                }
            }
            if (itemTpyeBean.type == 1) {
                // Example: total 50, saled 20 shows "已销售的OBD设备20台，剩余30台".
                holderHeader.tv_total.setText("已销售的OBD设备" + saled + "台，剩余" + (total - saled) + "台");
            } else {
                OBDSales vehicBean = (OBDSales) itemTpyeBean.text;
                holderItem.sn.setText(vehicBean.getSn());
                holderItem.obd_type.setText(vehicBean.getObd_type());
                holderItem.car_series.setText(vehicBean.getCar_series());
                // Set on every bind, not only at inflation, so a recycled row's listener captures
                // the position it now shows.
                holderItem.obd_item_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Index 0 is the header, so every device row passes; the entry is looked
                        // up again at click time, so it reflects itemtypeBeans as it stands then.
                        if (position > 0) {
                            ItemTpyeBean itemTpyeBean = myAdapter.getItem(position);
                            OBDSales vehicBean = (OBDSales) itemTpyeBean.text;
                            Log.i("序列号", vehicBean.getSn());
                            // Copies each displayed field into extras, though OBDUserInfoActivity
                            // reads only id from them and fetches the rest again.
                            Bundle bundle = new Bundle();
                            bundle.putString("id", vehicBean.getId());
                            bundle.putString("sn", vehicBean.getSn());
                            bundle.putString("obd_type", vehicBean.getObd_type());
                            bundle.putString("car_num", vehicBean.getCar_num());
                            bundle.putString("mobile", vehicBean.getMobile());
                            bundle.putString("register_time", vehicBean.getRegister_time());
                            bundle.putString("car_series", vehicBean.getCar_series());
                            bundle.putString("car_owner", vehicBean.getCar_owner());
                            bundle.putString("last_reserve_mile", vehicBean.getLast_reserve_mile());
                            bundle.putString("last_reserve_time", vehicBean.getLast_reserve_time());
                            Intent intent = new Intent(OBDSalesActivity.this, OBDUserInfoActivity.class);
                            intent.putExtras(bundle);
                            OBDSalesActivity.this.startActivity(intent);
                        }
                    }
                });
            }
            return convertView;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // The header (type 1) stays pinned at the top while the device rows scroll beneath it.
            return viewType == 1;
        }

    }

    class viewHolderHeader {
        TextView tv_total;
    }

    class viewHolderItem {
        RelativeLayout obd_item_rl;
        TextView sn;
        TextView obd_type;
        TextView car_series;
        TextView car_num;
    }
}
