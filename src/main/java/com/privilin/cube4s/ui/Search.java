/*
 * Searches an in-memory list of records passed in by the opening screen, and keeps a server-side
 * search history. The intent's "type" extra (0–6 or 9) decides several things: which parcelable
 * list is read, which string fields become search keys, which row layout is used, which detail
 * screen a tap opens, and which record_type the history requests carry. initView builds the key
 * map and wires up the search box and list, and initData then loads the history. A search either
 * lists the matching records or, with no match, adds the query to the history rows; every
 * non-empty search is also posted to the server history. Detail screens for types 0 and 9 can
 * return a position, and that row is then removed from the current result list.
 */
package com.privilin.cube4s.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.privilin.cube4s.R;
import com.privilin.cube4s.adapter.CommonAdapter;
import com.privilin.cube4s.adapter.ViewHolder;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.bean.FaultFragDetailBean;
import com.privilin.cube4s.bean.OBDSales;
import com.privilin.cube4s.bean.UnconFragDetailBean;
import com.privilin.cube4s.bean.UserInfoFraBean;
import com.privilin.cube4s.bean.VehicleBean;
import com.privilin.cube4s.bean.updateUnconFragBean;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.ui.fault.FaultDetailActivity;
import com.privilin.cube4s.ui.obd.OBDUserInfoActivity;
import com.privilin.cube4s.ui.order.OrderDetailActivity;
import com.privilin.cube4s.utils.ActivityUtil;
import com.privilin.cube4s.utils.ViewUtil;
import com.privilin.cube4s.view.CustomToast;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 总搜索界面
 * 
 */
public class Search extends BaseActivity{
	TextView all_tv =null;   //全部 TextView
	private EditText edt_search;
	private TextView del_tv;   //搜索内容 历史记录
	private Intent intent;
	/**
	 * Screen mode taken from the intent. Every switch in this class branches on it; a value other
	 * than 0–6 or 9 leaves the key map empty and makes requesttype return null.
	 */
	private int type=0;     //默认进来是否是车主 
	private ListView lv_search_list;
	
	protected CommonAdapter<Object> myAdapter; 
	/**
	 * Rows shown when no results are listed: history strings from the server plus queries that
	 * found nothing. getRescue replaces this list as a whole.
	 */
	List<Object> listRescue=null; 
	/**
	 * Search key to record. It is filled with an IdentityHashMap, so keys are compared by
	 * reference. Two records whose plate numbers read the same but are separate String objects
	 * both stay; a map comparing by equals would keep only the later one.
	 */
	Map<String, Object> mapVehicleBean = null;
	
	//搜索模糊对象
	HashSet<Object> mohuvehicleBeans = null;
	/**
	 * List form of the last match set. It backs the result adapter, so a tapped row's position is
	 * an index into this list, which onActivityResult relies on when it removes a row.
	 */
	ArrayList<Object> armohuvehicleBeans = null;
	//如果搜索没有数据
	RelativeLayout rl_history = null;
	TextView tv_Searchresults = null;
	
