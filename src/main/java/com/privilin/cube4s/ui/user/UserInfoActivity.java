/*
 * Shows and edits the signed-in user's profile: name, role, phone, avatar, plus links to the
 * password and phone screens and a logout action. Profile data comes from a server request and is
 * mirrored in shared preferences, which updataUserInfo reads back whenever the window regains
 * focus. Changing the avatar is a chain of activity results: an action sheet picks camera (request
 * 1) or gallery (request 2), either leads to the system crop (request 3), and the cropped bitmap
 * is uploaded. The upload response arrives at this activity's own requestSuccess/requestError,
 * which use the header field set in uploadPhoto.
 */
package com.privilin.cube4s.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.privilin.cube4s.R;
import com.privilin.cube4s.app.AppApplication;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.ui.login.LoginActivity;
import com.privilin.cube4s.utils.PhotoUtil;
import com.privilin.cube4s.utils.ViewUtil;
import com.privilin.cube4s.utils.img.RoundImageView;
import com.privilin.cube4s.utils.img.SmartImageTask;
import com.privilin.cube4s.view.ActionSheet;
import com.privilin.cube4s.view.CustomToast;
import com.privilin.cube4s.view.Title;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;
import com.privilin.cube4s.webrequset.DataUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SdCardPath")
public class UserInfoActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener, RequestListener {

