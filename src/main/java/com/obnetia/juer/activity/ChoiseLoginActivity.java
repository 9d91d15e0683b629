/*
 * Lets the user sign in by opening the phone login screen or by authorising a WeChat, Weibo or QQ
 * account through ShareSDK. Platform callbacks and shortcut logins are forwarded as messages
 * through UIHandler to handleMessage. That method reads the platform's stored profile, converts
 * gender and platform name to server codes, and posts them to the open-login endpoint. A
 * successful login triggers a fetch of the user record, which is stored through UserService. If a
 * category list was saved locally, it is then uploaded as favourites before the screen closes;
 * otherwise the screen closes at once.
 */
package com.obnetia.juer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.model.ClassificationBean;
import com.obnetia.juer.model.OpenInfoBean;
import com.obnetia.juer.model.UserEntity;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.utils.Utils;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiseLoginActivity extends BaseActivity implements Handler.Callback,
		PlatformActionListener {
	private ImageView closeImg;// 关闭
	private TextView titleText;// 标题

	/**
	 * Message codes passed through UIHandler to handleMessage; MSG_LOGIN and MSG_AUTH_COMPLETE
	 * carry the Platform in msg.obj, the others carry nothing.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	/**
	 * Set when the Action_User response arrives; read again by the Action_UpdateLikes success and
	 * finish handlers, so it stays null until the user fetch succeeds.
	 */
	private UserEntity userEntity;
	private String openId;
	private String openName;

	private String uid;

	/**
	 * Filled by setUpdateDate from the locally saved JSON, then attached to userEntity once the
	 * favourites upload succeeds.
	 */
	private List<ClassificationBean> updateLike;// 最近更新的喜好列表

	private String sex;
	private String faceUrl;
	private String source;
	private String location;
	private OpenInfoBean openInfo;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_choise_logion);
	}

	@Override
	public void findViewById() {
		closeImg = (ImageView) findViewById(R.id.img_bac);
		closeImg.setImageResource(R.drawable.icon_delet);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("登录");
		findViewById(R.id.tv_right).setVisibility(View.GONE);
		closeImg.setOnClickListener(this);
		findViewById(R.id.img_phone).setOnClickListener(this);
		findViewById(R.id.img_wx).setOnClickListener(this);
		findViewById(R.id.img_wb).setOnClickListener(this);
		findViewById(R.id.img_qq).setOnClickListener(this);
		findViewById(R.id.tv_agree).setOnClickListener(this);
		// ShareSDK is initialised here, when the views are set up, so it is ready before any login
		// button can reach ShareSDK.getPlatform.
		initSDK();
	}

	/**
	 * Parses the locally saved category JSON and joins the category ids with commas; for ids 3, 7
	 * and 12 the posted value is "3,7,12". It is sent as the favorite_categs update, answered
	 * under Action_UpdateLikes.
	 */
	private void setUpdateDate(String newVlaue){
		Gson gson = new Gson();
		this.updateLike = gson.fromJson(newVlaue,
				new TypeToken<List<ClassificationBean>>() {
				}.getType());
		StringBuffer newID = new StringBuffer();
		for (ClassificationBean classificationBean : updateLike) {
			// The buffer is empty only before the first append, so only the first id goes in
			// without a leading comma.
			if (TextUtils.isEmpty(newID)) {
				newID.append(classificationBean.getCategoryId());
			}else {
				newID.append("," + classificationBean.getCategoryId());
			}
		}
		Map<String, String> map = UrlTool.getMapParams("updateKey", "favorite_categs", "value", newID.toString());
		SendActtionTool.post(Constants.UserParams.URL_USER_UPDATE, ChoiseLoginActivity.this,ServiceAction.Action_UpdateLikes,ChoiseLoginActivity.this, map);
		showLoadingDialog();// 显示进度条
	}
	/**
	 * 初始化ShareSDK
	 */
	private void initSDK() {
		ShareSDK.initSDK(this);
	}

	/** 功能：点击监听 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_bac:// 返回
			finish();
			break;
		case R.id.img_phone:// 手机号登录
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case R.id.img_wx:// 微信登录
			authorize(ShareSDK.getPlatform(this, Wechat.NAME));
			break;
		case R.id.img_wb:// 微博登录
			authorize(ShareSDK.getPlatform(this, SinaWeibo.NAME));
			break;
		case R.id.img_qq:// QQ登录
			authorize(ShareSDK.getPlatform(this, QQ.NAME));
			break;
		case R.id.tv_agree:
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("From", 0);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 功能：授权
	 * @param platform
	 *            需要授权的平台
	 * */
	private void authorize(Platform platform) {
		// If the platform is already authorised and a local user plus a stored platform user id
		// exist, the authorisation dialog is skipped and login goes straight to MSG_LOGIN. With no
		// local user the stored account is removed so a fresh authorisation runs. Every other case
		// falls through to showUser, whose result returns through onComplete, onError or onCancel.
		if (platform.isValid()) {
			UserEntity user = UserService.getInstance().getUserBean(this);
			if (user == null) {
				platform.removeAccount();
			} else {
				String userId = platform.getDb().getUserId();
				if (!TextUtils.isEmpty(userId)) {
					UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
					login(platform, userId, null);
					return;
				}
			}
		}
		platform.setPlatformActionListener(this);
		platform.SSOSetting(false);
		// 使用SSO授权，通过客户单授权
		platform.showUser(null);// 授权并获取用户信息
	}

	/**
	 * @param plat
	 *            平台
	 * @param userId
	 *            用户ID
	 * @param userInfo
	 *            用户信息
	 */
	private void login(Platform plat, String userId,
			HashMap<String, Object> userInfo) {
		// Only the platform travels in the message; handleMessage reads the user id and profile
		// back from the platform's database, so userId and userInfo are not used here.
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * 功能：UI handler
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// MSG_LOGIN and MSG_AUTH_COMPLETE perform the same profile mapping and login request.
		// MSG_LOGIN reuses the openInfo field and shows a "logging in" toast with the name, while
		// MSG_AUTH_COMPLETE builds a new bean after an "auth complete" toast.
		switch (msg.what) {
		case MSG_USERID_FOUND:
			Utils.toast(this, R.string.userid_found);
			break;
		case MSG_LOGIN:
			Platform plat = (Platform) msg.obj;
			PlatformDb platDB = plat.getDb(); // 获取数据库对象
			openId = platDB.getUserId();
			openName = platDB.getUserName();
			sex = platDB.getUserGender();
			// Gender becomes "1" only for "m"; anything else, including null or "f", becomes "0".
			if ("m".equals(sex)) {
				sex = "1";
			} else {
				sex = "0";
			}
			faceUrl = platDB.getUserIcon();
			source = platDB.getPlatformNname();
			// WeChat maps to "WX" and Weibo to "WB"; QQ is sent with its platform name unchanged.
			if (source.equals(Wechat.NAME)) {
				source = "WX";
			} else if (source.equals(SinaWeibo.NAME)) {
				source = "WB";
			}
			location = platDB.get("city");
			LogUtils.d("openId: "+openId+"$$openName: "+openName+"$$sex: "+sex+"$$faceUrl: "+faceUrl+"$$source: "+source+"$$location: "+location);
			if (openInfo == null) {
				openInfo = new OpenInfoBean();
			}
			openInfo.setOpenId(openId);
			openInfo.setName(openName);
			openInfo.setSex(sex);
			openInfo.setUserFace(faceUrl);
			openInfo.setSourse(source);
			openInfo.setLocation(location);
			logion(openId, openInfo);
			String custom = getString(R.string.logining, openName);
			Utils.toast(this, custom);
			break;
		case MSG_AUTH_CANCEL:
			Utils.toast(this, R.string.auth_cancel);
			System.out.println("-------MSG_AUTH_CANCEL--------");
			break;
		case MSG_AUTH_ERROR:
			Utils.toast(this, R.string.auth_error);
			System.out.println("-------MSG_AUTH_ERROR--------");
			break;
		case MSG_AUTH_COMPLETE:
			Utils.toast(this, R.string.auth_complete);
			System.out.println("--------MSG_AUTH_COMPLETE-------");
			Platform plat2 = (Platform) msg.obj;
			PlatformDb platDB2 = plat2.getDb(); // 获取数据库对象
			openId = platDB2.getUserId();
			openName = platDB2.getUserName();
			sex = platDB2.getUserGender();
			if ("m".equals(sex)) {
				sex = "1";
			} else {
				sex = "0";
			}
			faceUrl = platDB2.getUserIcon();
			source = platDB2.getPlatformNname();
			if (source.equals(Wechat.NAME)) {
				source = "WX";
			} else if (source.equals(SinaWeibo.NAME)) {
				source = "WB";
			}
			location = platDB2.get("city");
			LogUtils.d("openId: "+openId+"$$openName: "+openName+"$$sex: "+sex+"$$faceUrl: "+faceUrl+"$$source: "+source+"$$location: "+location);
			OpenInfoBean openinfo = new OpenInfoBean();
			openinfo.setSourse(source);
			openinfo.setUserFace(faceUrl);
			openinfo.setSex(sex);
			openinfo.setOpenId(openId);
			openinfo.setName(openName);
			openinfo.setLocation(location);
			logion(openId, openinfo);
			break;
		}
		return false;
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> hashMap) {
		// Only results of the user-info action started by showUser move the flow forward; other
		// actions are only printed.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
		}
		System.out.println(hashMap);
		System.out.println("------User Name ---------" + platform.getDb().getUserName());
		System.out.println("------User ID ---------" + platform.getDb().getUserId());
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// Errors and cancels from other actions produce no message; the stack trace is printed in
		// every error case.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		throwable.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	/**
	 * Shows the loading dialog and posts the six profile fields to the open-login URL. The reply
	 * arrives in onSuccess as Action_login, and onFinish dismisses the dialog.
	 */
	private void logion(String openId, OpenInfoBean openinfo) {
		LogUtils.d("openinfo===" + openinfo.toString());
		LogUtils.d("logion===");
		showLoadingDialog();// 显示进度条
		Map<String, String> map = UrlTool.getMapParams("openId", openId,
				"openName", openinfo.getName(), "faceUrl",
				openinfo.getUserFace(), "source", openinfo.getSourse(), "sex",
				openinfo.getSex(), "location", openinfo.getLocation());
		SendActtionTool.post(Constants.UserParams.URL_Login_Open, this,
				ServiceAction.Action_login, this, map);

	}

	@Override
	public void onSuccess(Object action, Object value) {
		super.onSuccess(action, value);
		Gson gson = null;
		// Successful replies chain in order: Action_login fetches the user, Action_User stores it
		// and may upload local favourites, and Action_UpdateLikes completes the upload.
		switch ((ServiceAction) action) {
		case Action_login:
			LogUtils.d("Action_login----successs");
			LogUtils.d("value==  " + value.toString());
			getPeopleInfo();
			LogUtils.d("Action_login+onSuccess");
			break;
		case Action_User:
			try {
				gson = new Gson();
				UserEntity userEntity = gson.fromJson(((JSONObject) value)
						.getString("data"), UserEntity.class);
				this.userEntity = userEntity;
				LogUtils.d("userEntity==" + userEntity.toString());
				// This is the JSON category list that ClassificationActivity saves in first-run
				// mode; it is empty when nothing is pending.
				String localLike = PreferencesUtils.getPreferences(PreferencesUtils.TYPE_DATA_Classifation);
				LogUtils.d("localLike===" + localLike);
					// The user is stored before branching, so it is kept even when no favourites
					// need uploading and the screen closes at once.
					UserService.getInstance().setUserBean(userEntity, this);
				if (!TextUtils.isEmpty(localLike)) {
					setUpdateDate(localLike);
				}else {
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case Action_UpdateLikes:
			// Clears the pending list so it is not uploaded again at the next login.
			PreferencesUtils.savePreferences(PreferencesUtils.TYPE_DATA_Classifation, "");
			LogUtils.d("onsuccess--Action_UpdateLikes"+updateLike);
			if (updateLike != null) {
				// Keeps the in-memory user in step with the uploaded favourites; onFinish for this
				// action stores userEntity and closes the screen.
				userEntity.setCategorys(updateLike);
			}
			break;
		default:
			break;
		}
	}

	private void getPeopleInfo() {
		SendActtionTool.get(Constants.UserParams.URL_GET_ONE,
				ChoiseLoginActivity.this, ServiceAction.Action_User, this);
	}

	@Override
	public void onException(Object action, Object value) {
		super.onException(action, value);
		LogUtils.d("onException---" + value.toString());
		Utils.toast(getApplicationContext(), value.toString());
	}

	@Override
	public void onFaile(Object action, Object value) {
		super.onFaile(action, value);
		LogUtils.d("onFaile---" + value.toString());
		Utils.toast(getApplicationContext(), value.toString());
	}

	@Override
	public void onFinish(Object action) {
		super.onFinish(action);
		// The dialog is dismissed after every request, but only the favourites upload closes the
		// screen here; the login and user-fetch requests continue through onSuccess.
		dismissDialog();// 关闭进度条
		switch ((ServiceAction) action) {
		case Action_UpdateLikes:
			//保存用户信息
			UserService.getInstance().setUserBean(userEntity, getApplicationContext());
			finish();
			break;

		default:
			break;
		}
	}

}
