/*
 * Static helpers used across the app's screens. They cover a shared toast that is reused for text
 * or resource messages, string, length and time formatting, view and animation toggles, and
 * navigation that builds Intents for the play, live, web, work and follow-sing screens. The
 * navigation entry points read and change shared music state in MusicServiceData: they pause
 * fmMusicService and some clear isFmPlay before another screen opens. Login-gated actions ask
 * UserService first and show a login dialog instead of continuing. Sharing goes either through a
 * ShareDialog or through a OnekeyShare panel whose callback fills per-platform parameters from one
 * ShareInfo.
 */
package com.obnetia.juer.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.obnetia.juer.activity.FollowMusicSingActivity;
import com.obnetia.juer.activity.LiveActivity;
import com.obnetia.juer.activity.PeopleDetailActivity;
import com.obnetia.juer.activity.PlayActivity;
import com.obnetia.juer.activity.UserMusicActivity;
import com.obnetia.juer.activity.WebActivity;
import com.obnetia.juer.manager.BaseApplication;
import com.obnetia.juer.model.DataInfo;
import com.obnetia.juer.model.FocusPictureModel;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.model.Recommend;
import com.obnetia.juer.model.ShareInfo;
import com.obnetia.juer.services.MusicServiceData;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.tool.DialogTool;
import com.obnetia.juer.view.ShareDialog;
import com.obnetia.juer.view.UpToast;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;

public class Utils {

	/**
	 * Shared by both toast(String) and toast(int) and created lazily on first use with the
	 * application context. A later message replaces the text of this one toast instead of stacking
	 * a second toast.
	 */
	public static UpToast mToast = null;

	/**
	 * The passed context is ignored; the text overload always uses the application context from
	 * BaseApplication.
	 */
	public static void toast(final Context mContext, String mMsg) {
		toast(mMsg);
	}

	public static void toast(String mMsg) {
		Context mContext = BaseApplication.getContext();
		// The toast is skipped only when the application context is null and the caller is also
		// off the main thread; either condition alone lets it through.
		if (mContext != null || (Looper.myLooper() == Looper.getMainLooper())) {
			if (mToast == null) {
				mToast = UpToast.MakeText(mContext, mMsg, false);
			} else {
				mToast.setText(mMsg);
			}
			mToast.show();
		}

	}

	/**
	 * Resolves resId through the application resources on every call. When it reuses the existing
	 * toast it also calls setmShowTime(false), which the text overload does not do.
	 */
	public static void toast(int resId) {
		if (BaseApplication.getContext() != null
				|| (Looper.myLooper() == Looper.getMainLooper())) {
			if (null == mToast) {
				mToast = UpToast.MakeText(BaseApplication.getContext(),
						BaseApplication.getContext().getResources()
								.getString(resId), false);
			} else {
				mToast.setText(BaseApplication.getContext().getResources()
						.getString(resId));
				mToast.setmShowTime(false);
			}
			mToast.show();
		}
	}

	/**
	 * Delegates to toast(int); the passed context is not used.
	 */
	public static void toast(Context mContext, int resId) {
		toast(resId);
	}

	/**
	 * 字符串过滤
	 */
	public static String filterString(String source) {
		// Escapes <, >, parentheses and the single quote into entity-like text with a space after
		// the ampersand, so "<b>" becomes "& lt;b& gt;". It then strips eval(...) matches,
		// replaces a quoted javascript: value with an empty quoted string, and removes every
		// "script" substring. The replacements run in this order, each on the previous result. A
		// null source throws NullPointerException.
		return source.replaceAll("<", "& lt;").replaceAll(">", "& gt;")
				.replaceAll("\\(", "& #40;").replaceAll("\\)", "& #41;")
				.replaceAll("'", "& #39;").replaceAll("eval\\((.*)\\)", "")
				.replaceAll("[\\\"\\'][\\s]*javascript:(.*)[\\\"\\']", "\"\"")
				.replaceAll("script", "");
	}