	private RoundImageView userImageView;//头像
	private TextView nameTv, postTv, phoneTv, info_head_tv;
	private RelativeLayout change_phone_rl, change_pwd_rl;
	private Button exitBtn;
	private Title userinfo_title;
	/**
	 * Last phone number seen, set both by the server response and by the cached "_mobile"
	 * preference.
	 */
	String uphone;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_user_info);
		findViewById();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus re-reads the cached avatar path and phone, so values written to
		// preferences by other steps show up here.
		if (hasFocus) {
			updataUserInfo();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadingUserInfo();
	}

	private void findViewById() {
		initTitle();
		userImageView = (RoundImageView) findViewById(R.id.info_head_iv);
		nameTv = (TextView) findViewById(R.id.info_username_tv);
		postTv = (TextView) findViewById(R.id.info_userpost_tv);
		phoneTv = (TextView) findViewById(R.id.info_userphone_tv);
		change_phone_rl = (RelativeLayout) findViewById(R.id.change_phone_rl);
		change_pwd_rl = (RelativeLayout) findViewById(R.id.change_pwd_rl);
		exitBtn = (Button) findViewById(R.id.exit);
		info_head_tv = (TextView) findViewById(R.id.info_head_tv);
	}

	@Override
	protected void initData() {
	    loadingUserInfo();
		updataUserInfo();
	}

	/**
	 * 获取个人信息
	 */
	private void loadingUserInfo() {
		// Sends no parameters and shows a loading message; an anonymous listener handles the
		// reply, so the activity's own requestSuccess is not involved.
		IRequest.post(this, Urls.getUrls("/app/individualCenter"), null, "正在加载中...", new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				JSONObject object;
				try {
					object = new JSONObject(json);
					// Matches only when "code" parses as the Integer 1; a string "1" or a decimal
					// 1.0 falls to the error branch.
					if (object.get("code").equals(1)) {
						JSONObject data = object.getJSONObject("data");
						String uname = data.getString("realName");
						nameTv.setText(uname);

						String urole = data.getString("role");
						postTv.setText("职位: " + urole);

						uphone = data.getString("tel");
						phoneTv.setText("手机号: " + uphone);
						// Caching the phone lets updataUserInfo redisplay it without another
						// request.
						DataUtil.putSP(UserInfoActivity.this, SP_NAME, "_mobile", uphone);

						String headUrl = data.getString("headImg");
						userImageView.setImageUrl(headUrl);
					} else {
						String message = (String) object.get("message");
						CustomToast.makeText(UserInfoActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void requestError(VolleyError e) {
				Toast.makeText(UserInfoActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * 更新用户信息
	 */
	private void updataUserInfo() {
		// An empty string is returned when no avatar path has been cached yet.
		String imagePathString = (String) DataUtil.getSP(this, SP_NAME, "_user_head", "");
		userImageView.setImageUrl(imagePathString, new SmartImageTask.OnCompleteListener() {
			@Override
			public void onComplete() {}
		});
		uphone = (String) DataUtil.getSP(this, SP_NAME, "_mobile", "");
		// Unlike loadingUserInfo, this writes the bare number without the "手机号: " prefix, so the
		// label depends on which method ran last.
		phoneTv.setText(uphone);
	}

	/**
	 * 是否拥有摄像头
	 * 
	 * @return
	 */
    @SuppressLint({"NewApi", "InlinedApi"})
    private boolean hasUsableCamera() {
		PackageManager pm = getPackageManager();
		// On any SDK above Gingerbread this whole expression is true, so the result then depends
		// only on isCameraCanUse.
		boolean hasCamera = (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) || (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
						|| Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD || Camera.getNumberOfCameras() > 0);
		boolean isCameraCanUse = isCameraCanUse();
		return hasCamera && isCameraCanUse ? true : false;
	}
	
    /**
     * 摄像头是否可用
     * @return
     */
    public static boolean isCameraCanUse() {  
        boolean canUse = true;  
        Camera mCamera = null;  
        try {  
            // Camera.open takes the first back-facing camera; opening it and releasing it straight
            // away is the availability probe.
            mCamera = Camera.open();  
            // 没有后置摄像头时返回null, 与打开失败同样处理
            canUse = mCamera != null;
        } catch (Exception e) {  
            canUse = false;  
        }  
        // Release only runs when open succeeded and returned a camera, so mCamera is never null
        // here.
        if (canUse) {  
            mCamera.release();  
        }  
        return canUse;  
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.info_head_iv:// 修改头像
				if (hasUsableCamera()) {
	                try {
	                    ActionSheet.showsheet(UserInfoActivity.this,UserInfoActivity.this, this);
	                } catch (Exception e) {
	                    ViewUtil.showDialog(this,"当前手机摄像头功能未开启，请到手机“设置”中开启");
	                    e.printStackTrace();
	                }
				} else {
					ViewUtil.showDialog(this,"当前手机摄像头功能未开启，请到手机“设置”中开启");
				}
				break;
	        // The text beside the avatar takes the same path as tapping the avatar itself.
	        case R.id.info_head_tv:
	            if (hasUsableCamera()) {
	                try {
	                    ActionSheet.showsheet(UserInfoActivity.this,UserInfoActivity.this, this);
	                } catch (Exception e) {
	                    ViewUtil.showDialog(this,"当前手机摄像头功能未开启，请到手机“设置”中开启");
	                    e.printStackTrace();
	                }
	            } else {
	                ViewUtil.showDialog(this,"当前手机摄像头功能未开启，请到手机“设置”中开启");
	            }
	            break;
			case R.id.change_pwd_rl:// 修改密码
				Intent changePwIntent = new Intent();
				changePwIntent.setClass(UserInfoActivity.this, ChangePwdActivity.class);
				startActivity(changePwIntent);
				break;

			case R.id.change_phone_rl:// 电话号码
				Intent phoneIntent = new Intent(UserInfoActivity.this, ResetPhoneOneActivity.class);
				startActivity(phoneIntent);
				break;

			case R.id.exit:// 退出登陆
	            // The second button ("确定") confirms and starts logout; the first only closes the
	            // dialog.
	            ViewUtil.show2BtnDialog(this, "您确定要退出登录吗?", "取消", "确定", 15, new ViewUtil.MyDialog2BtnOnClickListener() {
	                public Void btn2Onclick() {
	                    logouting();
	                    return null;
	                }
	                public Void btn1Onclick() {
	                    return null;
	                }
	            });
				break;
	}
}

	private void logouting() {
		IRequest.post(this, Urls.getUrls("/app/logout"), null, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					// On success the token is blanked, cached profile values are cleared, and the
					// login screen replaces this one; finish removes this activity so Back does
					// not return to it.
					if (jsonObject.get("code").equals(1)) {
						AppApplication.setToken("");
						clearSP();
						Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						String message = (String) jsonObject.get("message");
						Toast.makeText(UserInfoActivity.this, message, Toast.LENGTH_LONG ).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void requestError(VolleyError e) {
				Toast.makeText(UserInfoActivity.this, "当前网络不稳定，请稍后再试", Toast.LENGTH_LONG ).show();
			}
		});
	}

	/**
	 * 清除sharePreferences
	 */
	private void clearSP() {
		// Keys are overwritten with empty strings rather than removed, which reads the same as the
		// "" default used by getSP callers here.
		DataUtil.putSP(this, SP_NAME, "_record_name", "");
		DataUtil.putSP(this, SP_NAME, "_provice", "");
		DataUtil.putSP(this, SP_NAME, "_user_name", "");
		DataUtil.putSP(this, SP_NAME, "_user_head", "");
		DataUtil.putSP(this, SP_NAME, "_cs_name", "");
		DataUtil.putSP(this, SP_NAME, "_mobile", "");
	}
	@Override
	protected void myHanleMessage(Message msg) {}

	@Override
	protected void initListeners() {
		userImageView.setOnClickListener(this);
		info_head_tv.setOnClickListener(this);
		
		change_pwd_rl.setOnClickListener(this);
		change_phone_rl.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
	}

	private void initTitle() {
		userinfo_title = (Title) findViewById(R.id.userinfo_title);
		userinfo_title.setTitleText("个人中心");
		userinfo_title.setBtnBackground(R.drawable.back);
		userinfo_title.setBackInterface(true);
		userinfo_title.setOnClickBack(new Title.OnClickBack() {
			@Override
			public void onClick() {
				finish();
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.i("aa", "cancel");
	}

	@Override
	public void onClik(int whichButton) {
		// Index 0 of the action sheet is the camera, 1 the gallery; any other value does nothing.
		if (whichButton == 0) { // 拍照
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File dir = new File("/sdcard/Cube/Camera/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// A random name per shot keeps photos from overwriting each other; the path is kept on
			// the application object so onActivityResult can find the file after the camera
			// returns.
			AppApplication.getInstance().mUploadPhotoPath = "/sdcard/Cube/Camera/" + UUID.randomUUID().toString();
			File file = new File(AppApplication.getInstance().mUploadPhotoPath);
			if (!file.exists()) {
				try {
					// A failure to create the file is ignored and the camera is still given the
					// URI.
					file.createNewFile();
				} catch (IOException e) {
				}
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			// Request codes: 1 camera, 2 gallery, 3 crop; onActivityResult branches on these.
			startActivityForResult(intent, 1);
		} else if (whichButton == 1) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1: // 相机
				if (resultCode == Activity.RESULT_OK) {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						File file = new File(AppApplication.getInstance().mUploadPhotoPath);
						startPhotoZoom(Uri.fromFile(file));
						
						// The uncropped photo's path is cached as the avatar immediately, before
						// the crop or upload has finished.
						DataUtil.putSP(this, SP_NAME, "_user_head", AppApplication.getInstance().mUploadPhotoPath);
						updataUserInfo();
					} else {
						Toast.makeText(UserInfoActivity.this, "SD不可用", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(UserInfoActivity.this, "取消上传", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2: // 相册
				// A null result is treated as a cancel before resultCode is checked.
				if (data == null) {
					Toast.makeText(UserInfoActivity.this, "取消上传", Toast.LENGTH_SHORT).show();
					return;
				}
				if (resultCode == Activity.RESULT_OK) {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Uri uri = data.getData();
						ContentResolver cr = this.getContentResolver();
						// The gallery URI is resolved through the media store's DATA column to get
						// a file path for the avatar cache; if the cursor is empty, no path is
						// stored but cropping still proceeds.
						Cursor cursor = cr.query(uri, null, null, null, null);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
								DataUtil.putSP(this, SP_NAME, "_user_head", path);
								Log.i("aa", "相册绝对路径：" + path);
							}
							cursor.close();
						}
						
						startPhotoZoom(uri);
					} else {
						Toast.makeText(UserInfoActivity.this, "SD不可用", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(UserInfoActivity.this, "照片获取失败", Toast.LENGTH_SHORT).show();
				}
					break;
			case 3: // 裁剪
				// A null result means the crop was cancelled, so no upload happens.
				if (data == null) {
					Toast.makeText(UserInfoActivity.this, "取消上传", Toast.LENGTH_SHORT).show();
					return;
				}
				saveCropPhoto(data);

				break;
		}
	}

	/**
	 * 调用系统的裁剪功能
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// Uses the system crop action; with "return-data" set, the cropped bitmap comes back
		// inline in the result extras under "data" rather than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * @param picdata
	 */
	private void saveCropPhoto(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// Rounds the corners with a radius of 15 before uploading.
			photo = PhotoUtil.toRoundCorner(photo, 15);
			if (photo != null) {
				uploadPhoto(photo);
			}
		} else {
			Toast.makeText(UserInfoActivity.this, "获取裁剪照片错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 上传图片
	 * @param photo
	 */
	private void uploadPhoto(Bitmap photo) {
		if (photo == null)
			return;
		RequestParams params = new RequestParams();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The bitmap is encoded as JPEG at quality 100 into memory and sent as the "file" part
		// under a fixed file name.
		photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		params.put("file", isBm, "123.jpg");
		// Passing this routes the reply to the activity's requestSuccess/requestError below.
		IRequest.post(this, Urls.getUrls("/app/uploadHeadImg"), params, "正在上传...", this);

		// Kept so requestSuccess can display the uploaded image once the server accepts it.
		header = photo;
	}

	private void showHeader(Bitmap header) {
		userImageView.setImageBitmap(header);
	}

	private Bitmap header;
	@Override
	public void requestSuccess(String json) {
		try {
			JSONObject object = new JSONObject(json);
			if (object.get("code").equals(1)) {
				showHeader(header);
				 CustomToast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
			} else {
	             CustomToast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			
		}
	}

	@Override
	public void requestError(VolleyError e) {
		// Covers network failures of the upload; the avatar view is left unchanged.
		Toast.makeText(this, "当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();
	}
}