	@Override
	protected void initView() {
		setContentView(R.layout.search_activity);
		all_tv=(TextView) findViewById(R.id.all_tv);
		// Moves initial focus onto this label, so the search box is not focused when the screen
		// opens.
		all_tv.requestFocus();
		
		edt_search=(EditText) findViewById(R.id.edt_search);
		del_tv=(TextView) findViewById(R.id.del_tv);
		
		// A caller that sends no type gets mode 0, owner/rescue search.
		type = getIntent().getIntExtra("type", 0);
		mapVehicleBean = new IdentityHashMap<String, Object>();
		switch (type) {
		case 0:  //车主搜索
			edt_search.setHint("搜索车牌号信息");
			// Rescue records are found by plate number only.
			ArrayList<VehicleBean> vehicleBeans =  getIntent().getParcelableArrayListExtra("rescue");
			Log.i("vehicleBeans接收", String.valueOf(vehicleBeans.size()));
			//先添加车牌号
			if (vehicleBeans!=null && vehicleBeans.size()>0) {
				for (VehicleBean k : vehicleBeans) {
					mapVehicleBean.put(k.getCar_num(), k);
				}
			}
			break;
		case 1://SN搜索
			edt_search.setHint("搜索序列号信息/产品型号信息");
			ArrayList<OBDSales> OBDSalesBeans =  getIntent().getParcelableArrayListExtra("obd");
			Log.i("OBDSalesBeans接收", String.valueOf(OBDSalesBeans.size()));
			//先添加产品型号/序列号
			if (OBDSalesBeans!=null && OBDSalesBeans.size()>0) {
				for (OBDSales k : OBDSalesBeans) {
					// Each sales record is keyed by both product model and serial number, so a
					// query hitting either one finds it.
					mapVehicleBean.put(k.getObd_type(), k);
					mapVehicleBean.put(k.getSn(), k);
				}
			}
			break;
		case 2:  //未确认搜索
			ArrayList<UnconFragDetailBean> mUnconDetailBeans =  getIntent().getParcelableArrayListExtra("uncon");
			Log.i("mUnconDetailBeans接收", String.valueOf(mUnconDetailBeans.size()));
			//先添加车牌号
			if (mUnconDetailBeans!=null && mUnconDetailBeans.size()>0) {
				for (UnconFragDetailBean k : mUnconDetailBeans) {
					// Pending orders are keyed by owner name and plate number.
					mapVehicleBean.put(k.getOwner(), k);
					mapVehicleBean.put(k.getPlateNum(), k);
					Log.i("k.k.getPlateNum()接收", String.valueOf(k.getPlateNum()));
					Log.i("mapVehicleBean大小", String.valueOf(mapVehicleBean.size()));
				}
			}
			break;
		case 3:  //已确认搜索
			ArrayList<UnconFragDetailBean> mBeans =  getIntent().getParcelableArrayListExtra("oncon");
			Log.i("mBeans接收", String.valueOf(mBeans.size()));
			//先添加车牌号
			if (mBeans!=null && mBeans.size()>0) {
				for (UnconFragDetailBean k : mBeans) {
					mapVehicleBean.put(k.getOwner(), k);
					mapVehicleBean.put(k.getPlateNum(), k);
					Log.i("k.getOwner()接收", String.valueOf(k.getOwner()));
					Log.i("k.k.getPlateNum()接收", String.valueOf(k.getPlateNum()));
				}
			}
			break;
		case 4:  //保养搜索
			ArrayList<FaultFragDetailBean> mFaultFragDetailBean =  getIntent().getParcelableArrayListExtra("upkeep");
			Log.i("mFaultFragDetailBean接收", String.valueOf(mFaultFragDetailBean.size()));
			//先添加车牌号
			if (mFaultFragDetailBean!=null && mFaultFragDetailBean.size()>0) {
				for (FaultFragDetailBean k : mFaultFragDetailBean) {
					// Upkeep records are keyed by plate number only.
					mapVehicleBean.put(k.getPlateNum(), k);
					Log.i("k.k.getPlateNum()接收", String.valueOf(k.getPlateNum()));
				}
			}
			break;
		case 5:  //维修搜索
			ArrayList<FaultFragDetailBean> mFaultFragBean =  getIntent().getParcelableArrayListExtra("repaire");
			Log.i("mFaultFragBean接收", String.valueOf(mFaultFragBean.size()));
			//先添加车牌号
			if (mFaultFragBean!=null && mFaultFragBean.size()>0) {
				for (FaultFragDetailBean k : mFaultFragBean) {
					mapVehicleBean.put(k.getPlateNum(), k);
					Log.i("k.k.getPlateNum()接收", String.valueOf(k.getPlateNum()));
				}
			}
			break;
		case 6://客户信息搜索
			edt_search.setHint("搜索序列号信息/车牌号信息");
			// Customer records arrive under the same "obd" extra as type 1, but are keyed by plate
			// number and serial number.
			ArrayList<UserInfoFraBean> UserSalesBeans =  getIntent().getParcelableArrayListExtra("obd");
			Log.i("OBDSalesBeans接收", String.valueOf(UserSalesBeans.size()));
			//先添加车牌号信息/序列号信息
			if (UserSalesBeans!=null && UserSalesBeans.size()>0) {
				for (UserInfoFraBean k : UserSalesBeans) {
					mapVehicleBean.put(k.getPlateNUm(), k);
					mapVehicleBean.put(k.getSn(), k);
				}
			}
			break;
		case 9:  //救援页搜索
			edt_search.setHint("搜索车牌号信息");
			// Same key building as type 0, for the rescue page search.
			ArrayList<VehicleBean> vehicleBeanss =  getIntent().getParcelableArrayListExtra("rescue");
			Log.i("vehicleBeanss接收", String.valueOf(vehicleBeanss.size()));
			//先添加车牌号
			if (vehicleBeanss!=null && vehicleBeanss.size()>0) {
				for (VehicleBean k : vehicleBeanss) {
					mapVehicleBean.put(k.getCar_num(), k);
				}
			}
			break;
		default:
			break;
		}
		
		listRescue = new ArrayList<Object>();
		lv_search_list=(ListView) findViewById(R.id.lv_search_list);
		edt_search=(EditText) findViewById(R.id.edt_search);
		
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 // Runs on the IME send action, or on any event carrying the Enter key code; other
				 // editor actions pass through untouched.
				 if(actionId ==  EditorInfo.IME_ACTION_SEND || (event!=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER) ){
					 String edt_text = edt_search.getText().toString().trim();
					 Log.i("edt", edt_text);
					  // Blank or whitespace-only input is ignored completely: no search and no
					  // history write.
					  if (!("").equals(edt_text)) {
						switch (type) {
						default:
							// The switch has only a default branch, so every type takes this path.
							// Example: with keys "京A123" and "京B456", the query "A1" matches only
							// the first record.
							mohuvehicleBeans = get(edt_text,true,mapVehicleBean);
							Log.i("模糊查询个数", String.valueOf(mohuvehicleBeans.size()));
							if (mohuvehicleBeans!=null && mohuvehicleBeans.size()>0) {
								del_tv.setVisibility(View.VISIBLE);
								setAdaptertype();
							}else{
								del_tv.setVisibility(View.GONE);
								// With no match the query itself becomes a history row. It is
								// appended to whatever listRescue holds, so repeated misses stack
								// up.
								listRescue.add(edt_text);
								Log.i("listRescue大小", String.valueOf(listRescue.size()));
								setAdapter(listRescue,R.layout.search_rescue);
							}
							
							break;
						}
						//添加历史记录
						addRescue(edt_text);
					  }
					
				 }
				// Returning false leaves the event unconsumed, so the widget's own handling of the
				// action still runs.
				return false;
			}
		});
		lv_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are either history strings or record beans, depending on which adapter is
				// bound. The item's class decides between re-running a search and opening a detail
				// screen.
				Object object  =  parent.getAdapter().getItem(position);
				if (object instanceof  String) {
					String itemString = (String)object;
					// A tapped history entry re-runs the search. Unlike the search-box path, a
					// miss here also shows the no-result dialog.
					mohuvehicleBeans = get(itemString,true,mapVehicleBean);
					Log.i("模糊查询个数", String.valueOf(mohuvehicleBeans.size()));
					if (mohuvehicleBeans!=null && mohuvehicleBeans.size()>0) {
						setAdaptertype();
					}else{
						listRescue.add(itemString);
						Log.i("listRescue大小", String.valueOf(listRescue.size()));
						noResultDialog();
						setAdapter(listRescue,R.layout.search_rescue);
					}
					
					addRescue(itemString);
				}else {
					switch (type) {
					case 0:
						// The row position travels as a string so the detail screen can hand it
						// back; onActivityResult then removes that row. Type 0 uses request code
						// 666 and type 9 uses 888, but onActivityResult does not look at the code.
						VehicleBean vehicleBean = (VehicleBean)object;
						Bundle bundle = new Bundle();
						bundle.putInt("rescue_info_id", vehicleBean.getRescue_info_id());
						bundle.putString("car_series",vehicleBean.getCar_series());
						bundle.putString("car_num",vehicleBean.getCar_num());
						bundle.putString("mobile",vehicleBean.getMobile());
						bundle.putString("posX", vehicleBean.getPosX());
						bundle.putString("posY", vehicleBean.getPosY());
						bundle.putString("address", vehicleBean.getAddress());
						bundle.putString("img_url", vehicleBean.getImg_url());
						bundle.putInt("type", 0); 
						bundle.putString("position", position+"");
						ActivityUtil.openActivityForResult(Search.this, RescueDetailsActivity.class, 666, bundle);
						break;
						
					case 1:
						OBDSales OBDSalesBeans = (OBDSales)object;
						Bundle bBundle = new Bundle();
						bBundle.putString("type", "OBDSales");
						bBundle.putString("id", OBDSalesBeans.getId());
						bBundle.putString("sn", OBDSalesBeans.getSn());
						bBundle.putString("obd_type", OBDSalesBeans.getObd_type());
						bBundle.putString("car_num", OBDSalesBeans.getCar_num());
						bBundle.putString("mobile", OBDSalesBeans.getMobile());
						bBundle.putString("register_time", OBDSalesBeans.getRegister_time());
						bBundle.putString("car_series", OBDSalesBeans.getCar_series());
						bBundle.putString("car_owner", OBDSalesBeans.getCar_owner());
						bBundle.putString("last_reserve_mile", OBDSalesBeans.getLast_reserve_mile());
						bBundle.putString("last_reserve_time", OBDSalesBeans.getLast_reserve_time());
						ActivityUtil.openActivity(Search.this, OBDUserInfoActivity.class, bBundle);
						break;
						
					case 2:
						UnconFragDetailBean mUnconBeans = (UnconFragDetailBean)object;
						// Types 2 to 5 open with request code 1001. Their results pass through
						// onActivityResult without effect, since it only acts for types 0 and 9.
						intent = new Intent();
		                intent.putExtra("reserveId", mUnconBeans.getReserveId());
		                intent.putExtra("type", mUnconBeans.getType());
		                intent.setClass(Search.this, OrderDetailActivity.class);
		                startActivityForResult(intent,1001);
						break;
					case 3:
						UnconFragDetailBean mBean = (UnconFragDetailBean)object;
						intent = new Intent();
			            intent.putExtra("reserveId", mBean.getReserveId());
			            intent.putExtra("type", mBean.getType());
					    intent.setClass(Search.this, OrderDetailActivity.class);
					    startActivityForResult(intent,1001);
						break;
					case 4:
						FaultFragDetailBean  mBeans = (FaultFragDetailBean)object;
						intent = new Intent();
					    intent.putExtra("carId", mBeans.getCarId());
					    intent.putExtra("type", mBeans.getType());
						intent.setClass(Search.this, FaultDetailActivity.class);
						startActivityForResult(intent,1001);
						break;
					case 5:
						FaultFragDetailBean  mwxBeans = (FaultFragDetailBean)object;
						intent = new Intent();
					    intent.putExtra("carId", mwxBeans.getCarId());
					    intent.putExtra("type", mwxBeans.getType());
						intent.setClass(Search.this, FaultDetailActivity.class);
					    startActivityForResult(intent,1001);
						break;
					case 6:
						// Reuses the type 1 bundle keys, mapping this bean's fields onto them,
						// with "type" set to a different string.
						UserInfoFraBean  userBeans = (UserInfoFraBean)object;
						Bundle pBundle = new Bundle();
						pBundle.putString("type", "UserInfoFraBean");
						pBundle.putString("id", userBeans.getId());
						pBundle.putString("sn", userBeans.getSn());
						pBundle.putString("obd_type", userBeans.getObdModelCode());
						pBundle.putString("register_time", userBeans.getBindTime());
						pBundle.putString("car_series", userBeans.getCarSeries());
						pBundle.putString("car_num", userBeans.getPlateNUm());
						pBundle.putString("car_owner", userBeans.getUserName());
						pBundle.putString("mobile", userBeans.getMobile());
						pBundle.putString("last_reserve_mile",  userBeans.getLastReserveMile());
						pBundle.putString("last_reserve_time", userBeans.getLastReserveDay());
						ActivityUtil.openActivity(Search.this, OBDUserInfoActivity.class, pBundle);
						break;
						
					case 9://首页
						VehicleBean vehicleBea = (VehicleBean)object;
						Bundle bundles = new Bundle();
						bundles.putInt("rescue_info_id", vehicleBea.getRescue_info_id());
						bundles.putString("car_series",vehicleBea.getCar_series());
						bundles.putString("car_num",vehicleBea.getCar_num());
						bundles.putString("mobile",vehicleBea.getMobile());
						bundles.putString("posX", vehicleBea.getPosX());
						bundles.putString("posY", vehicleBea.getPosY());
						bundles.putString("address", vehicleBea.getAddress());
						bundles.putString("img_url", vehicleBea.getImg_url());
						bundles.putInt("type", 9); 
						bundles.putString("position", position+"");
						ActivityUtil.openActivityForResult(Search.this, RescueDetailsActivity.class, 888, bundles);
						break;
					default:
						break;
					}
				}
			}
		});
			
	}

	@Override
	protected void initData() {
		// Loads this mode's search history from the server. The callback binds it to
		// lv_search_list, which initView looks up.
		getRescue();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_finish://返回
			finish();
			break;

		case R.id.del_tv://搜索历史
			// Empties the local list and unbinds the adapter before the server call, so the screen
			// clears even if the delete request fails.
			listRescue.clear();
			lv_search_list.setAdapter(null);
			delRescue();
			break;
		default:
			break;
		}
	}

	@Override
	protected void myHanleMessage(Message msg) {
		
	}

	
	@Override
	protected void initListeners() {
		findViewById(R.id.tv_finish).setOnClickListener(this);
		del_tv.setOnClickListener(this);
	}
	
	/**
	 * Asks the server to delete the history stored under the current record_type. The clear button
	 * is hidden only once the server answers successfully.
	 */
	private void delRescue(){
		String  record_type =  requesttype();
		RequestParams params = new RequestParams();
		params.put("record_type", record_type);
		IRequest.post(this, Urls.getUrls("/app/delSearchRecordList"),params,"正在加载中...", new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				del_tv.setVisibility(View.GONE);
			}

			@Override
			public void requestError(VolleyError e) {
				Toast.makeText(Search.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
	/**
	 * Posts one query to the server history under the current record_type, and reveals the
	 * clear-history button on success. Types 0 and 9 share the "救援搜索" label, so they share one
	 * history.
	 */
	private void addRescue(String record){	
		String  record_type =  requesttype();
		RequestParams params = new RequestParams();
		params.put("record_type", record_type);
		params.put("record", record);
		IRequest.post(this, Urls.getUrls("/app/addsearchRecord"),params,"正在加载中...", new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				del_tv.setVisibility(View.VISIBLE);
			}

			@Override
			public void requestError(VolleyError e) {
				Toast.makeText(Search.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});
		
	}
	
	private void getRescue(){
		
		String  record_type =  requesttype();
		RequestParams params = new RequestParams();
		params.put("record_type", record_type);
		IRequest.post(this, Urls.getUrls("/app/searchRecordList"),params,"正在加载中...", new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject  object = new JSONObject(json);
					// JSONObject.get returns the parsed value, and here it is compared with an
					// Integer 1. Only a numeric 1 passes; a string "1" goes to the message branch.
					// A missing "code" throws and lands in the catch below.
					if (object.get("code").equals(1)) {
						String  data = object.getString("data");
						Log.i("data", data);
						// An empty JSON array means there is no history: a toast is shown and the
						// clear button hidden.
						if (data != null && !"[]".equals(data)) {
							Gson gson = new Gson();
							// Replaces the listRescue field with a new list. Queries appended
							// before this reply arrives are dropped from the displayed rows.
							listRescue =   gson.fromJson(data, new TypeToken<List<String>>() {}.getType());
							setAdapter(listRescue,R.layout.search_rescue);
						}else {
							CustomToast.makeText(Search.this, "无搜索历史记录信息", Toast.LENGTH_SHORT).show();
							del_tv.setVisibility(View.GONE);
						}
						
					}else {
						String  message =  (String) object.get("message");
						CustomToast.makeText(Search.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Any parse or cast failure only prints the stack trace; the list keeps
					// whatever it showed before.
					e.printStackTrace();
				}
			}

			@Override
			public void requestError(VolleyError e) {
				Toast.makeText(Search.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Binds a new CommonAdapter over the given list and layout. The parameter shadows the
	 * listRescue field, so rows come from whichever list the caller passes: history strings or
	 * armohuvehicleBeans. convert chooses its binding by the item's class first, then by type.
	 */
	private void setAdapter(final List<Object> listRescue,final int layoutId) {
		 myAdapter=new CommonAdapter<Object>(getApplicationContext(),listRescue, layoutId){
			 
		  	@Override
		  	public void convert(ViewHolder helper, Object item) {
		  		if (listRescue.size()>0) {
		  			// String rows are history entries and fill only the text view of the
		  			// search_rescue layout.
		  			if (item instanceof  String) {
						helper.setText(R.id.id_tv_rescue, (String) item);
					}else {
						switch (type) {
						case 0:
						case 9:
							VehicleBean  vehicB = (VehicleBean)item;
							helper.setText(R.id.tv_time, vehicB.getTime());
							helper.setImageByUrl(R.id.img_vehicle, vehicB.getImg_url(), R.drawable.defaults);
							helper.setText(R.id.tv_vehicleNum, vehicB.getCar_num());
							helper.setText(R.id.tv_vehiclepos,vehicB.getAddress());
							helper.setText(R.id.tv_tel,vehicB.getMobile());
							break;
						case 1://obd销售信息列表
							OBDSales OBDSalesBeans = (OBDSales)item;
							helper.setText(R.id.item_sn_tv, OBDSalesBeans.getSn());
							helper.setText(R.id.item_product_model_tv, OBDSalesBeans.getObd_type());
							helper.setText(R.id.item_car_model_tv, OBDSalesBeans.getCar_series());
							helper.setImageResource(R.id.img_type, R.drawable.sold);
							break;
							
						case 2://待定
							UnconFragDetailBean detailBean = (UnconFragDetailBean)item;
							helper.setText(R.id.tvsubmitTime,detailBean.getSubmitTime());
							helper.setText(R.id.reservationTime,detailBean.getReservationTime());
							helper.setText(R.id.plateNum,detailBean.getPlateNum());
							helper.setText(R.id.mile,detailBean.getMile());
							helper.setText(R.id.tv_tel,detailBean.getTel());
							helper.setText(R.id.tv_owner,detailBean.getOwner());
							// The icon follows the order type: "1" shows upkeep and "2" shows
							// maintain. Any other value leaves the row's icon as it was.
							if (detailBean.getType().equals("1")) {
								helper.setImageResource(R.id.img_type, R.drawable.upkeep);
							}else if(detailBean.getType().equals("2")){
								helper.setImageResource(R.id.img_type, R.drawable.maintain);
							}
							break;
						case 3://待保养
							final UnconFragDetailBean detailBeans = (UnconFragDetailBean)item;
							helper.setText(R.id.reservationTime,detailBeans.getReservationTime());
							helper.setText(R.id.stoppageCodes,detailBeans.getStoppageCodes());
							helper.setText(R.id.plateNum,detailBeans.getPlateNum());
							helper.setText(R.id.tv_owner,detailBeans.getOwner());
							helper.setText(R.id.remark,detailBeans.getRemark());
							if (detailBeans.getType().equals("1")) {
								helper.setImageResource(R.id.img_type, R.drawable.upkeep);
							}else if(detailBeans.getType().equals("2")){
								helper.setImageResource(R.id.img_type, R.drawable.maintain);
							}
							// Both buttons are rebound on every convert call, so each listener
							// captures the bean of the row currently shown.
							helper.getView(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									ViewUtil.show2BtnDialog(Search.this, "是否取消该订单?", "取消", "确定", -1, new ViewUtil.MyDialog2BtnOnClickListener() {
										@Override
										public Void btn2Onclick() {
											// Only the second dialog button sends state "4" for
											// this reservation; the first button does nothing.
											updateState("4",detailBeans.getReserveId());
											return null;
										}
										
										@Override
										public Void btn1Onclick() {
											
											return null;
										}
									});
									
								}
							});
							helper.getView(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									ViewUtil.show2BtnDialog(Search.this, "是否确认该订单已完成?", "取消", "确定", -1, new ViewUtil.MyDialog2BtnOnClickListener() {
										@Override
										public Void btn2Onclick() {
											// Same flow as cancel, but the second button sends
											// state "5".
											updateState("5",detailBeans.getReserveId());
											return null;
										}
										
										@Override
										public Void btn1Onclick() {
											return null;
										}
									});
								}
							});
							
							break;
						case 4://保养
							FaultFragDetailBean bydetailBean = (FaultFragDetailBean)item;
							helper.setText(R.id.date,bydetailBean.getDate());
							helper.setText(R.id.faults,bydetailBean.getFaults());
							helper.setText(R.id.plateNum,bydetailBean.getPlateNum());
							helper.setText(R.id.carSeries,bydetailBean.getCarSeries());
							if (bydetailBean.getType().equals("1")) {
								helper.setImageResource(R.id.img_type, R.drawable.upkeep);
							}else if(bydetailBean.getType().equals("2")){
								helper.setImageResource(R.id.img_type, R.drawable.maintain);
							}
							// A total of exactly "0" hides the fault count. Otherwise the count is
							// shown, for example "故障 x 3" for a total of "3".
							if (bydetailBean.getTotal().equals("0")) {
								helper.getView(R.id.total).setVisibility(View.GONE);
							}else{
								helper.getView(R.id.total).setVisibility(View.VISIBLE);
								helper.setText(R.id.total,"故障 x "+bydetailBean.getTotal());
							}
							break;
							
						case 5://维修
							FaultFragDetailBean gzdetailBean = (FaultFragDetailBean)item;
							helper.setText(R.id.date,gzdetailBean.getDate());
							helper.setText(R.id.faults,gzdetailBean.getFaults());
							helper.setText(R.id.plateNum,gzdetailBean.getPlateNum());
							helper.setText(R.id.carSeries,gzdetailBean.getCarSeries());
							if (gzdetailBean.getType().equals("1")) {
								helper.setImageResource(R.id.img_type, R.drawable.upkeep);
							}else if(gzdetailBean.getType().equals("2")){
								helper.setImageResource(R.id.img_type, R.drawable.maintain);
							}
							if (gzdetailBean.getTotal().equals("0")) {
								helper.getView(R.id.total).setVisibility(View.GONE);
							}else{
								helper.getView(R.id.total).setVisibility(View.VISIBLE);
								helper.setText(R.id.total,"故障 x "+gzdetailBean.getTotal());
							}
							
							break;
							
						case 6:  //客户信息列表
							UserInfoFraBean  infoFraBean = (UserInfoFraBean)item;
							helper.setText(R.id.snTxt, infoFraBean.getSn());
							helper.setText(R.id.carSeriesTxt, infoFraBean.getCarSeries());
							helper.setText(R.id.plateNumTxt, infoFraBean.getPlateNUm());
							helper.setText(R.id.userNameTxt, infoFraBean.getUserName());
							helper.setText(R.id.mobileTxt, infoFraBean.getMobile());
							helper.setText(R.id.obdTypeTxt, infoFraBean.getObdType());
							// Only the exact string "离线" shows the offline icon; any other value,
							// including null, shows the online icon.
							if ("离线".equals(infoFraBean.getIsOnline())) {
								helper.setImageResource(R.id.img_type, R.drawable.un_line);
							}else {
								helper.setImageResource(R.id.img_type, R.drawable.on_line);
							}
							
							break;
						default:
							break;
						}
					}
		  		}else {
		  			lv_search_list.setAdapter(null);
		  		}
		  		
		  	}
		};
		lv_search_list.setAdapter(myAdapter);
		
	}

	 /** 
    * 模糊查询操作 
    * @param key 
    *            要查询的关键字 
    * @param like 
    *            查询方式 ：true(模糊查询)，否则返回null
    * @param map 
    *            传入的map 
    * @return 
    */  
	public  HashSet<Object> get(String key, boolean like,Map<String, Object> map) {
		HashSet<Object> list = null;
		String elem = null;
		// Scans every key and keeps the record of each key that contains the query as a substring,
		// case-sensitively. Collecting into a HashSet means a record reached through two keys
		// appears once. Example: an OBD record with serial "SN100" and model "M100" is matched
		// twice by "100" but listed once.
		if (like) {
			list = new HashSet<Object>();
			Set<String> set = map.keySet();
			Iterator<String> it = set.iterator();
			while (it.hasNext()) {
				elem = it.next();
				// 存在要查询的key  
			    if (elem.toString().indexOf(key) != -1) {
			    	list.add(map.get(elem));
				}
				
			}
			
		}
		return list;
	}
	
	/**
	 * Only the history-row tap path calls this; a miss from the search box shows no dialog.
	 */
	public void noResultDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(Search.this);
		dialog.setMessage("没有您要搜索的数据");
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
	//设置搜索适配
	private void setAdaptertype() {
		// Builds a fresh list from the match set on each call. HashSet iteration order is not
		// defined, so results may not follow the order of the original list.
		armohuvehicleBeans = new ArrayList<Object>();
		if (mohuvehicleBeans!=null && mohuvehicleBeans.size()>0) {
			for (Object object : mohuvehicleBeans) {
				armohuvehicleBeans.add(object);
			}
		}
		switch (type) {
		case 0:
			setAdapter(armohuvehicleBeans,R.layout.rescue_item);
			break;
		case 1:
			setAdapter(armohuvehicleBeans,R.layout.obd_item);
			break;
			
		case 2:
			setAdapter(armohuvehicleBeans,R.layout.order_list_uncon_item);
			break;
		case 3:
			setAdapter(armohuvehicleBeans,R.layout.order_list_oncon_item);
			break;
		// Types 4 and 5 both end up bound to the upkeep item layout.
		case 4:
			setAdapter(armohuvehicleBeans,R.layout.fault_list_upkeep_item);
		case 5:
			setAdapter(armohuvehicleBeans,R.layout.fault_list_upkeep_item);
			break;
			
		case 6:
			setAdapter(armohuvehicleBeans,R.layout.userinfo_list_item);
			break;
			
		case 9://首页搜索
			setAdapter(armohuvehicleBeans,R.layout.rescue_item);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Label under which the server files history for this mode. Types 0 and 9 map to the same
	 * label, and any other unlisted type yields null.
	 */
	private String requesttype() {
		String  record_type = null;
		switch (type) {
		case 0:  //车主搜索
			record_type = "救援搜索";
			break;
		case 1://SN搜索
			record_type = "obd信息";
			break;
		case 2:  //未确认搜索
			record_type = "预约待确认";
			break;
		case 3:  //已确认搜索
			record_type = "预约已确认";
			break;
		case 4:  //保养搜索
			record_type = "保养";
			break;
		case 5:  //维修搜索
			record_type = "故障";
			break;
		case 6:
			record_type = "客户信息";
			break;
		case 9:  //救援搜索
			record_type = "救援搜索";
			break;
		default:
			break;
		}
		return record_type;
	}
	
	/**
	 * Posts a new state for one reservation. Only a reply that parses and carries code "1" leads
	 * to the success dialog; a reply that fails to parse counts as no success.
	 */
	public void updateState(String state,String reserveId) {
		RequestParams params = new RequestParams();
		params.put("reservationId", reserveId);
		params.put("state", state);		
		IRequest.post(this, Urls.getUrls("/reservation/modReservationState"), params,"正在加载中...",new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				Gson gson = new Gson();
				updateUnconFragBean result = null;
				Type cvbType = new TypeToken<updateUnconFragBean>() {}.getType();
				try {
					result = gson.fromJson(json, cvbType);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (result != null && "1".equals(result.getCode())) {
					if (result!=null) {
						successDialog(Search.this);
					}
				}
			}

			@Override
			public void requestError(VolleyError e) {
				Toast.makeText(Search.this, "当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 提示成功
	 */
	public void successDialog(Activity activity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage("操作成功");
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
						
						// Confirming sets result code 100 and closes the search screen, so the
						// screen that opened it receives 100.
						Intent dataIntent = new Intent();
						setResult(100, dataIntent);
						finish();
						
					}
				});
		dialog.show();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For rescue types 0 and 9, result codes 100 and 101 bring back the position string sent
		// when the row was opened. That index is removed from armohuvehicleBeans and the list is
		// rebound. Example: tapping row 2 sends "2", and a returned 100 carrying "2" removes the
		// third result.
		if (type == 0 || type == 9) {
			if (resultCode == 100 || resultCode == 101) {
				String positions = data.getExtras().getString("position");
				int  position = Integer.parseInt(positions);
				//更新数据 
				armohuvehicleBeans.remove(position);
				setAdapter(armohuvehicleBeans,R.layout.rescue_item);
			}
		}
	}
}
