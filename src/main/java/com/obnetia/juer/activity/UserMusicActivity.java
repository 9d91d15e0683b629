/*
 * Plays a user's recorded opera performances and shows the performer's profile, lyrics and picture
 * carousel. There are two modes: a remote record named by the "id" extra, or the recordings saved
 * on the device, chosen by the "index" extra. In remote mode the record is fetched first, and then
 * the uploader's other works are fetched page by page. Each request goes through SendActtionTool
 * and its reply arrives in onSuccess, dispatched by its ServiceAction. Playback runs through the
 * shared MusicServiceData.fmMusicService. Player broadcasts and a polling thread, both started in
 * onResume and stopped in onPause, keep the seek bar, times and lyrics in step. setContentView
 * reads the intent before findViewById, which depends on the mode it sets.
 */
package com.obnetia.juer.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.manager.BaseApplication;
import com.obnetia.juer.model.Audio;
import com.obnetia.juer.model.LocalRecordBean;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.model.PlayableItem;
import com.obnetia.juer.model.Radio;
import com.obnetia.juer.model.UserEntity;
import com.obnetia.juer.services.MusicServiceData;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.DialogTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LocalCacheUtil;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.MusicUtils;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.utils.RandomUtil;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.CheckableImageButton;
import com.obnetia.juer.view.LyricView;
import com.obnetia.juer.view.RoundAngleImageView;
import com.obnetia.juer.view.ShareDialog;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.ImageNavigator;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMusicActivity extends BaseActivity {
    /**
     * Report dialog, built once by initReportDialog and reused on later taps.
     */
    private Dialog dailog;
    /**
     * Play mode cycled by the style button: 0 sequential, 1 repeat the current item, 2 shuffle;
     * playNext and playPreview branch on it.
     */
    private int musicType = 0;
    /**
     * Set true in findViewById and false after a successful Action_Report, so a second report from
     * this screen only shows a toast.
     */
    private boolean canReport;
    /**
     * Playback position saved before leaving for the sing screens; when it is non-zero, onResume
     * replays the current item and the newsong receiver seeks to it.
     */
    private int currentProgress;
    /**
     * Index into audios in remote mode or into localRecordBeanList in local mode; -1 means nothing
     * is selected yet, as before the Acion_Rank reply.
     */
    private int currentIndex = -1;
    /**
     * True when the intent carried "index"; it selects which list, which play method and which
     * sing path are used.
     */
    private boolean isLocalRecord;
    private Dialog loginDialog;
    /**
     * Works page last requested for the uploader: set to 1 after the record loads and raised by
     * playNext when the end of audios is reached.
     */
    private int pageNum;
    private String intentFile; 
    Audio audio;
    UserEntity userEntity;
    String recordId;
    CheckableImageButton playImg;
    RoundAngleImageView peopleImg;
    /**
     * The record opened from the intent, kept so the same work can be dropped from the works pages
     * instead of appearing twice.
     */
    private Audio firstAudio;
    /**
     * Remote playlist: element 0 is the opened record and each works page is appended after it in
     * order.
     */
    List<Audio> audios;
    SeekBar seekBar;
    TextView peopleName;//名字
    TextView ageText;//年龄
    TextView descripText;//描述
    TextView listnenNum;
    TextView peopleNum;//粉丝的数量
    ImageView focousImg;
    TextView nowTimw;
    TextView allTime;
    ImageView sexImg;
    ImageView lastImg;
    ImageView nextImg;
    ImageView singImg;
    ImageView styleImg;
    ImageView reportImg;
    TextView titleText;//标题是音乐名字
    ImageView bacImg;
    private TextView songText;
    
    ViewPager viewpager;
    private MyPagerAdapter pagerAdapter;
    /**
     * Carousel picture URLs; the adapter holds this same list, so clearing and refilling it here
     * followed by notifyDataSetChanged updates the pages.
     */
    List<String> pagerDatas;
    MagicIndicator dotLayout;
    
    private ShareDialog shareDialog;
    /**
     * Share blurbs, one of which is picked at random for each share.
     */
    private String[] shareContent = {
    		"那些所谓的悲欢离合，不过就是戏台上的一颦一笑、一嗔一喜。",
    		"你只知道TA演戏超群出众，可知TA唱戏亦然如此？",
    		"生旦来又去，净丑映涟漪，便将草台收入纸伞中，带回梦里续一曲……",
    		"点我点我，快点我，精湛绝伦的演出，史诗般的唱腔就在我肚子里啦~",
    };
    /**
     * Player event receiver, created and registered in each onResume and unregistered in onPause,
     * so it acts only while the screen is in front.
     */
    private BroadcastReceiver broadcastReceiver;
    // Login and logout happen on other screens, so this one listens for the screen's whole life.
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("ACTION_LOGIN_CHANGE")){ 
            	//更新个人的信息
            	if(userEntity!=null){
            		// A login change can alter the follow state, so the uploader's profile is
            		// requested again; the Action_User reply redraws it.
            		getPeopleInfo(userEntity.getId());
            	}
            }
        }
    };
    TextView shareImg;
    /**
     * Recordings saved on the device, parsed from preferences by initLocalRecords.
     */
    private List<LocalRecordBean> localRecordBeanList;
	private boolean startPollingThread = true;
	/**
	 * Loop flag of the polling thread; onPause clears it and the thread then leaves its loop after
	 * its current sleep.
	 */
	private boolean pollingThreadRunning;
	/**
	 * Milliseconds between refreshes of position and lyrics.
	 */
	private static final int POLLING_INTERVAL = 450;
	private LyricView lyricView;
	private ImageNavigator imageNavigator;
  
    @Override
    public void setContentView(Bundle savedInstanceState) {
    	// Created here because findViewById, which runs in local mode, fills and reads this list.
    	localRecordBeanList = new ArrayList<>();
    	setContentView(R.layout.activity_work);
    	Intent intent=getIntent();
    	if(intent!=null){
    		// A present "index" selects local mode at that position; its absence, -1, means remote
    		// mode with the record named by "id".
    		currentIndex = intent.getIntExtra("index", -1);
    		if(currentIndex==-1){
    			recordId = intent.getStringExtra("id");
    			LogUtils.d("recordId--="+recordId);
    		}else{
    			isLocalRecord = true;
    		}
    	} 
    }

	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Registered in findViewById, so it is released only here, at the end of the screen's
    	// life.
    	unregisterReceiver(loginReceiver);
    	if(vptimer!=null){
    		vptimer = null;
    	}
    	// Playback started here must not outlive the screen, so it is paused and the service's
    	// wake lock released.
    	if(MusicServiceData.fmMusicService != null && MusicServiceData.fmMusicService.isPlaying()){
    		MusicServiceData.fmMusicService.pause();
    		MusicServiceData.fmMusicService.wakeLockRelease();
    	}
    }

	/**
	 * Downloads a lyric file into musicTextPath under name and, once it arrives, applies it only
	 * if it still belongs to the current track.
	 */
	private void loadTextToLocal(String url, String name) {
		LogUtils.d("loadTextToLocal====url=="+url);
		// The callback writes the body to the file named here and hands that file to onResponse.
		SendActtionTool.downLoader(url, new FileCallBack(LocalCacheUtil.musicTextPath.getAbsolutePath(),name) {
			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtils.d("loadTextToLocal----Exception e===id "+e.toString());
			}

			@Override
			public void onResponse(File response, int id) {
				LogUtils.d("loadTextToLocal----response.path---"+response.getAbsolutePath()
						+"response.name=="+response.getName()+"id=="+id);
			String path = response.getAbsolutePath();
			String name = response.getName();
			// The downloaded file is applied only if its name equals the one built from the
			// current track. Otherwise the current track's lyrics are fetched under that name, so a
			// reply for a track that is no longer current is never shown.
			if(audios!=null&&audios.size()>currentIndex){
					// Same "<id>_<title>.txt" naming as playItem, e.g. id 42 with title "A" gives
					// "42_A.txt".
					String initName = audios.get(currentIndex).getId()+"_"+
							audios.get(currentIndex).getTitle()+".txt";
				LogUtils.d("path==="+path);
				LogUtils.d("name==="+name);
				LogUtils.d("initName==="+initName);
				if(name.equals(initName)){
					setLrc(path);
				}else if(audios.get(currentIndex).getAudioPlayInfo()!=null){
					loadTextToLocal(audios.get(currentIndex).getAudioPlayInfo().getLyricUrl(), initName);
				}
			}
		}
		});
	}

	/**
	 * LyricView.read is static and loads the file at path; the view is then styled, placed at
	 * offset 150 and redrawn, and updatePosition scrolls it up from there.
	 */
	public void setLrc(String path){ 
		LyricView.read(path);
		lyricView.SetTextSize();
		lyricView.setOffsetY(150);
		lyricView.setColorComment(R.color.white);
		lyricView.setColorHl(R.color.red);
		lyricView.invalidate();
	}
	  /**
	   * Starts the polling thread; onResume calls this only when the music service exists.
	   */
	  private void startRoutine() {
	        if (startPollingThread) {
	            startPollingThread();
	        }
	    }
	  /**
	   * Plays audios[currentIndex], counts a listen (type "1") and loads its lyrics. The cached
	   * file "<id>_<title>.txt" is used when present; otherwise it is downloaded if the item has
	   * play info, else the lyric line is hidden. The Radio carries the uploader name, so nothing
	   * plays until userEntity is set by the Acion_Rank reply.
	   */
	  public void playItem() { 
		  // Clears the previous track's lyric line before the new track starts.
		  songText.setText("");
		 if(audios.size()>currentIndex&&userEntity!=null){
			 if(currentIndex!=-1){
				 addShareAndlookTimes("1", audios.get(currentIndex).getId());
				 MusicServiceData.fmMusicService.playRadio(new Radio(audios.get(currentIndex).getRecordUrl(), 
						 audios.get(currentIndex).getTitle(), userEntity.getUserName()));
				 if(!TextUtils.isEmpty(audios.get(currentIndex).getTitle())){
					 titleText.setText(audios.get(currentIndex).getTitle());
				 }else{
					 titleText.setText("");
				 }
				String name = audios.get(currentIndex).getId()+"_"+audios.get(currentIndex).getTitle()+".txt";
				File file = new File(LocalCacheUtil.musicTextPath,name);
				boolean exist = file.exists();
				LogUtils.d("getPlayableUri====file.exists()="+exist);
				// A cached lyric file is used directly and saves a download.
				if(file.exists()){
					songText.setVisibility(View.VISIBLE);
					setLrc(file.getAbsolutePath());
				}else{
					Opera.OperaVideoInfo audioPlayInfo = audios.get(currentIndex).getAudioPlayInfo();
					if(audioPlayInfo!=null){
						songText.setVisibility(View.VISIBLE);
						loadTextToLocal(audioPlayInfo.getLyricUrl(),name);
					}else{
						songText.setVisibility(View.GONE);
					}
				}
			 }
		 }
	 }
	  /**
	   * Plays localRecordBeanList[currentIndex] from its stored path and shows its stored lyric
	   * file, if any. Only recordings with a server id are counted as listens.
	   */
	  public void playLocalRecord() {
		  songText.setText("");
		  if(localRecordBeanList.size()>currentIndex&&userEntity!=null){
			 if(currentIndex!=-1){
				 if(!TextUtils.isEmpty(localRecordBeanList.get(currentIndex).getId())){
					 addShareAndlookTimes("1", localRecordBeanList.get(currentIndex).getId());
				 }
				 if(userEntity==null){
					 getPeopleInfo(localRecordBeanList.get(currentIndex).getUserId());
				 }else{
					 // When the recording belongs to another user, that user's profile is
					 // requested; the Action_User reply replaces userEntity and redraws the
					 // profile.
					 if(!userEntity.getId().equals(localRecordBeanList.get(currentIndex).getUserId())){
						 getPeopleInfo(localRecordBeanList.get(currentIndex).getUserId());
					 }
				 }
					LogUtils.d("currentIndex====="+currentIndex+"path====="+localRecordBeanList.get(currentIndex).getPath());
					MusicServiceData.fmMusicService.playRadio(new Radio(localRecordBeanList.get(currentIndex).getPath(), 
							 localRecordBeanList.get(currentIndex).getName(), 
							 userEntity.getUserName()));
					titleText.setText(localRecordBeanList.get(currentIndex).getName());
					// An empty lyric path means the recording has no lyrics, so the lyric line is
					// hidden.
					if(!TextUtils.isEmpty(localRecordBeanList.get(currentIndex).getSongTextPath())){
						songText.setVisibility(View.VISIBLE);
						setLrc(localRecordBeanList.get(currentIndex).getSongTextPath());
					}else{
						songText.setVisibility(View.GONE);
					} 
			 } 
		 }
	 }

	  private void stopPollingThread() {
	        pollingThreadRunning = false;
	    }
	  /**
	   * Sets the seek bar range from the current item's duration. With no item it shows range 10
	   * at position 0 and takes no clicks. It then refreshes the button and position.
	   */
	  private void updatePlayingItem() {
	    	LogUtils.d("updatePlayingItem");
	        PlayableItem currentPlayingItem = MusicServiceData.fmMusicService.getCurrentPlayingItem();
	        if (currentPlayingItem != null) {
	            seekBar.setMax(MusicServiceData.fmMusicService.getDuration());
	            seekBar.setProgress(MusicServiceData.fmMusicService.getCurrentPosition());
	            seekBar.setClickable(true);
	        } else {
	            seekBar.setMax(10);
	            seekBar.setProgress(0);
	            seekBar.setClickable(false);
	        }
	        updatePlayPauseButton();
	        updatePosition();
	    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Cancel then start restarts the carousel timer with a fresh 3-second interval after the
        // pause stopped it.
        if(vptimer!=null){
        	vptimer.cancel();
        	vptimer.start();
        }
        if(MusicServiceData.fmMusicService != null) {
        	startRoutine();
        }
        // Cleared whenever this screen comes to the front.
        MusicServiceData.isFmPlay = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obnetia.musicplayer.newsong");
        filter.addAction("com.obnetia.musicplayer.playpausechanged");
        filter.addAction("com.obnetia.musicplayer.podcastdownloadcompleted");
        filter.addAction("com.obnetia.musicplayer.quitactivity");
        filter.addAction("com.obnetia.musicplayer.onCompletion");
        // A new receiver is built on each resume, because onPause unregisters the previous one.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On a new song, playback resumes at the position saved when leaving for
                // recording, once. The position is saved only when it is non-zero; playNext and
                // playPreview reset it to 0 so that a new track starts from the beginning.
                if(intent.getAction().equals("com.obnetia.musicplayer.newsong")) {
                	if(MusicServiceData.fmMusicService.hasPlayed){
                		LogUtils.d("fmMusicService.hasPlayed-----+currentProgress=="+currentProgress);
                		if(currentProgress!=0){
                			MusicServiceData.fmMusicService.seekTo(currentProgress);
                			currentProgress = 0;
                		} 
    				    updatePlayingItem();
                	}
                } else if(intent.getAction().equals("com.obnetia.musicplayer.playpausechanged")) {
                    updatePlayPauseButton();
                } else if(intent.getAction().equals("com.obnetia.musicplayer.podcastdownloadcompleted")) {
                    // 下载完成时不做处理
                } else if(intent.getAction().equals("com.obnetia.musicplayer.quitactivity")) {
                	// Another part of the app can close this screen by sending this broadcast.
                	finish();
                }else if(intent.getAction().equals("com.obnetia.musicplayer.onCompletion")){
                	//当播放完成
                	playNext();
                }
            }
        };
        registerReceiver(broadcastReceiver, filter);

        updatePlayPauseButton();
        // A non-zero saved position means the user is back from a sing screen. The current item is
        // played again, and the newsong receiver seeks to the saved position and then clears it.
        if(currentProgress!=0){
	        if(isLocalRecord){
	        	playLocalRecord();
	        }else{
	        	playItem();
	        }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Undoes what onResume started: timer, playback, polling and the player receiver.
        if(vptimer!=null){
        	vptimer.cancel();
        }
        if(MusicServiceData.fmMusicService != null) {
        	MusicServiceData.fmMusicService.pause();
        }
        stopPollingThread();
        unregisterReceiver(broadcastReceiver);
    }

    
	/**
	 * Requests a user's profile; the reply is handled as Action_User in onSuccess.
	 */
	private void getPeopleInfo(String id) {
		Map<String, String> map = UrlTool.getMapParams("userId",id);
        SendActtionTool.get(Constants.UserParams.URL_GET_ONE, this, ServiceAction.Action_User, this, map);
	}
    
    private void updatePlayPauseButton() {
    	LogUtils.d("updatePlayPauseButton");
        // Checked means playing; a missing service shows the paused state.
        playImg.setChecked(MusicServiceData.fmMusicService != null && MusicServiceData.fmMusicService.isPlaying());
    }
    
    /**
     * Background loop that every POLLING_INTERVAL ms posts a position and lyric refresh to the UI
     * thread, so views are touched only there. It runs until pollingThreadRunning is cleared.
     */
    private void startPollingThread() {
        pollingThreadRunning = true;
        new Thread() {
            @Override
            public void run() {
                while(pollingThreadRunning) {
                    UserMusicActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(MusicServiceData.fmMusicService != null) {
                                updatePosition();
                                updateImageRotation();
                            }
                        }
                    });
                    // Sleep errors are ignored; only the flag ends the loop.
                    try { Thread.sleep(POLLING_INTERVAL); } catch(Exception e) {}
                }
            }
        }.start();
    }
    
    /**
     * Seek bar progress is the service position, on the scale set from the duration in
     * updatePlayingItem, and both times are shown formatted. While playing, the lyric view is
     * scrolled up by SpeedLrc on each call and its line is chosen by the position. The current
     * line text goes to songText, and an empty text keeps the line already shown.
     */
    private void updatePosition() {
    	int nowTime = MusicServiceData.fmMusicService.getCurrentPosition();
    	int allTime = MusicServiceData.fmMusicService.getDuration();
        seekBar.setProgress(nowTime);
        nowTimw.setText(MusicUtils.formatTime(nowTime)); 
        this.allTime.setText(MusicUtils.formatTime(allTime)); 
        if(MusicServiceData.fmMusicService.isPlaying()){
        	float offsetY = lyricView.getOffsetY() - lyricView.SpeedLrc();
        	lyricView.setOffsetY(offsetY);
        	lyricView.SelectIndex(MusicServiceData.fmMusicService.getCurrentPosition());
        	String text = lyricView.getStringbyTime(MusicServiceData.fmMusicService.getCurrentPosition());
        	LogUtils.d("text-----"+text);
        	if(!TextUtils.isEmpty(text)){
        		songText.setText(text);
        	}
        	lyricView.invalidate();
        	LogUtils.d("lyricView.getOffsetY() - lyricView.SpeedLrc()="+offsetY);
        } 
    }
    private void updateImageRotation() {
    }

	@Override
	public void findViewById() {
		// Keeps the screen on while this screen is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		canReport=true;
		// Paired with the unregister in onDestroy.
		registerReceiver(loginReceiver, new IntentFilter("ACTION_LOGIN_CHANGE"));
		audios = new ArrayList<Audio>();
		pagerDatas = new ArrayList<>();
		titleText = (TextView) findViewById(R.id.tv_title);
		songText = (TextView) findViewById(R.id.tv_song);
		shareImg =  (TextView) findViewById(R.id.tv_right);
		shareImg.setText("");
		shareImg.setBackgroundResource(R.drawable.icon_share_trans);
		shareImg.setOnClickListener(this);
		
		viewpager = (ViewPager) findViewById(R.id.pager_img);
		dotLayout = (MagicIndicator)findViewById(R.id.layout_dot);
		
		lyricView = (LyricView) findViewById(R.id.lyric);
		seekBar = (SeekBar) findViewById(R.id.seek_music);
		peopleImg = (RoundAngleImageView) findViewById(R.id.img_people);
		peopleImg.setOnClickListener(this);
		peopleName = (TextView) findViewById(R.id.tv_name);
		ageText = (TextView) findViewById(R.id.tv_age);
		listnenNum = (TextView) findViewById(R.id.tv_num_listen);
		peopleNum = (TextView) findViewById(R.id.tv_num_people);
		focousImg = (ImageView) findViewById(R.id.tv_focous);
		descripText = (TextView) findViewById(R.id.tv_description);
		nowTimw = (TextView) findViewById(R.id.tv_time_now);
		allTime  = (TextView) findViewById(R.id.tv_time_all); 
		sexImg  = (ImageView) findViewById(R.id.img_sex);
		
		reportImg = (ImageView) findViewById(R.id.img_report);
		styleImg  = (ImageView) findViewById(R.id.img_style_music);
		lastImg = (ImageView) findViewById(R.id.img_last);
		nextImg = (ImageView) findViewById(R.id.img_next);
        playImg = (CheckableImageButton) findViewById(R.id.img_play_pause_works);
        singImg = (ImageView) findViewById(R.id.img_sing);
        
        bacImg = (ImageView) findViewById(R.id.img_bacground);
        
        findViewById(R.id.img_bac).setOnClickListener(this);
        reportImg.setOnClickListener(this);
        styleImg.setOnClickListener(this);
        lastImg.setOnClickListener(this);
        nextImg.setOnClickListener(this);
        singImg.setOnClickListener(this);
        playImg.setOnClickListener(this);
        focousImg.setOnClickListener(this);
        
        
        // Remote mode without a record id has nothing to show, so it toasts and closes; otherwise
        // the record request starts and playback waits for its reply.
        if(!isLocalRecord){
	        if(TextUtils.isEmpty(recordId)){
	        	Utils.toast("信息为空");
	        	finish();
	        }else{
	        	getuserInfoAndmusicInfo(recordId);
	        }
        }else{
        	// Local recordings are shown under the logged-in user's profile, so following and
        	// sharing are hidden.
        	userEntity = UserService.getInstance().getUserBean(this);
        	focousImg.setVisibility(View.INVISIBLE);//设置为不可见
        	shareImg.setVisibility(View.GONE);
        	if (userEntity != null) {
        		initUserInfo(userEntity);
        	}
        	initLocalRecords();
        	playLocalRecord();
        }
        
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            } 
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Only drags by the user seek; the polling thread's own setProgress calls arrive
                // with fromUser false and are ignored.
                if (fromUser) {
                        MusicServiceData.fmMusicService.seekTo(progress);
                        updatePosition();
                }
            } 
        });
	}

	/**
	 * Parses the saved JSON list; a null result, as when nothing is saved, leaves the list
	 * unchanged.
	 */
	private void initLocalRecords() {
		String listData = PreferencesUtils
				.getPreferences(PreferencesUtils.TYPE_DATA_Local_record);
		List<LocalRecordBean> list = new Gson().fromJson(listData, new TypeToken<List<LocalRecordBean>>() {
		}.getType());
		if (list != null) {
			localRecordBeanList.clear();
			localRecordBeanList.addAll(list);
		}

	}
	/**
	 * Fills the profile views from userEntity. Sex 0 shows the woman icon and 1 the man icon; any
	 * other value leaves the icon as it was. isAttention 0 shows the unfollowed icon. A picture
	 * list feeds the carousel, otherwise the background image is shown. On the logged-in user's
	 * own profile, follow is hidden and report disabled.
	 */
	private void initUserInfo(UserEntity userEntity) {
		BitmapTool.getInstance().display(peopleImg, userEntity.getFaceUrl());
		peopleName.setText(userEntity.getUserName());
		ageText.setText(userEntity.getAge());
		descripText.setText(userEntity.getSign());
		peopleName.setText(userEntity.getUserName());
		
		if(TextUtils.isEmpty(userEntity.getUserName())){
			sexImg.setVisibility(View.INVISIBLE);
		}
		switch (userEntity.getSex()) {
		case 0:
			sexImg.setImageResource(R.drawable.icon_woman);
			break;
		case 1:
			sexImg.setImageResource(R.drawable.icon_man);
			break;
		default:
			break;
		}
		if(userEntity.getIsAttention()==0){
			focousImg.setImageResource(R.drawable.but_bofangqi_guanzhu);
		}else{
			focousImg.setImageResource(R.drawable.but_bofangqi_guanzhu_hl);
		}
		if(userEntity.getPictures()!=null&&!TextUtils.isEmpty(userEntity.getPictures().getData())){
			initPagerData(userEntity.getPictures().getData());
			viewpager.setVisibility(View.VISIBLE);
		}else{
			BitmapTool.getInstance().display(bacImg, userEntity.getBackgroundUrl());
		}
		
		//对自己的关注不显示
		if(!UserService.getInstance().isNeedLogin(this)){
			if(userEntity.getId().equals(UserService.getInstance().getUserBean(this).getId())){
				focousImg.setVisibility(View.GONE);
				reportImg.setEnabled(false);
			}
		} 
	}
	/**
	 * Splits the comma-separated URLs into carousel pages, e.g. "a.jpg,b.jpg" gives two pages,
	 * then rebuilds the indicator and adapter.
	 */
	private void initPagerData(String data) {
		String[] list = data.split(",");
		List<String> pics = new ArrayList<>(Arrays.asList(list));
		pagerDatas.clear();
		pagerDatas.addAll(pics);
		LogUtils.d("pics-----"+pagerDatas);
		initViewPager();
	}
	
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Opens the uploader's page unless it is the logged-in user's own; when nobody is logged
		// in it always opens.
		case R.id.img_people:
			if(userEntity!=null){
				if(!UserService.getInstance().isNeedLogin(this)){
					if(!userEntity.getId().equals(UserService.getInstance().getUserBean(this).getId())){
						intent = new Intent(this, OtherPeopleInfoActivity.class);
						intent.putExtra("toUserId", userEntity.getId());
						intent.putExtra("toUserName", userEntity.getUserName());
						intent.putExtra("isAttention", userEntity.getIsAttention());
						intent.putExtra("faceUrl", userEntity.getFaceUrl());
						startActivity(intent);
					}
				}else{
					intent = new Intent(this, OtherPeopleInfoActivity.class);
					intent.putExtra("toUserId", userEntity.getId());
					intent.putExtra("toUserName", userEntity.getUserName());
					intent.putExtra("isAttention", userEntity.getIsAttention());
					intent.putExtra("faceUrl", userEntity.getFaceUrl());
					startActivity(intent);
				}
			} 
			break;
		case R.id.img_style_music:
			Utils.toast("音乐的模式");
			// Cycles the play mode 0 to 1 to 2 and back to 0, with its icon.
			switch (musicType) {
			case 0:
				musicType = 1;
				styleImg.setImageResource(R.drawable.icon_musicbar_playloop);
				Utils.toast("切换到单曲循环");
				break;
			case 1:
				musicType = 2;
				styleImg.setImageResource(R.drawable.icon_musicbar_suiji);
				Utils.toast("切换到随机播放");
				break;
			case 2:
				musicType = 0;
				styleImg.setImageResource(R.drawable.icon_musicbar_playnormal);
				Utils.toast("切换到正常播放");
				break;

			default:
				break;
			}
			break;
		case R.id.img_last:
			// playPause toggles the current track before the move; the next item is then started
			// by playItem or playLocalRecord.
			MusicServiceData.fmMusicService.playPause();
            updatePlayPauseButton();
			playPreview();
			break;
		case R.id.img_next:
			MusicServiceData.fmMusicService.playPause();
            updatePlayPauseButton();
			playNext();
			break;
		case R.id.img_bac:
			finish();
			break;
		case R.id.tv_focous:
			if(userEntity!=null){
				// Following needs a login; the login dialog is built once and reused.
				if(UserService.getInstance().isNeedLogin(this)){
			   		if (loginDialog== null){
						loginDialog=DialogTool.createToLoginDialog(this);
					}
			   		loginDialog.show();
				}else{
					focousePeople();
				}
			}
			break;
		case R.id.img_report:
			// After a successful report, canReport is false and only a toast is shown.
			if(canReport){
				if(userEntity!=null){
					initReportDialog();
				}
			}else{
				Utils.toast("您已经举报了");
			}
			break;
		case R.id.img_play_pause_works:
             MusicServiceData.fmMusicService.playPause();
             updatePlayPauseButton();
			break;
		case R.id.img_sing:
			// A local recording without an opera id goes to RecordActivity, which needs a login.
			// One with an opera id fetches the opera info first, and the Action_Comment reply
			// opens the follow-along screen.
			if(isLocalRecord){
				if(localRecordBeanList.size()>currentIndex){
					if(TextUtils.isEmpty(localRecordBeanList.get(currentIndex).getOperaId())){
						// Saved so onResume can play this recording again from here on return.
						currentProgress = MusicServiceData.fmMusicService.getCurrentPosition();
						if(UserService.getInstance().isNeedLogin(this)){
							DialogTool.createToLoginDialog(this).show();
						}else{
							startActivity(new Intent(this, RecordActivity.class));
						}
					}else{
						getOperaInfo(localRecordBeanList.get(currentIndex).getOperaId());
					}
				}
			}else{
				// Nothing is sung before the record has loaded (index -1).
				if(currentIndex!=-1&&audios.size()>currentIndex){
					// Saved so onResume can resume this work from here on return.
					currentProgress = MusicServiceData.fmMusicService.getCurrentPosition();
					LogUtils.d("currentIndex=="+currentIndex);
					LogUtils.d("audio=="+String.valueOf(audios.get(currentIndex)));
					Opera.OperaVideoInfo  audioinfo = audios.get(currentIndex).getAudioPlayInfo();
					// Without play info the work is recorded freely, after pausing playback; with
					// it the follow-along screen opens for that opera.
					if(audioinfo==null){
						if(MusicServiceData.fmMusicService!=null&&MusicServiceData.fmMusicService.isPlaying()){
							MusicServiceData.fmMusicService.pause();
						}
						if(UserService.getInstance().isNeedLogin(this)){
							DialogTool.createToLoginDialog(this).show();
						}else{
							startActivity(new Intent(this, RecordActivity.class));
						}
					}else{
						Utils.intentToFollowMusicActivity(this, audioinfo);
					}
					
				}
			}
			
			break;
		case R.id.tv_right:
			// The link combines the uploader id and the current audio id. The share button is
			// visible only in remote mode, so audios is the list in use.
			if(userEntity!=null&&!TextUtils.isEmpty(userEntity.getId())){
				String shareUrl = Constants.URL_PlayMedia_Share+"?userId="+userEntity.getId()+"&audioId="+audios.get(currentIndex).getId();
				int ranInt = RandomUtil.getRandomInt(shareContent.length-1);
				Utils.shareTo(this, "名角儿", shareContent[ranInt], shareUrl, audios.get(currentIndex).getRecordUrl());
			}
			break;
		default:
			break;
		}
	}
   

	/**
	 * Requests an opera's info by audio id; the reply is handled as Action_Comment.
	 */
	private void getOperaInfo(String id) {
		Map<String, String> map = UrlTool.getMapParams("audioId", id);
		SendActtionTool.get(Constants.URL_GetAudioInfo, this, ServiceAction.Action_Comment, this, map);   
	}

	/**
	 * 没张图片显示相隔3秒
	 */
    public void initViewPager(){
    	// A new picture set restarts the 3-second timer from a fresh interval.
    	if(vptimer!=null){
    		vptimer.cancel();
    		vptimer.start();
    	}
    	// The indicator is rebuilt so its dot count matches the new picture count, and tapping a
    	// dot jumps to that page.
    	imageNavigator = new ImageNavigator(this);
    	imageNavigator.setCircleCount(pagerDatas.size());
    	imageNavigator.setDeselectImageResource(R.drawable.dot_lunbo_white);
    	imageNavigator.setSelectImageResource(R.drawable.dot_lunbo_red);
    	imageNavigator.setCircleClickListener(new ImageNavigator.OnCircleClickListener() {
			@Override
			public void onClick(int index) {
				viewpager.setCurrentItem(index);
			}
		});
    	dotLayout.setNavigator(imageNavigator);
    	// The adapter is created once on the shared list; later calls only notify it of the
    	// changed contents.
    	if(pagerAdapter==null){
    		pagerAdapter = new MyPagerAdapter(pagerDatas);
    		viewpager.setAdapter(pagerAdapter);
    		viewpager.addOnPageChangeListener(pageChnageListenner);
    		viewpager.setCurrentItem(pagerDatas.size()*10000);
    	}else{
    		pagerAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * 获取表演的音乐 和表演者的信息
     * @param recordId
     */
    public void getuserInfoAndmusicInfo(String recordId){
    	// The loading dialog opened here is dismissed in onFinish for Acion_Rank.
    	showLoadingDialog();
    	Map<String, String> map = UrlTool.getMapParams("recordId", recordId);
        SendActtionTool.get(Constants.UserParams.URL_GETPEOPLEworksData, this, ServiceAction.Acion_Rank, this, map);
    }
    
	/**
	 * Toggles following the uploader. The reply's isAttention gives the resulting state, handled
	 * in Action_AddFocous. With no uploader id, no request is sent.
	 */
	public void focousePeople() {   
		String toUserId = "";
		if(userEntity!=null){
			toUserId = userEntity.getId(); 
		}
		if(!TextUtils.isEmpty(toUserId)){
			Map<String, String> map = UrlTool.getMapParams("toUserId",toUserId); 
	        SendActtionTool.get(Constants.UserParams.Url_focousPeople, this, ServiceAction.Action_AddFocous, this, map);
		}
	}

	/**
	 * Requests one page of a user's works; the reply is handled as Action_workList.
	 */
	public void getPeopleWorksList(int pagenum,String userId){
		Map<String, String> map = UrlTool.getMapParams("pageNum",pagenum+"" 
				,"userId",userId); 
         SendActtionTool.get(Constants.UserParams.Url_getpeopleWorkList, this, ServiceAction.Action_workList, this, map);
    } 
    
    @Override
    public void onSuccess(Object actionType, Object data) {
        super.onSuccess(actionType, data);
        // Each reply is dispatched by the ServiceAction given with its request.
        switch ((ServiceAction) actionType) {
        // The reply's "data" object is the record itself and also holds "userInfo". The record
        // becomes audios[0] at index 0, the profile is drawn, works page 1 is requested, and
        // playback starts if the service exists.
        case Acion_Rank:
        	LogUtils.d("WorkActivity---Acion_Rank___"+data.toString()); 
        	try {
				audio = new Gson().fromJson(((JSONObject) data).getString("data"),
		                new TypeToken<Audio>() {
		        }.getType());
				firstAudio = audio;
				audios.add(audio);
				currentIndex = 0;
				JSONObject datas = ((JSONObject) data).getJSONObject("data");
				userEntity = new Gson().fromJson(datas.getString("userInfo"),
		                new TypeToken<UserEntity>() {
		        }.getType());
				LogUtils.d("userEntity==="+userEntity.getId());
				if(userEntity!=null){
					initUserInfo(userEntity);
					pageNum = 1;
					getPeopleWorksList(pageNum, userEntity.getId());
				} 
				LogUtils.d("audioid=="+audio.getId());
				if (MusicServiceData.fmMusicService != null) {
					playItem();
				}
				 
				
			} catch (Exception e) {
				LogUtils.e("Exception---e"+e.toString());
				e.printStackTrace();
			}
			break;
        case Action_workList:
			try {
				List<Audio> list = new Gson().fromJson(((JSONObject) data).getString("data"),
		                new TypeToken<List<Audio>>() {
		        	}.getType());
				if(list.size() > 0){
					// contains and remove match by Audio's equals, so the opened record is dropped
					// from the page before it is appended.
					if(firstAudio != null && list.contains(firstAudio)){
						list.remove(firstAudio);
					}
					audios.addAll(list);
					// A page fetched at the end of the list goes on with its first work.
					if(pageNum>1&&audios.size()-1>currentIndex){
						currentIndex++;
						playItem();
					}
				}else{
					  // An empty page means the uploader has no more works.
					  Utils.toast("已经是最后一曲,没有更多歌曲");
				}
				LogUtils.d("Action_workList---list.size()=="+list.size()+"audios.size()=="+audios.size());
				if(audios.size()>1){
					LogUtils.d("audios--0id=="+audios.get(1).getId());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LogUtils.d("WorkActivity---Action_workList"+data.toString());
			break;
        case Action_AddFocous:
			LogUtils.d("WorkActivity---Action_AddFocous"+data.toString());
			//关注某人的状态
			try {
				JSONObject json = ((JSONObject) data).getJSONObject("data");
				// The server reports the state after the toggle: 0 is unfollowed, anything else
				// followed; the icon and userEntity follow it.
				int isAttention = json.getInt("isAttention");
				if(isAttention==0){
					Utils.toast("取消关注成功");
					userEntity.setIsAttention(0);
					focousImg.setImageResource(R.drawable.but_bofangqi_guanzhu);
				}else{ 
					Utils.toast("添加关注成功");
					userEntity.setIsAttention(1);
					focousImg.setImageResource(R.drawable.but_bofangqi_guanzhu_hl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			// Replaces the shown uploader with the fetched profile; a null result keeps the
			// current one.
			case Action_User:
				UserEntity entity;
				try {
					entity = new Gson().fromJson(((JSONObject) data).getString("data"),
			                UserEntity.class);
					LogUtils.d("entity=="+entity);
					if(entity!=null){
						userEntity  = entity;
						initUserInfo(userEntity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		case Action_add_lookandshare:
			LogUtils.d("Action_add_lookandshare======"+data.toString());
			break;
		case Action_Report:
			// Blocks further reports from this screen.
			canReport = false;
			Utils.toast("举报成功");
			break;
		// A parse failure leaves info null, and then no follow-along screen opens.
		case Action_Comment:
			LogUtils.d("Action_Comment----"+data.toString());
			Opera.OperaVideoInfo info =null;
			try {
				info = new Gson().fromJson(((JSONObject) data).getString("data"),
				        Opera.OperaVideoInfo.class);
			} catch (JSONException e1) {
				e1.printStackTrace();
			} 
			LogUtils.d("info==="+info); 
			
			if (info  != null) {
				Utils.intentToFollowMusicActivity(this,info);
			} 
		break;
        default:
            break;
        }
    }
    /**
     * Dismisses the loading dialog for the two requests that opened one: Acion_Rank from
     * getuserInfoAndmusicInfo and Action_Report from reportPeople.
     */
    @Override
    public void onFinish(Object actionType) { 
    	super.onFinish(actionType);
    	switch ((ServiceAction) actionType) {
		case Acion_Rank:
			dismissDialog();
			break;
		case Action_Report:
			dismissDialog();
			break;

		default:
			break;
		}
    }
	
	 /**
	  * Carousel adapter: one full-size, center-cropped ImageView per URL in the list it was given,
	  * which is the activity's pagerDatas.
	  */
	 class MyPagerAdapter extends PagerAdapter {
			List<String> topDatas;
			public MyPagerAdapter(List<String> topDatas) {
			    this.topDatas = topDatas;
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final ImageView imageView = new ImageView(getApplicationContext());
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				BitmapTool.getInstance().display(imageView, topDatas.get(position));
				imageView.setBackgroundResource(R.color.blue_green);
				// The new page is added and returned as its own key, which isViewFromObject
				// compares by identity.
				container.addView(imageView, 0);
				return imageView;
			}
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
			@Override
			public int getCount() {
			    return topDatas.size();
			}
			@Override
			public boolean isViewFromObject(View view, Object object) {
			    return view == object;
			}
	    }

    /**
     * Tick counter of the carousel timer; the page shown is index modulo the picture count, so
     * three pictures cycle 0, 1, 2, 0.
     */
    private long index = 0;
	/**
	 * Its total time is Long.MAX_VALUE, so it does not end while the screen lives; it ticks every
	 * 3000 ms, and each tick moves the carousel on if pictures exist.
	 */
	private CountDownTimer vptimer = new CountDownTimer(Long.MAX_VALUE, 3000) {
		@Override
		public void onTick(long millisUntilFinished) {
			if (viewpager != null && pagerDatas != null
					&& pagerDatas.size() > 0) {
				viewpager.setCurrentItem((int) (index % pagerDatas.size()));
				index++;
			}
		}

		@Override
		public void onFinish() {
			// 结束
		}
	};
    
    /**
     * Picks a random index for shuffle mode that differs from currentIndex whenever possible;
     * lastIndex is the last valid index, not the count. With lastIndex 0 it returns 0; with
     * lastIndex 1 it flips (current 0 gives 1, anything else gives 0); with lastIndex 4 and current 2
     * it retries until it draws one of 0, 1, 3 or 4.
     */
    private int initAsuijiNum(int currentIndex,int lastIndex){
		int randomIndex = 0;
		if(lastIndex==0){
			randomIndex = 0;
		}else if(lastIndex==1){
			if(currentIndex==0){
				randomIndex=1;
			}else{
				randomIndex=0;
			}
		}else{
			// lastIndex 是最后一项的下标，随机范围包含它
			randomIndex = (int) (Math.random()*(lastIndex+1));
			while(currentIndex==randomIndex){
				randomIndex =(int) (Math.random()*(lastIndex+1));
			}
		}
		return randomIndex;
	}
    /**
     * Steps back according to musicType. Mode 0 moves to the previous item and stops with a toast
     * at the first; mode 1 replays the current one; mode 2 picks a different random item.
     * currentProgress is reset first so the new track is not seeked to a saved position.
     */
    public void playPreview(){
		currentProgress = 0;
		switch (musicType) {
		case 0:
			if(currentIndex>0){
				currentIndex--;
			}else{
				Utils.toast("这已经是第一首了");
				return;
			}
			if(isLocalRecord){
				playLocalRecord();
			}else{
				playItem();
			}
			break;
		case 1:
			if(isLocalRecord){
				playLocalRecord();
			}else{
				playItem();
			}
			break;
		case 2:
			if(isLocalRecord){
				if(localRecordBeanList.size()>0){
					// Guarded by the size check so an empty list never gets a last index of -1.
					currentIndex = initAsuijiNum(currentIndex, (localRecordBeanList.size()-1));
				}
				playLocalRecord();
			}else{
				if(audios.size()>0){
					currentIndex = initAsuijiNum(currentIndex, (audios.size()-1));
				}
				playItem();
			}
			
			break;

		default:
			break;
		}
	}
    /**
     * Steps forward according to musicType, mirroring playPreview, and is also called by the
     * onCompletion broadcast. In mode 0, the end of a local list shows a toast, while the end of
     * the remote list requests the next works page.
     */
    public void playNext(){
		currentProgress = 0;
		switch (musicType) {
		case 0:
			if(isLocalRecord){
				if(localRecordBeanList.size()-1>currentIndex){
					currentIndex++;
					playLocalRecord();
				}else{
					Utils.toast("已经是最后一首");
				}
			}else{
				if(audios.size()-1>currentIndex){
					currentIndex++;
					playItem();
				}else if(userEntity!=null){
					// At the end of the loaded list, the next page of the uploader's works is
					// requested; before the record has loaded there is no uploader yet. Action_workList
					// appends it and plays its first work.
					pageNum++;
					getPeopleWorksList(pageNum, userEntity.getId()); 
				}
			}
			break;
		case 1:
			if(isLocalRecord){
				playLocalRecord();
			}else{
				playItem();
			}
			break;
		case 2:
			if(isLocalRecord){
				if(localRecordBeanList.size()>0){
					currentIndex = initAsuijiNum(currentIndex, (localRecordBeanList.size()-1));
				}
				playLocalRecord();
			}else{
				if(audios.size()>0){
					currentIndex = initAsuijiNum(currentIndex, (audios.size()-1));
				}
				playItem();
			}
			
			break;
		
		default:
			break;
		} 
	} 
    /**
     * Reports a count for a record; playItem and playLocalRecord send type "1" per play. The reply
     * is only logged.
     */
    private void addShareAndlookTimes(String type,String id) {
		Map<String, String> map = UrlTool.getMapParams
				("recordId",id 
				,"type",type);
        SendActtionTool.get(Constants.UserParams.URL_ADDLOOKANDSHARETIES, this, ServiceAction.Action_add_lookandshare, this, map);
	}
    
    /**
   	*初始化举报框
   	*/
       private void initReportDialog() {
    	   if (dailog== null){
    		   dailog=DialogTool.createReprtDialog(this,new DialogTool.OnReportListenner() {  
   				
   				@Override
   				public void onReport(String data) {
   					reportPeople(data);
   	                dailog.dismiss();
   				} 
   			});
   	  		}
   		  dailog.show();
   	}
       /**
        * Reports the uploader with type "2", a fixed source and the app version; the loading
        * dialog opened here closes in onFinish for Action_Report.
        */
       private void reportPeople(String content){
           //举报用户
       	showLoadingDialog();
       	Map<String, String> map = UrlTool.getMapParams("toUserId", userEntity.getId()
       			,"type","2"
           		,"source","ANDROID_MOBILE" 
           		,"content",content
           		,"contact",""
           		,"version",BaseApplication.mVersionName);
       	  SendActtionTool.get(Constants.UserParams.URL_USER_REPORT, this, ServiceAction.Action_Report, this, map);
       }
	
	    /**
	     * Forwards page events to the dot indicator, so the selected dot follows both swipes and
	     * timer moves.
	     */
	    ViewPager.OnPageChangeListener pageChnageListenner = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				 dotLayout.onPageSelected(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				 dotLayout.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				 dotLayout.onPageScrollStateChanged(state);
			}
		}; 
		  
}