	/**
	 * Queries the DATA column of uri and reads the first row. Any failure is swallowed and the
	 * initial empty string is returned: a null cursor, a missing column, or an empty result where
	 * moveToFirst fails and getString throws.
	 */
	public static String getAbsoluteImagePath(Context mContext, Uri uri) {
		String imagePath = "";
		Cursor cursor = null;
		try {
			ContentResolver resolver = mContext.getContentResolver();
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = resolver.query(uri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			imagePath = cursor.getString(column_index); // 获取本地路径
			cursor.close();
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return imagePath;
	}

	/**
	 * Weighs characters with codes 1 to 126 as half and every other char, including surrogate
	 * halves, as one, then rounds with Math.round. Example: "ab中" gives 0.5 + 0.5 + 1 = 2, and
	 * "abc" gives 1.5, which rounds up to 2.
	 */
	public static long calculateWeiboLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int code = c.charAt(i);
			if (code > 0 && code < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	public static void setFullScreen(Activity mContext) {
		mContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void cancelFullScreen(Activity mContext) {
		mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Measures with UNSPECIFIED width and height, so the view reports the height it wants with no
	 * parent limit, even before it has been laid out.
	 */
	public static int getViewHeight(View view){
		int w = View.MeasureSpec.makeMeasureSpec(0,  
		           View.MeasureSpec.UNSPECIFIED);  
		        int h = View.MeasureSpec.makeMeasureSpec(0,  
		           View.MeasureSpec.UNSPECIFIED);  
		        //先测量宽高  
		       view.measure(w , h);  
		        //再获取高度  
		        return view.getMeasuredHeight();
	}
	
	
	/**
	 * Starts the animation only when it is not already running, so repeated calls do not restart
	 * it from its first frame.
	 */
	public static void showLoadingAnim(View loadingImg,
			AnimationDrawable loadingAnim) {
		loadingImg.setVisibility(View.VISIBLE);

		if (!loadingAnim.isRunning()) {
			/* 播放Animation */
			loadingAnim.start();
		}
	}

	public static void cancaleLoadingAnim(View loadingImg,
			AnimationDrawable loadingAnim) {
		// GONE also removes the view's layout space, unlike INVISIBLE.
		loadingImg.setVisibility(View.GONE);
		if (loadingAnim.isRunning()) {
			loadingAnim.stop();
		}
	}

	/**
	 * Reverse lookup: returns the key of the first entry, in the map's iteration order, whose
	 * value equals value. With duplicate values the winner depends on that order. It returns ""
	 * when nothing matches, so an empty key cannot be told apart from no match. A null value
	 * throws NullPointerException; null map values simply never match.
	 */
	public static String getKey(Map<String, String> map, String value) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (value.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return "";
	}

	public static void setTextColorPaint(TextView tv, int FromColor, int ToColor) {
		// The gradient runs vertically from y=0 to y=20, with ToColor at the top and FromColor at
		// y=20. MIRROR repeats it reversed below that, so text taller than 20 pixels shows
		// alternating bands.
		Shader shader = new LinearGradient(0, 0, 0, 20, ToColor, FromColor, Shader.TileMode.MIRROR);
		tv.getPaint().setShader(shader);
	}

	public static void playVRNetworkStream(Activity mContext,String path,String name){

		// Shows a toast for an empty or null path; otherwise it only logs path and name.
		if(TextUtils.isEmpty(path)){
			toast(mContext, "VR流地址为空!");
		}else{
			LogUtils.d("utils---path---"+path);
			LogUtils.d("utils---name---"+name);
		}


	}

	/**
	 * array is a string-array resource id, and one entry is picked uniformly at random. An empty
	 * array makes nextInt throw IllegalArgumentException.
	 */
	public static String getRandomContent(Context mContext,int array){
		String[] strings=mContext.getResources().getStringArray(array);
		Random mRandom = new Random();
		int num=mRandom.nextInt(strings.length);
		return strings[num];
	}

	public static void sendBroadcastToMainactivityToUpdateUserinfo(Context mContext) {
		Intent intent = new Intent();
		// No package or component is set, so every receiver registered for this action string gets
		// the broadcast.
		intent.setAction("ACTION_GETUSERINFO");
		mContext.sendBroadcast(intent);
	}

	public static void startPay(String albumId,Activity mContext) {
		LogUtils.d("startPay: albumId=="+albumId);
		// When login is needed a login dialog opens and nothing else happens. Otherwise both ids
		// are logged only if neither is empty.
		if (UserService.getInstance().isNeedLogin(mContext)){
			DialogTool.createToLoginDialog(mContext);
		}else {
			String userId = UserService.getInstance().getUserBean(mContext).getId();
			if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(albumId)){
				LogUtils.t("Utils.startPay()","UserId_"+userId+";AlbumId_"+albumId);
			}
		}

	}

	/**
	 * 从assets 文件夹中获取图片
	 * */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName)
	{
		// Stays null when the asset cannot be opened, and BitmapFactory also returns null for data
		// it cannot decode, so callers must handle null.
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		try
		{
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return image;

	}

	public static void playMedia(FocusPictureModel data, Context mContext) {
		// The FM service is paused whether or not it is playing, before anything is dispatched.
		if (MusicServiceData.fmMusicService!=null){
			MusicServiceData.fmMusicService.pause();
		}
		if (data != null) {

			try {
				// The type string selects the screen: 0 album, 1 video, 2 live, 3 web page, 7
				// people detail. Other numbers open nothing. A non-numeric type, or any exception
				// inside a branch, is caught and printed, so nothing opens.
				int type = Integer.parseInt(data.getType());
				LogUtils.d("type===" + type);
				switch (type) {
					case 0:
					playAlbum(mContext, data.getAlbumId(), data.getName());
					break;
					case 1:
						playVidoSimilar(mContext, data.getVideoId(), data.getName(), data.getCategoryId(), data.getAlbumId());
						break;
					case 2:
						playVideoLive(mContext, data.getVideoId(), data.getName(), data.getCategoryId(), data.getAlbumId(), data.getShowtime(), data.getStandardPic(), data.getEndtime());
						break;
					case 3:
					//网页的跳转
						Intent mIntent = new Intent(mContext, WebActivity.class);
						// The id comes from data.getData() cast to DataInfo; any other data type
						// throws and ends in the catch below.
						mIntent.putExtra("id", ((DataInfo) data.getData()).getAudioId());
						mIntent.putExtra("type", data.getType());
						mIntent.putExtra("name", data.getName());
						mIntent.putExtra("url", data.getUrl());
						mIntent.putExtra("From", 1);
						mContext.startActivity(mIntent);

						break;

					case 7:
						Intent intentdetail = new Intent(mContext, PeopleDetailActivity.class);
						intentdetail.putExtra("TypePics",data);
						mContext.startActivity(intentdetail);
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The album name is dropped; only the id reaches PlayActivity.
	 */
	public static void playAlbum(Context mContext, String AlbumId, String mAlbumName) {
		playAlbum(mContext, AlbumId);
	}

	public static void playAlbum(Context mContext,String AlbumId) {

		Intent intent = new Intent(mContext, PlayActivity.class);

		intent.putExtra("albumId", AlbumId);
		intent.putExtra("type", "album_name");
		// NEW_TASK lets this start from a non-Activity context, and EXCLUDE_FROM_RECENTS keeps the
		// player out of the recent-apps list.
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);



	}

	public static void playVideo(Context mContext,String VideoId,String AlbumName,String AlbumId) {
		LogUtils.t("------getPlayVideoInfo-----", "videoId_"+VideoId+";videoName_"+AlbumName);
		Intent intent = new Intent(mContext, PlayActivity.class);
		intent.putExtra(Constants.VIDEO_ID, VideoId);
		intent.putExtra(Constants.VIDEO_NAME, AlbumName);
		// PlayActivity receives Constants.VIDEO_NAME as "type" here, versus "album_name" from
		// playAlbum.
		intent.putExtra("type", Constants.VIDEO_NAME);
		intent.putExtra("albumId", AlbumId);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public static void playVidoSimilar(Context mContext, String VideoId, String AlbumName, String CategoryId, String AlbumId) {
		Intent intent = new Intent(mContext, PlayActivity.class);
		intent.putExtra("albumId", AlbumId);
		intent.putExtra(Constants.VIDEO_ID, VideoId);
		intent.putExtra(Constants.VIDEO_NAME, AlbumName);
		// Unlike playVideo, this also passes the category id under Constants.VIDEO_TYPE.
		intent.putExtra(Constants.VIDEO_TYPE, CategoryId);
		intent.putExtra("type", Constants.VIDEO_NAME);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public static void playVideoLive(Context mContext, String VideoId, String AlbumName, String CategoryId, String AlbumId, String showtime, String standardPic,String endTime) {
		Intent intent = new Intent(mContext, LiveActivity.class);
		intent.putExtra("albumId", AlbumId);
		intent.putExtra("standardpic", standardPic);
		// The key is a non-ASCII literal, so LiveActivity must read it with exactly the same
		// string.
		intent.putExtra("演出时间表", showtime);
		intent.putExtra("endTime", endTime);
		intent.putExtra(Constants.VIDEO_ID, VideoId);
		intent.putExtra(Constants.VIDEO_NAME, AlbumName);
		intent.putExtra("type", Constants.VIDEO_NAME);
		intent.putExtra(Constants.VIDEO_TYPE,CategoryId);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	
	/**
	 * Takes seconds. Minutes are not capped at 60 and seconds are not zero-padded, so 125
	 * gives 2′5″ and 3725 gives 62′5″.
	 */
	public static String getTime(long duration){
		 // A negative duration gives negative parts: -65 yields min -1 and sec -5, printed as
		 // -1′-5″.
		 String time="";
		 int min=(int) (duration/60);
		 int sec=(int) (duration%60);
		 time=time+min+"′"+sec+"″";
		 LogUtils.d("time=="+time);
		 return time;
	}

	public static void onCommunityClicked(Context mContext,Recommend item) {
		LogUtils.d("type=="+item.getType());

		// Switching on a String throws NullPointerException when getType() is null. Types "3", "8"
		// and "10" open WebActivity with identical extras, "9" opens the work screen, and any
		// other type does nothing.
		switch (item.getType()) {
			case "3": //音频

				Intent mIntent = new Intent(mContext, WebActivity.class);
				mIntent.putExtra("id", item.getId());
				mIntent.putExtra("type", item.getType());
				mIntent.putExtra("name", item.getName());
				mIntent.putExtra("url", item.getUrl());
				mIntent.putExtra("From", 1);
				mContext.startActivity(mIntent);
				break;

			case "8": //活动

				Intent mIntent8 = new Intent(mContext, WebActivity.class);
				mIntent8.putExtra("id", item.getId());
				mIntent8.putExtra("type", item.getType());
				mIntent8.putExtra("name", item.getName());
				mIntent8.putExtra("url", item.getUrl());
				mIntent8.putExtra("From", 1);
				mContext.startActivity(mIntent8);
				break;

			case "9": //work
				intentToWorkActivity(mContext, item.getId());
				break;

			case "10"://talent
				Intent mIntent10 = new Intent(mContext, WebActivity.class);
				mIntent10.putExtra("id", item.getId());
				mIntent10.putExtra("type", item.getType());
				mIntent10.putExtra("name", item.getName());
				mIntent10.putExtra("url", item.getUrl());
				mIntent10.putExtra("From", 1);
				mContext.startActivity(mIntent10);
				break;

		}
	}

	/**
	 * Pauses fmMusicService when it exists and is playing. The isFmPlay flag is cleared only after
	 * the activity has been started.
	 */
	public static void intentToWorkActivity(Context mContext, String id) {
		if (MusicServiceData.fmMusicService != null && MusicServiceData.fmMusicService.isPlaying()) {
			MusicServiceData.fmMusicService.pause();
		}
		Intent mWorkIntent = new Intent(mContext, UserMusicActivity.class);
		mWorkIntent.putExtra("id",id);
		mContext.startActivity(mWorkIntent);
		// Cleared only after startActivity returns, so an exception while starting leaves the flag
		// set.
		MusicServiceData.isFmPlay = false;
	}


	/**
	 * The FM service, when it exists, is paused and isFmPlay cleared whether or not the user is
	 * logged in.
	 */
	public static void intentToFollowMusicActivity(Context mcontext,  final Opera.OperaVideoInfo mdata){

		MusicServiceData.isFmPlay=false;
		if (MusicServiceData.fmMusicService != null){
			MusicServiceData.fmMusicService.pause();
		}
		//判断是否登录
		if(UserService.getInstance().isNeedLogin(mcontext)){
			DialogTool.createToLoginDialog(mcontext);
		}else{
			Intent intent= new Intent(mcontext,FollowMusicSingActivity.class);
			// putExtra compiles only for Serializable or Parcelable values, so OperaVideoInfo is
			// one of these and is delivered to FollowMusicSingActivity under "data".
			intent.putExtra("data", mdata);
			mcontext.startActivity(intent);
			MusicServiceData.isFmPlay=false;
		}
	}

	public static void shareTo(Context mContext,String title,String content,String shareURL,String mShareImgUrl){
		ShareInfo mShareInfo = new ShareInfo();
		mShareInfo.setText(content);
		mShareInfo.setTitle(title);
		mShareInfo.setShareUrl(shareURL);
		// The image URL is a fixed constant; the mShareImgUrl argument does not reach ShareInfo.
		mShareInfo.setImageUrl("http://img.example/icon/app-icon.png");
		// Because the local starts null, every call builds a fresh ShareDialog around this
		// ShareInfo.
		ShareDialog mShareDialog = null;
		if(null == mShareDialog){
			mShareDialog = new ShareDialog(mContext,mShareInfo);
		}else{
			mShareDialog.setmShareInfo(mShareInfo);
		}

		mShareDialog.show();

	}

	/**
	 * Pauses only a playing service and, unlike intentToWorkActivity, leaves isFmPlay unchanged.
	 */
	public static void stopMusic() {
		if (MusicServiceData.fmMusicService != null){
			if (MusicServiceData.fmMusicService.isPlaying()){
				MusicServiceData.fmMusicService.pause();
			}
		}

	}

	public static String getVersion(Context context) {// 获取版本号
		// Stays null if the package lookup throws, so callers get null instead of an exception.
		String version = null;
		try {


			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;


		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	private static SoundPool sp;
	private static int music;

	/**
	 * @param mContext
	 * @param showPlatformToSharea 为空时显示所有的平台， 如 QZone 分享到QQ空间，
	 *                           WechatMoments 分享到微信朋友圈
	 * @param mShareInfo
	 */
	public static void showShare(Context mContext, String showPlatformToSharea, final ShareInfo mShareInfo) {
		// The SDK is initialized before the OnekeyShare panel is built and shown.
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();

		// An empty or null name leaves the full platform list; a non-empty name is passed to
		// setPlatform.
		if (!TextUtils.isEmpty(showPlatformToSharea)) {
			oks.setPlatform(showPlatformToSharea);
		}
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();


		// titleUrl是标题的网络链接
		oks.setTitleUrl(mShareInfo.getShareUrl());
		// text是分享文本，所有平台都需要这个字段
		oks.setText(mShareInfo.getText());
//			 url仅在微信（包括好友和朋友圈）中使用 和 qq
		oks.setUrl(mShareInfo.getShareUrl());
//			 comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(mShareInfo.getText());
//			 siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(mShareInfo.getShareUrl());


		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			// Runs once for the platform the user picks. Names are compared exactly, and an
			// unrecognized name keeps the defaults set above.
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {


				// 判断分享渠道，自定义内容
				if ("QZone".equals(platform.getName())) {
					paramsToShare.setTitle(mShareInfo.getTitle());
					paramsToShare.setText(mShareInfo.getText());
					paramsToShare.setTitleUrl(mShareInfo.getShareUrl());
					paramsToShare.setUrl(mShareInfo.getShareUrl());
					paramsToShare.setImageUrl("http://img.example/icon/app-icon.png");
				}

				if ("SinaWeibo".equals(platform.getName())) {
					paramsToShare.setTitle(mShareInfo.getTitle());
					// The share URL is appended directly to the text with no separator.
					paramsToShare.setText(mShareInfo.getText() + mShareInfo.getShareUrl());
					paramsToShare.setTitleUrl(mShareInfo.getShareUrl());
					paramsToShare.setUrl(mShareInfo.getShareUrl());
					paramsToShare.setImageUrl(Constants.Share_Image_Wibo);
				}


				if ("Wechat".equals(platform.getName())) {//微信好友

					paramsToShare.setTitle(mShareInfo.getTitle());
					paramsToShare.setText(mShareInfo.getText());
					paramsToShare.setTitleUrl(mShareInfo.getShareUrl());
					paramsToShare.setUrl(mShareInfo.getShareUrl());
					// Sets the webpage share type, which only the two Wechat branches do.
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					paramsToShare.setImageUrl("http://img.example/icon/app-icon.png");
				}

				if ("QQ".equals(platform.getName())) {
					paramsToShare.setTitle(mShareInfo.getTitle());
					paramsToShare.setText(mShareInfo.getText());
					paramsToShare.setTitleUrl(mShareInfo.getShareUrl());
					paramsToShare.setUrl(mShareInfo.getShareUrl());
					paramsToShare.setImageUrl("http://img.example/icon/app-icon.png");
				}


				if ("WechatMoments".equals(platform.getName())) {//微信朋友圈
					// The share text is used as the title here, not the title from ShareInfo.
					paramsToShare.setTitle(mShareInfo.getText());
					paramsToShare.setText(mShareInfo.getText());
					paramsToShare.setTitleUrl(mShareInfo.getShareUrl());
					paramsToShare.setUrl(mShareInfo.getShareUrl());
					paramsToShare.setImageUrl("http://img.example/icon/app-icon.png");
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				}

			}

		});

		oks.show(mContext);


	}


	public static String getDateTimeFromMillisecond(Long millisecond) {
		// Formats in the device's default time zone and locale. A null Long throws
		// NullPointerException on unboxing. Example: 0 gives 1970/01/01 in UTC but 1969/12/31 in
		// zones west of UTC.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date date = new Date(millisecond);
		return simpleDateFormat.format(date);
	}
}
