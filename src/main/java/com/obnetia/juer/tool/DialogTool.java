/*
 * Builds the app's modal dialogs from XML layouts and returns each as a Dialog. Each factory
 * inflates a layout with no parent, takes a content view from it and wires its buttons. Some
 * buttons dismiss the dialog and then call one of the nested listener interfaces. Others hand the
 * click straight to a caller's OnClickListener and never dismiss, so the caller must close the
 * returned dialog. Factories taking an Activity show the dialog only while it is not finishing,
 * createToLoginDialog always shows, and createLoadingDialog leaves showing to the caller.
 */
package com.obnetia.juer.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnetia.juer.R;
import com.obnetia.juer.activity.ChoiseLoginActivity;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.LodingDialog;

import java.io.File;

/**
 * Holds only static factories and nested callback interfaces with no fields, so separate calls
 * share no state.
 */
public class DialogTool {
	/**
	 * Two-button callback: onCountinue is wired to the confirm-side view and onCancelListener to
	 * the cancel side; whether the dialog is already dismissed when they run depends on the
	 * factory.
	 */
	public interface DialogLister {
		public void onCountinue();
		public void onCancelListener();
	}
	/**
	 * Callback for createInputDialog, where onSure receives the entered text.
	 */
	public interface DialogInputLister{
		public void onSure(String content);
		public void onCancel();
		
	}
	/**
	 * Receives the progress bar and three text views of the pre-record dialog before it is shown,
	 * so the caller can keep updating them while it is open.
	 */
	public interface DialogPreListener{
		public void returnLayout(ProgressBar probar,TextView cur_time,TextView readyTv,TextView startB);
	}
	/**
	 * Called by the guide dialog after a tap has dismissed it, with the same index that chose the
	 * image.
	 */
	public interface DialogGuideListener{
		public void onGuide(int index);
	}
	/**
	 * Receives the fixed reason text of whichever radio button became checked.
	 */
	public interface OnReportListenner{
		public void onReport(String content);
	}
	/**
	 * 加载框
	 * @param context
	 * @param msg
	 * @return
	 */
	public static LodingDialog createLoadingDialog(Context context,String msg) {
		// Builds the dialog but does not show it; the caller must call show() and later dismiss()
		// on the returned object.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView img = (ImageView) v.findViewById(R.id.img);
		// Glide loads the image asynchronously, so it can appear after the dialog is already on
		// screen.
		Glide.with(context).load(R.drawable.loading_icon).into(img);; // 加载动画
		// 创建自定义样式dialog
		LodingDialog loadingDialog = new LodingDialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(true);// 可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;
	}
	
