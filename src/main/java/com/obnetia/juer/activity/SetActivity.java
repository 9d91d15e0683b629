/*
 * Settings screen with three panels in one layout (a main list, an invite panel and a third-party
 * binding panel), switched by changing their visibility. The preference switches write straight to
 * PreferencesUtils, and the cache size is read and cleared through DataClearTool. Binding a QQ,
 * WeChat or Weibo account takes two steps: a switch asks ShareSDK for the user's profile,
 * getOtherUserEntry copies it into the open* fields, and bindUserEntry sends them to the server.
 * Server replies come back to onSuccess, onFaile or onException, keyed by ServiceAction; they
 * refresh the stored user, lock the bound switches or close the screen after logout.
 */
package com.obnetia.juer.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.model.OpenUser;
import com.obnetia.juer.model.ShareInfo;
import com.obnetia.juer.model.UserEntity;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.tool.DataClearTool;
import com.obnetia.juer.tool.DialogTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.utils.ThreeAppParams;
import com.obnetia.juer.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends BaseActivity {
	private TextView tv_title, tv_cache;
	private TextView tv_right;
	private Switch setNetPlay, setNotification;// 开启关闭播放提醒
	private ImageView img_bac;
	private Switch set_BtnNetWarn; // 开启关闭消息提醒
	private LinearLayout ll_setting_activity, ll_setting_invite, ll_bind;
	private Dialog mDialog;
	private Switch switch_wechat, switch_qq, switch_weibo;
	private UserEntity mUserEntity;
	/**
	 * Share text used by both the QQ and the WeChat invite buttons.
	 */
	private String inviteContent = "传统戏剧晦涩难懂？想听却找不到地方？下载名角儿APP想听想唱一步搞定，名角儿APP带你走进最新的直播殿堂！";

	/**
	 * The profile fields from here down hold the last fetched third-party profile and are what
	 * bindUserEntry sends; each fetch overwrites them.
	 */
	private String openId = "";// 唯一标识
	private String openName = "";
	private String faceUrl = "";
	private String source = "qq";// 获取用户信息时，授权的用户来源
	private String sex = "1";
	/**
	 * Stays null until a profile carries a "city" entry, and keeps the previous value if a later
	 * profile has none.
	 */
	private String location;
	/**
	 * Set to the ShareSDK platform name of the switch that was clicked; onSuccess reads it to
	 * decide which switch to lock.
	 */
	private String bindType = "";// 记录绑定的第三方源
	/**
	 * cacheText and tv_cache both look up R.id.count_cache, so they are the same view.
	 */
	TextView cacheText;
	TextView reportText;
	TextView tvExit;

	@Override
	public void setContentView(Bundle savedInstanceState) {

		setContentView(R.layout.activity_set);
		cacheText = (TextView) findViewById(R.id.count_cache);
		findViewById(R.id.layout_clear_cache).setOnClickListener(this);
		tvExit = (TextView) findViewById(R.id.tv_exit);
		tvExit.setOnClickListener(this);
		// With no logged-in user there is nothing to log out of, so the exit entry is hidden.
		if (UserService.getInstance().isNeedLogin(this)) {
			tvExit.setVisibility(View.GONE);
		}

		reportText = (TextView) findViewById(R.id.tv_report);
		reportText.setOnClickListener(this);
	}

	@Override
	public void findViewById() {
		// Locally stored user; when present, the block at the end of this method refreshes it from
		// the server.
		mUserEntity = UserService.getInstance().getUserBean(this);
		set_BtnNetWarn = (Switch) findViewById(R.id.set_BtnNetWarn);

		findViewById(R.id.tv_binding).setOnClickListener(this);
		findViewById(R.id.tv_invite_qq).setOnClickListener(this);
		findViewById(R.id.tv_invite_wechat).setOnClickListener(this);
		ll_setting_activity = (LinearLayout) findViewById(R.id.ll_setting_activity);
		ll_setting_invite = (LinearLayout) findViewById(R.id.ll_set_invite);
		ll_bind = (LinearLayout) findViewById(R.id.ll_bind_user);
		findViewById(R.id.tv_invite).setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("设置");
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.GONE);
		img_bac = (ImageView) findViewById(R.id.img_bac);
		img_bac.setOnClickListener(this);
		tv_cache = (TextView) findViewById(R.id.count_cache);
		switch_qq = (Switch) findViewById(R.id.switch_bind_qq);
		switch_wechat = (Switch) findViewById(R.id.switch_bind_wechat);
		switch_weibo = (Switch) findViewById(R.id.switch_bind_weibo);
		setNetPlay = (Switch) findViewById(R.id.set_net_warnning);
		setNotification = (Switch) findViewById(R.id.set_notification);

		// getTotalCacheSize can throw; the exception is only printed, and the label keeps its
		// layout text.
		try {
			String cacheStr = DataClearTool.getTotalCacheSize(this);
			LogUtils.d("ceshi", "缓存大小:---" + cacheStr);
			tv_cache.setText(cacheStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 从本地读出是否消息提醒
		set_BtnNetWarn.setChecked(PreferencesUtils
				.getBooleanDefultTrue(PreferencesUtils.TYPE_is_push_system));
		initSwitchLisener();

		if (mUserEntity != null) {
			getPeopleInfo();
		}

	}

	/**
	 * The reply arrives in onSuccess as Action_User.
	 */
	private void getPeopleInfo() {
		SendActtionTool.get(Constants.UserParams.URL_GET_ONE, this,
				ServiceAction.Action_User, this);
	}

	/**
	 * Checks and disables each switch whose code appears among the user's open accounts: QQ.NAME,
	 * "WX" or "WB", the same codes getOtherUserEntry sends. Switches with no matching account are
	 * left as they are, not unchecked.
	 */
	private void initSwitch() {
		List<OpenUser> openUsers = UserService.getInstance()
				.getUserBean(SetActivity.this).getOpenUser();
		if (openUsers != null && openUsers.size() > 0) {
			for (OpenUser openUser : openUsers) {
				if (TextUtils.equals(openUser.getSource(), QQ.NAME)) {
					switch_qq.setChecked(true);
					switch_qq.setEnabled(false);
				}
				if (TextUtils.equals(openUser.getSource(), "WX")) {
					switch_wechat.setChecked(true);
					switch_wechat.setEnabled(false);
				}
				if (TextUtils.equals(openUser.getSource(), "WB")) {
					switch_weibo.setChecked(true);
					switch_weibo.setEnabled(false);
				}
			}
		}

	}

	private void initSwitchLisener() {
		set_BtnNetWarn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView.isChecked()) {
					PreferencesUtils.saveBooleanPreferences(
							PreferencesUtils.TYPE_is_push_system, true);
				} else {
					PreferencesUtils.saveBooleanPreferences(
							PreferencesUtils.TYPE_is_push_system, false);
				}
			}
		});

		switch_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs, the click has already toggled the switch, so checked
				// here means it was off. It is put back to off until the server confirms the
				// binding in onSuccess.
				if (switch_qq.isChecked()) {// 未绑定时可以进行绑定操作
					switch_qq.setChecked(false);
					Platform qq = ShareSDK.getPlatform(SetActivity.this,
							QQ.NAME);
					getOtherUserEntry(qq);
					bindType = QQ.NAME;
				}
			}
		});
		// The literal key "TYPE_NET_TOGLE" must match the one written in the listener below.
		setNetPlay.setChecked(PreferencesUtils
				.getBooleanPreferences("TYPE_NET_TOGLE"));
		setNetPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				PreferencesUtils.saveBooleanPreferences(
						"TYPE_NET_TOGLE", isChecked);
			}
		});

		// Both the initial state and the saved state use PreferencesUtils.Type_Notification, which
		// defaults to true.
		setNotification.setChecked(PreferencesUtils
				.getBooleanDefultTrue(PreferencesUtils.Type_Notification));
		setNotification
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						PreferencesUtils.saveBooleanPreferences(
								PreferencesUtils.Type_Notification, isChecked);
					}
				});

		switch_weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (switch_weibo.isChecked()) {// 未绑定时可以进行绑定操作
					switch_weibo.setChecked(false);
					Platform weibo = ShareSDK.getPlatform(SetActivity.this,
							SinaWeibo.NAME);
					getOtherUserEntry(weibo);
					bindType = SinaWeibo.NAME;
				}
			}
		});
		switch_wechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (switch_wechat.isChecked()) {// 未绑定时可以进行绑定操作
					switch_wechat.setChecked(false);
					Platform wechat = ShareSDK.getPlatform(SetActivity.this,
							Wechat.NAME);
					getOtherUserEntry(wechat);
					bindType = Wechat.NAME;
				}
			}
		});
	}

	/**
	 * 获取第三方数据用于绑定
	 */
	public void getOtherUserEntry(final Platform platform) {
		// The SDK is initialised before the listener is attached and showUser is called.
		ShareSDK.initSDK(this);
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
			}
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> hashMap) {
				// Only the user-info action is handled. Errors and cancels do nothing, so the
				// switch stays off and no bind request is sent.
				if (action == Platform.ACTION_USER_INFOR) {
					PlatformDb platDB = platform.getDb();
					faceUrl = platDB.getUserIcon();
					openId = platDB.getUserId();
					openName = platDB.getUserName();
					source = platDB.getPlatformNname();
					String gender = platDB.getUserGender();
					// Gender "m" gives "1" and "f" gives "0". Any other value keeps the previous
					// sex, which starts as "1".
					if (TextUtils.equals(gender, "m")) {
						sex = "1";
					} else if (TextUtils.equals(gender, "f")) {
						sex = "0";
					}
					// The three branches do the same thing: location takes the value of the "city"
					// entry in the returned map, cast to String.
					if (TextUtils.equals(source, QQ.NAME)) {
						Iterator<Map.Entry<String, Object>> ite = hashMap.entrySet().iterator();
						while (ite.hasNext()) {
							Map.Entry<String, Object> entry = ite.next();
							if (TextUtils.equals(entry.getKey(), "city")) {
								location = (String) entry.getValue();
							}
						}
					} else if (TextUtils.equals(source, Wechat.NAME)) {
						Iterator<Map.Entry<String, Object>> ite = hashMap.entrySet().iterator();
						while (ite.hasNext()) {
							Map.Entry<String, Object> entry = ite.next();
							if (TextUtils.equals(entry.getKey(), "city")) {
								location = (String) entry.getValue();
							}
						}
					} else if (TextUtils.equals(source, SinaWeibo.NAME)) {
						Iterator<Map.Entry<String, Object>> ite = hashMap.entrySet().iterator();
						while (ite.hasNext()) {
							Map.Entry<String, Object> entry = ite.next();
							if (TextUtils.equals(entry.getKey(), "city")) {
								location = (String) entry.getValue();
							}
						}
					}
					// 与登录一致：微信为 WX，微博为 WB
					if (TextUtils.equals(source, Wechat.NAME)) {
						source = "WX";
					} else if (TextUtils.equals(source, SinaWeibo.NAME)) {
						source = "WB";
					}
					// The bind request is sent from inside the callback, so it always uses the
					// fields that were just filled in.
					bindUserEntry();
				}
			}
			
			@Override
			public void onCancel(Platform platform, int action) {

			}
		});
		// The profile comes back through the listener attached above.
		platform.showUser(null);
	}

	/**
	 * 执行绑定用户请求
	 */
	private void bindUserEntry() {
		// Keys and values are passed in pairs; location may be null if no city was found.
		Map<String, String> map = UrlTool.getMapParams("openId", openId,
				"openName", openName, "faceUrl", faceUrl, "source", source,
				"sex", sex, "location", location);
		SendActtionTool.get(Constants.UserParams.URL_USER_BINDING, this,
				ServiceAction.Action_Bind_User, this, map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_bac:
			// Back works inside the page: from the invite or binding panel it returns to the main
			// list, and only from the main list does it finish the activity.
			if (ll_setting_activity.getVisibility() == View.GONE) {
				ll_setting_activity.setVisibility(View.VISIBLE);
				ll_setting_invite.setVisibility(View.GONE);
				ll_bind.setVisibility(View.GONE);// 其它界面返回时都先显示第一界面
			} else {
				finish();
			}
			break;

		case R.id.tv_binding:
			if (UserService.getInstance().isNeedLogin(this)) {
				// The dialog is built on the first tap and stored; later taps only call show() on
				// it again.
				if (null == mDialog) {
					mDialog = DialogTool.createToLoginDialog(this);
				} else {
					mDialog.show();
				}
			} else {
				ll_setting_activity.setVisibility(View.GONE);
				ll_bind.setVisibility(View.VISIBLE);
				// The switches are refreshed from the stored user each time the binding panel
				// opens.
				initSwitch();
			}
			break;
		case R.id.tv_invite:
			ll_setting_activity.setVisibility(View.GONE);
			ll_setting_invite.setVisibility(View.VISIBLE);
			break;

		case R.id.layout_clear_cache: // 清除缓存
			try {
				// The size is recomputed after clearing. If either call throws, no toast is shown
				// and the label keeps its old value.
				DataClearTool.clearAllCache(this);
				String cache = DataClearTool.getTotalCacheSize(this);
				LogUtils.d("ceshi", "清缓存后大小" + cache);
				tv_cache.setText(cache);
				Utils.toast(this, "缓存清除成功");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_report:
			startActivity(new Intent(this, ReportActivity.class));
			break;
		case R.id.tv_exit:
			outLogin();
			break;
		case R.id.tv_invite_qq:
			// This case and the WeChat one build the same ShareInfo and differ only in the
			// platform name passed to Utils.showShare.
			ShareInfo mShareInfo1 = new ShareInfo();
			mShareInfo1.setText(inviteContent);
			mShareInfo1.setTitle("名角儿");
			mShareInfo1.setShareUrl("http://www.share.example/download/index.html");
			mShareInfo1.setImageUrl("http://img.share.example/icon/Icon-83.5%402x.png");
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			Utils.showShare(SetActivity.this, qq.getName(), mShareInfo1);
			break;
		case R.id.tv_invite_wechat:
			ShareInfo mShareInfo = new ShareInfo();
			mShareInfo.setText(inviteContent);
			mShareInfo.setTitle("名角儿");
			mShareInfo.setShareUrl("http://www.share.example/download/index.html");
			mShareInfo.setImageUrl("http://img.share.example/icon/Icon-83.5%402x.png");
			Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
			Utils.showShare(SetActivity.this, weChat.getName(), mShareInfo);
			break;

		}
	}

	private void outLogin() {
		SendActtionTool.post(Constants.UserParams.URL_LOGOUT, this,
				ServiceAction.Action_LOGout, this);
	}

	@Override
	public void onSuccess(Object action, Object value) {
		super.onSuccess(action, value);
		switch ((ServiceAction) action) {
		// On logout success the stored user is cleared, the connection flag is reset, an
		// "ACTION_LOGIN_CHANGE" broadcast is sent and the screen closes.
		case Action_LOGout:
			LogUtils.d("退出登录成功");
			UserService.getInstance().setUserBean(null, this);
			ThreeAppParams.IS_CONNECT_SERVER = false;
			Utils.toast("退出登录成功");
			Intent intent = new Intent();
			intent.setAction("ACTION_LOGIN_CHANGE");
			sendBroadcast(intent);
			finish();
			break;
		// Uses bindType, the ShareSDK platform name, rather than source, which by now holds the
		// converted code.
		case Action_Bind_User:
			Utils.toast("绑定成功");
			if (TextUtils.equals(bindType, QQ.NAME)) {
				switch_qq.setChecked(true);
				switch_qq.setEnabled(false);
			} else if (TextUtils.equals(bindType, Wechat.NAME)) {
				switch_wechat.setChecked(true);
				switch_wechat.setEnabled(false);
			} else if (TextUtils.equals(bindType, SinaWeibo.NAME)) {
				switch_weibo.setChecked(true);
				switch_weibo.setEnabled(false);
			}
			break;
		case Action_User:
			try {
				// value is expected to be a JSONObject whose "data" string holds the user JSON. On
				// JSONException the previous user and switch states are kept.
				UserEntity userEntity = new Gson().fromJson(
						((JSONObject) value).getString("data"),
						UserEntity.class);
				mUserEntity = userEntity;
				LogUtils.d("userEntity==" + userEntity.toString());
				UserService.getInstance().setUserBean(userEntity, this);
				initSwitch();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFaile(Object action, Object value) {
		super.onFaile(action, value);
		switch ((ServiceAction) action) {
		case Action_LOGout:
			Utils.toast(getApplicationContext(), value.toString());
			break;
		case Action_Bind_User:
			// Unchecks the switch matching the converted source code, then shows the server's
			// message.
			if ("QQ".equals(source)) {
				switch_qq.setChecked(false);
			}
			if ("WX".equals(source)) {
				switch_wechat.setChecked(false);
			}
			if ("WB".equals(source)) {
				switch_weibo.setChecked(false);
			}
			Utils.toast(getApplicationContext(), value.toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void onException(Object action, Object value) {
		super.onException(action, value);
		// Only a failed logout shows a message here; other exceptions are left to the base class.
		switch ((ServiceAction) action) {
		case Action_LOGout:
			Utils.toast(getApplicationContext(), "退出登录失败");
			break;

		default:
			break;
		}
	}
}