	/**
	 * Takes a plain Context, so unlike the Activity-based factories it cannot check isFinishing
	 * and shows the dialog right away.
	 */
	public static Dialog createToLoginDialog(final Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_tologin, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		final Dialog toLogoinDialog = new Dialog(context, R.style.buyvideo_dialog);
		v.findViewById(R.id.confirm_logain).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
				// which this intent does not carry, so the context passed in must be an Activity
				// for this to work.
				context.startActivity(new Intent(context,ChoiseLoginActivity.class));
				toLogoinDialog.dismiss();
			}
		});
		v.findViewById(R.id.cancle_logain).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toLogoinDialog.dismiss();
			}
		});
		toLogoinDialog.setCancelable(true);// 可以用“返回键”取消
		toLogoinDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		toLogoinDialog.show();
		return toLogoinDialog;
	}
	
	/**
	 * Reuses the login prompt layout and only swaps its title text, so both buttons keep the ids
	 * and labels defined for the login prompt.
	 */
	public static Dialog createNetWorkDialog(final Activity context,final DialogLister listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_tologin, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		final Dialog dialog = new Dialog(context, R.style.buyvideo_dialog);
		TextView cancle = (TextView) v.findViewById(R.id.cancle_logain);
		TextView title = (TextView) v.findViewById(R.id.pop_login_tip);
		TextView confirm = (TextView) v.findViewById(R.id.confirm_logain);
		title.setText("现在是非wifi模式，产生资费较多，是否“继续观看”？");
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss runs before the callback in both handlers, so a listener can open
				// another dialog without this one still on screen.
				dialog.dismiss();
				listener.onCancelListener();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onCountinue();
			}
		});
		dialog.setCancelable(true);// 可以用“返回键”取消
		dialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		// Showing a dialog for a finishing Activity can fail with a bad window token; when
		// skipped, the unshown dialog is still returned.
		if (!context.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 * Builds but does not start an ACTION_VIEW intent for the file at the given path, typed as an
	 * Android package, the form used to hand an APK to the installer.
	 */
	public static Intent getApkFileIntent(String name) {
		Intent intent = new Intent();
		// NEW_TASK lets the intent be started from a non-Activity context such as a Service or the
		// Application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(name));
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		return intent;
	}
	/**
	 * 购买提示框
	 * @param context
	 * @param albumId
	 * @return
	 */
	public static Dialog createPayDialog(final Activity context,final String albumId) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_show_goumai, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// Only the handler on pop_login_cancle calls Utils.startPay with albumId before
		// dismissing; the one on pop_login_sure just dismisses.
		v.findViewById(R.id.pop_login_sure).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
		v.findViewById(R.id.pop_login_cancle).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.startPay(albumId, context);
				loadingDialog.dismiss();
			}
		});
		loadingDialog.setCancelable(true);// 可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		if (!context.isFinishing()) {
			loadingDialog.show();
		}
		return loadingDialog;
	}
	/**
	 * 返回引导的dialog
	 * @param context
	 * @param index
	 * @param listener
	 * @return
	 */
	public static Dialog createGuideDialog(final Activity context,final int index,final DialogGuideListener listener) {
		// Index picks a file out of numeric order, for example index 3 shows yindao4.png and 5
		// shows yindao3.png; any index outside 0 to 5 throws ArrayIndexOutOfBoundsException before
		// the dialog exists.
		String[] fileNames = {"yindao0.png","yindao1.png","yindao2.png","yindao4.png","yindao5.png","yindao3.png"};
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_guide, null);// 得到加载view
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.rl_dialog_guide);// 加载布局
		ImageView guideImg = (ImageView) v.findViewById(R.id.img_bg);
		// Only indexes 0, 1 and 2 stretch the image to fill the view regardless of aspect ratio;
		// the rest keep the scale type from the layout.
		if (index<3) {
			guideImg.setScaleType(ScaleType.FIT_XY);
		}
		// The bitmap is decoded from the app's assets synchronously on the calling thread.
		guideImg.setImageBitmap(Utils.getImageFromAssetsFile(context, fileNames[index]));
		final Dialog guideDialog = new Dialog(context, R.style.guide_dialog);
		// Ties the dialog to the activity so getOwnerActivity() returns it.
		guideDialog.setOwnerActivity(context);
		guideDialog.setCancelable(true);// 可以用“返回键”取消
		// Content height is copied from the host activity window's attributes rather than a
		// constant; the dialog window itself is then widened to full screen below.
		guideDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				context.getWindow().getAttributes().height));// 设置布局
		guideImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses before reporting and hands back the index, so one listener can tell
				// which guide step was closed.
				guideDialog.dismiss();
				listener.onGuide(index);
			}
		});
		
		Window win = guideDialog.getWindow();
		
		// Clearing the decor view padding removes the inset the dialog theme adds, so the
		// FILL_PARENT width and height set next reach the window edges.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = LayoutParams.FILL_PARENT;
		win.setAttributes(lp);
		if (!context.isFinishing()) {
			guideDialog.show();
		}
		return guideDialog;
	}
	
	/**
	 * 购买视频的dialog
	 * @param context
	 * @param albumId
	 * @param listenner
	 * @return
	 */
	public static Dialog createBuyVideo(final Activity context,final String albumId,OnClickListener listenner) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_video_buy, null,false);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		final Dialog loadingDialog = new Dialog(context, R.style.buyvideo_dialog);
		// Both buttons share the caller's listener, which must tell them apart by view id and
		// dismiss the returned dialog itself, since nothing here does.
		v.findViewById(R.id.tv_cancle).setOnClickListener(listenner);
		v.findViewById(R.id.tv_buy_now).setOnClickListener(listenner);
		loadingDialog.setCancelable(true);// 可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		if (!context.isFinishing()) {
			loadingDialog.show();
		}
		return loadingDialog;
	}
	
	public static Dialog createQCStartDialog(final Activity context,OnClickListener listener){
		LayoutInflater inflater = LayoutInflater.from(context);
		//包含点击开始按钮的录制声音的dialog
		View v=inflater.inflate(R.layout.dialog_recordvoice, null);
		LinearLayout startLayout=(LinearLayout) v.findViewById(R.id.dialog_recordvoice_start);
		final Dialog startRecordVoiceDialog=new Dialog(context,R.style.buyvideo_dialog);
		// Only the start button gets a handler, the caller's, and the dialog is not dismissed by
		// the click.
		v.findViewById(R.id.btn_start).setOnClickListener(listener);
		startRecordVoiceDialog.setCancelable(true);// 可以用“返回键”取消
		// Back still cancels the dialog, but a touch outside its window does not.
		startRecordVoiceDialog.setCanceledOnTouchOutside(false);
		startRecordVoiceDialog.setContentView(startLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT));
		if (!context.isFinishing()) {
			startRecordVoiceDialog.show();
		}
		return startRecordVoiceDialog;
		
	}
	/**
	 * 选择购买类型的dialog
	 * @param context
	 * @param albumId
	 * @param listenner
	 * @return
	 */
	public static Dialog createChoiseBuyType(final Activity context,final String albumId,OnClickListener listenner) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_choise_buytype, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		final Dialog loadingDialog = new Dialog(context, R.style.buyvideo_dialog);
		// All three views share one caller listener that must branch on view id and close the
		// returned dialog.
		v.findViewById(R.id.tv_ali).setOnClickListener(listenner);
		v.findViewById(R.id.tv_wechat).setOnClickListener(listenner);
		v.findViewById(R.id.tv_cancle_choisetype).setOnClickListener(listenner);
		loadingDialog.setCancelable(true);// 可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		if (!context.isFinishing()) {
			loadingDialog.show();
		}
		return loadingDialog;
	}
	
	public static Dialog createBreakUnfinish(final Activity context,final DialogLister listenner) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_sure, null);// 得到加载view
		final Dialog dialog = new Dialog(context, R.style.style_dialog_break);
		// Neither click dismisses the dialog; the listener gets only the callback and must dismiss
		// the returned dialog to close it.
		v.findViewById(R.id.tv_cancle).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listenner.onCancelListener();
			}
		});
		v.findViewById(R.id.tv_dialog_sure).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listenner.onCountinue();
			}
		});
		dialog.setCancelable(true);// 可以用“返回键”取消
		// Sets the whole inflated root as content with no explicit layout params, unlike factories
		// that pick an inner view.
		dialog.setContentView(v);// 设置布局
		if (!context.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	
	


	/**
	 * 录音完成后的弹框
	 * @param context
	 * @param listenner
	 * @return
	 */
	public static Dialog createOverDialog(final Activity context,DialogLister listenner) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_recordover, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		final Dialog dialog = new Dialog(context, R.style.buyvideo_dialog);
		// Same pattern as createBreakUnfinish: callbacks only, with no dismiss, so closing is up
		// to the caller.
		v.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listenner.onCancelListener();
			}
		});
		v.findViewById(R.id.tv_dialog_sure).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listenner.onCountinue();
			}
		});
		dialog.setCancelable(true);// 可以用“返回键”取消
		dialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		if (!context.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 * 中断预览的弹框
	 * @param context
	 * @param listenner
	 * @return
	 */
	public static Dialog createBreakPreview(final Activity context,final DialogLister listenner) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_break_preview, null);// 得到加载view
		// Uses the same break style and root-view content as createBreakUnfinish; clicks again
		// leave the dialog open.
		final Dialog dialog = new Dialog(context, R.style.style_dialog_break);
		v.findViewById(R.id.tv_cancle).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listenner.onCancelListener();
			}
		});
		v.findViewById(R.id.tv_dialog_sure).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listenner.onCountinue();
			}
		});
		dialog.setCancelable(true);// 可以用“返回键”取消
		dialog.setContentView(v);// 设置布局
		if (!context.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	
	public static Dialog createPreDialog(final Activity context,final DialogPreListener lister){
		LayoutInflater inflater = LayoutInflater.from(context);
		//包含点击开始按钮的录制声音的dialog
		View v=inflater.inflate(R.layout.dialog_record, null);
		LinearLayout preLayout=(LinearLayout) v.findViewById(R.id.pre_record);
		final Dialog dialog=new Dialog(context,R.style.buyvideo_dialog);
		ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.pgb_lading_music);
		TextView	mTvCurrentlength = (TextView) v.findViewById(R.id.currentlength);
		TextView mTvReady = (TextView) v.findViewById(R.id.ready);
		TextView mTvStart = (TextView) v.findViewById(R.id.btn_start);
		// This is the same view later passed as startB, and a View holds one OnClickListener, so a
		// listener the caller sets on startB replaces this dismiss handler.
		v.findViewById(R.id.btn_start).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Called before show and even when the activity is finishing and the dialog is never
		// shown.
		lister.returnLayout(progressBar, mTvCurrentlength, mTvReady, mTvStart);
		dialog.setContentView(preLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT));
		// Back cannot close it; only the start button's handler or the caller, through the
		// returned dialog, dismisses it.
		dialog.setCancelable(false);// 不可以用“返回键”取消
		if (!context.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 * 分发和暂存界面的分发dialog
	 * @param context
	 * @param lister
	 * @return
	 */
	public static Dialog createDispatchDialog(final Activity context,final DialogLister lister){
		LayoutInflater inflater = LayoutInflater.from(context);
		View v=inflater.inflate(R.layout.dialog_dispatch, null);
		LinearLayout dispatchLayout=(LinearLayout) v.findViewById(R.id.dialog_dispatch_view);
		final Dialog dialog=new Dialog(context,R.style.buyvideo_dialog);
		TextView sure = (TextView) v.findViewById(R.id.tv_didpatch_sure);
		TextView cancle = (TextView) v.findViewById(R.id.tv_dispatch_cancle);
		sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss here, the reverse of createNetWorkDialog, so a
				// dialog the listener opens appears while this one is still up.
				lister.onCountinue();
				dialog.dismiss();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lister.onCancelListener();
				dialog.dismiss();
			}
		});
		dialog.setContentView(dispatchLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT));
		// Back cannot close it, so one of the two buttons or the caller must.
		dialog.setCancelable(false);// 不可以用“返回键”取消
		if (!context.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	
	public static Dialog createInputDialog(final Activity context, final DialogInputLister lister){
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_input, null);// 得到加载view
		final EditText et_content = (EditText) v.findViewById(R.id.tv_dialog_content);
		TextView tv_cancle = (TextView) v.findViewById(R.id.tv_cancle_input);
		TextView tv_sure = (TextView) v.findViewById(R.id.tv_dialog_sure);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		final Dialog dialog = new Dialog(context, R.style.buyvideo_dialog);
		tv_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel only dismisses; no listener method runs.
				dialog.dismiss();
			}
		});
		tv_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The trimmed text only gates the action: "   " is ignored and the dialog stays
				// open, while " hi " is passed on untrimmed as " hi ".
				if(!et_content.getText().toString().trim().isEmpty()){
					lister.onSure(et_content.getText().toString());
					dialog.dismiss();
				}
				
			}
		});
		dialog.setCancelable(true);// 可以用“返回键”取消
		dialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		if (!context.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	
	public static Dialog createReprtDialog(final Activity context, final OnReportListenner lister){
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_report, null);// 得到加载view
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);// 加载布局
		final Dialog dialog = new Dialog(context, R.style.buyvideo_dialog);
		RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.contentlayout);
		// A choice is reported as soon as a button becomes checked, with no confirm step wired
		// here, and the dialog is not dismissed by it.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
		    @Override  
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		    	// Reads the group's checked id, which equals checkedId. A cleared group gives -1 and falls
		    	// to default. Every change of selection reports again and the dialog stays open.
		    	switch (group.getCheckedRadioButtonId()){
				case R.id.radio1:
					// Each case hands a fixed reason string to the listener unchanged.
					lister.onReport("淫秽色情");
					break;
				case R.id.radio2:
					lister.onReport("垃圾广告");
					break;
				case R.id.radio3:
					lister.onReport("血腥暴力");
					break;
				case R.id.radio4:
					lister.onReport("违法行为（诈骗，违禁品，发动等）");
					break;
				default:
					break;
				}
		    }  
		});  
		dialog.setCancelable(true);// 可以用“返回键”取消
		dialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		if (!context.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	
	public static Dialog createIfUptoCommunite(final Activity context, final DialogLister lister){
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_ifupto_community, null);// 得到加载view
		TextView tv_cancle = (TextView) v.findViewById(R.id.tv_cancle);
		TextView tv_sure = (TextView) v.findViewById(R.id.tv_confirm);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		final Dialog dialog = new Dialog(context, R.style.buyvideo_dialog);
		tv_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel dismisses first and then calls back; confirm only calls back, leaving
				// closing to the listener or caller.
				dialog.dismiss();
				lister.onCancelListener();
			}
		});
		tv_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lister.onCountinue();
			}
		});
		dialog.setCancelable(true);// 可以用“返回键”取消
		dialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		if (!context.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	
}
