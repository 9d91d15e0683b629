/*
 * Shows and edits the logged-in user's profile: phone, name, sex, age, signature, liked
 * categories, avatar, background, a horizontal gallery of life pictures, and swipe-deletable lists
 * of watched-video records and personal works. findViewById loads the cached UserEntity from
 * UserService, fills the views, and requests three-item previews of watched records and works.
 * Each edit arrives through a child activity (onActivityResult) or a popup button (onClick). It is
 * sent as a single key/value by setUpdateDate, with the new value parked in an update* field.
 * onSuccess then copies that field into the view and the cached entity and saves it through
 * UserService. Image edits run permission, camera or gallery, crop, save, upload, then a profile
 * update chosen by updateType.
 */
package com.obnetia.juer.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.adapter.BaseSwipListAdapter;
import com.obnetia.juer.adapter.GalleryAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.model.ClassificationBean;
import com.obnetia.juer.model.LookedVideoBean;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.model.PersonalWork;
import com.obnetia.juer.model.ResultBean;
import com.obnetia.juer.model.UserEntity;
import com.obnetia.juer.recycleview.SpaceItemDecoration;
import com.obnetia.juer.recycleview.helper.MyItemTouchCallback;
import com.obnetia.juer.recycleview.helper.OnRecyclerItemClickListener;
import com.obnetia.juer.recycleview.utils.VibratorUtil;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.CheckCode;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.FileUtils;
import com.obnetia.juer.utils.GeneralTool;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.MediaUtil;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.MyScrollView;
import com.obnetia.juer.view.NoScroSwipeListView;
import com.obnetia.juer.view.PopChoiseAge;
import com.obnetia.juer.view.PopChoiseSex;
import com.obnetia.juer.view.PopUpdateImg;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Description:用户个人资料修改界面
 */
public class EditPeopleActivity extends BaseActivity {
    /**
     * Container for the works section; it is set visible by the Action_VedioList response when
     * that response returns at least one work.
     */
    private RelativeLayout works_layout;
    private LinearLayout likeLayout;
    /**
     * Created once in initWorkList over seeWorkList, so later edits to seeWorkList appear only
     * after notifyDataSetChanged.
     */
    BaseSwipListAdapter<Opera> mWorksAdapter;
    /**
     * 请求码
     */
    private final int REQUESTCODE_PHONE = 1;
    /**
     * Of these, only phone, name, sign and like launch child activities here; sex and age are
     * edited through popups handled in onClick, though onActivityResult also accepts their codes.
     */
    private final int REQUESTCODE_NAME = 2;
    private final int REQUESTCODE_SEX = 3;
    private final int REQUESTCODE_AGE = 4;
    private final int REQUESTCODE_SIGN = 5;
    private final int REQUESTCODE_LIKE = 6;


    private final int PERMISION_REQUEST = 7;
    /**
     * These three codes chain through onActivityResult: a camera or gallery result starts crop,
     * and the crop result is saved and uploaded.
     */
    private static final int PHOTO_REQUEST_CAMERA = 101;//拍照
    private static final int PHOTO_REQUEST_GALLERY = 201;//相册选照片
    private static final int PHOTO_REQUEST_CUT = 301;// 剪裁图片
    /**
     * Reassigned at each image step: the camera file, the picked gallery file, then the saved
     * cropped bitmap that updateImg uploads.
     */
    private File tempFile;
    /**
     * Static and reassigned by camera() to a fresh name per capture, so the camera result and the
     * crop result both rebuild the same path from it; a gallery pick reuses whatever name was last
     * set.
     */
    private static String PHOTO_FILE_NAME = "temp_photo.jpg";
    private final String PAGE = "page";
    private MyScrollView scrollView;
    private PopUpdateImg mUpdateImgPop;
    private PopChoiseAge mAgePop;
    private PopChoiseSex mSexPop;
    private TextView phoneText, nameText, sexText, signText, ageText,
            moreWorks, tv_more_videol;
    private ImageView peopleImg, bgImg, bacImg;
    private UserEntity mUserEntity;

    private NoScroSwipeListView mVideosLV, mWorksList;
    private List<LookedVideoBean> mVideosData;

    private BaseSwipListAdapter<LookedVideoBean> mVideosAdapter;

    private List<LookedVideoBean> canseeVideoList;

    private int page;

    private Bitmap bitmap;
    /**
     * Set when the user taps the background, the avatar or a gallery picture. It is read twice:
     * crop picks 16:9 only for the background, and the upload callback picks which profile field
     * receives the new URL.
     */
    private int updateType;
    /**
     * The three updateType values: face 0, life picture 1, background 3.
     */
    private final int UpdatePeopleFaceImg = 0;
    private final int UpdatePeopleLifeImg = 1;
    private final int UpdatePeopleBacImg = 3;
    /**
     * Pending values: each holds what was sent in a request so the matching onSuccess case can
     * show it and store it in mUserEntity once the server accepts it.
     */
    String upDatePicImg;
    String updatePhone;
    String updateName;
    String updateAge;
    String updataSign;
    String updateBacImg;
    /**
     * Candidate picture list built by addLifePicOrUpdateOrDelete; it replaces mPicDatas only when
     * Action_UpdatePics succeeds, so a failed request leaves the gallery unchanged.
     */
    private List<String> updatPics;
    private List<ClassificationBean> updateLike = new ArrayList<>();
    int updatSex;
    /**
     * Comma-joined pictures last sent; on success it becomes the entity's pictures data.
     */
    private String upDatapicString;
    /**
     * Backs GalleryAdapter. A trailing "-1" entry is the add slot, present when the list has fewer
     * than 10 pictures.
     */
    private List<String> mPicDatas;
    /**
     * Record whose deletion request is in flight; Action_See_Leave_DEL removes it from both video
     * lists.
     */
    private LookedVideoBean deleteVideoItem;
    private int deleteItemNum;

    /**
     * These values must equal the codes in the generated permission proxy (1001 and 1002), because
     * the annotations below are keyed by these constants.
     */
    private final int REQUECT_CODE_SDCARD = 1001;
    private final int REQUEST_CODE_CAMERA = 1002;
    /**
     * Built in the upload callback as Constants.URL_FILES plus the uploaded file name.
     */
    private String currentPicUrl;
    /**
     * Gallery position read from the tapped view's tag; doChooseImg and addLifePicOrUpdateOrDelete
     * both index mPicDatas with it.
     */
    private int picIndex;
    private RecyclerView mRecyclerView;
    private GalleryAdapter mAdapter;
    private List<String> mWorksDatas;

    /**
     * True only when the state equals MEDIA_MOUNTED, so read-only or removed storage counts as
     * absent.
     */
    private boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_info);
    }

    @Override
    public void findViewById() {
        // mUserEntity is loaded before the init calls below, because each of them reads it; the
        // views it fills must be found first as well.
        works_layout = (RelativeLayout) findViewById(R.id.edit_works_layout);
        moreWorks = (TextView) findViewById(R.id.tv_more_works);
        moreWorks.setOnClickListener(this);
        // Hidden until the works response reports a total above three.
        moreWorks.setVisibility(View.INVISIBLE);
        mUserEntity = UserService.getInstance().getUserBean(this);

        findViewById(R.id.img_bac).setOnClickListener(this);

        findViewById(R.id.tv_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText("个人信息");

        findViewById(R.id.layout_editphone).setOnClickListener(this);
        findViewById(R.id.layout_editname).setOnClickListener(this);
        findViewById(R.id.layout_editsex).setOnClickListener(this);
        findViewById(R.id.layout_editage).setOnClickListener(this);
        findViewById(R.id.layout_editsign).setOnClickListener(this);
        findViewById(R.id.layout_editlike).setOnClickListener(this);

        bacImg = (ImageView) findViewById(R.id.img_bac_peoinfo);
        bacImg.setOnClickListener(this);


        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        likeLayout = (LinearLayout) findViewById(R.id.ll_likes);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        nameText = (TextView) findViewById(R.id.tv_name);
        sexText = (TextView) findViewById(R.id.tv_sex);
        signText = (TextView) findViewById(R.id.tv_sign);
        ageText = (TextView) findViewById(R.id.tv_age);
        mWorksList = (NoScroSwipeListView) findViewById(R.id.lv_works);
        mVideosLV = (NoScroSwipeListView) findViewById(R.id.lv_videos);

        // Same view as bacImg; the startup background is drawn through bgImg, later updates
        // through bacImg.
        bgImg = (ImageView) findViewById(R.id.img_bac_peoinfo);
        peopleImg = (ImageView) findViewById(R.id.img_people);
        peopleImg.setOnClickListener(this);

        videoLayout = (RelativeLayout) findViewById(R.id.layout_video_looked);


        // initRecycleDatas must run before initRecycleView, since the adapter wraps the mPicDatas
        // list it creates.
        initUIDatas();
        initRecycleDatas();
        initRecycleView();
        initUpdateImgPop();


        if (mAgePop == null)
            mAgePop = new PopChoiseAge(this, this);
        if (mSexPop == null)
            mSexPop = new PopChoiseSex(this, this);
        // Must exist before any picture change, since addLifePicOrUpdateOrDelete clears and
        // refills it.
        updatPics = new ArrayList<>();

        // Like tags are drawn only when the cached entity has categories.
        if (mUserEntity.getCategorys() != null) {
            initLikes(mUserEntity.getCategorys());
        }
        tv_more_videol = (TextView) findViewById(R.id.tv_more_videos);
        tv_more_videol.setOnClickListener(this);
        tv_more_videol.setVisibility(View.INVISIBLE);
        // Both preview requests run in parallel; their responses arrive in onSuccess as
        // Action_See_Leave and Action_VedioList.
        getLookedVideoList(mUserEntity.getId());

        getWorkDataFromURL();
    }

    private void getWorkDataFromURL() {
        // Preview page of three works, answered as Action_VedioList; getAllWorkData asks for up to
        // 100 and answers as Action_AllpersonWork.
        Map<String, String> map = UrlTool.getMapParams("pageSize", "3", "userId", mUserEntity.getId());
        LogUtils.d("====AboutMeFragment===getWorkDataFRomURl==");
        SendActtionTool.get(Constants.UserParams.URL_PERSONAL_WORK, this, ServiceAction.Action_VedioList, this, map);

    }

    private void getAllWorkData() {
        Map<String, String> map = UrlTool.getMapParams("pageSize", "100", "userId", mUserEntity.getId());
        SendActtionTool.get(Constants.UserParams.URL_PERSONAL_WORK, this, ServiceAction.Action_AllpersonWork, this, map);
    }

    /**
     * 初始化喜好标签
     *
     * @param datas
     */
    private void initLikes(List<ClassificationBean> datas) {
        // Clearing first keeps repeated calls, such as after a like update, from duplicating tags.
        likeLayout.removeAllViews();

        for (ClassificationBean s : datas) {
            LogUtils.d("initLikes----s==" + s);
            View view = getLayoutInflater().inflate(R.layout.item_taglayout_favs, null);
            ((TextView) view.findViewById(R.id.tv1)).setText(s.getName());
            likeLayout.addView(view);
        }
    }

    private void getLookedVideoList(String userId) {
        // The map uses mUserEntity.getId(), not the userId argument; page 1 with size 3 gives the
        // preview answered as Action_See_Leave.
        Map<String, String> map = UrlTool.getMapParams("page", "1", "size", "3", "userId", mUserEntity.getId());
        SendActtionTool.get(Constants.UserParams.URL_PLAY_RECORD, this, ServiceAction.Action_See_Leave, this, map);
    }


    private RelativeLayout videoLayout;

    private void initUIDatas() {
        mVideosData = new ArrayList<>();
        canseeVideoList = new ArrayList<>();
        mWorksDatas = new ArrayList<>();

        for (int i = 0; i < 3; i++) {//作品
            mWorksDatas.add("" + i);
        }

        phoneText.setText(mUserEntity.getMobile());
        nameText.setText(mUserEntity.getUserName());
        // Sex 0 shows 女; any other value, for example 1, shows 男.
        if (mUserEntity.getSex() == 0)
            sexText.setText("女");
        else
            sexText.setText("男");

        if (!TextUtils.isEmpty(mUserEntity.getSign()))
            signText.setText(mUserEntity.getSign());
        ageText.setText(mUserEntity.getAge());
        phoneText.setText(mUserEntity.getMobile());
        BitmapTool.getInstance().display(bgImg, mUserEntity.getBackgroundUrl());
        BitmapTool.getInstance().display(peopleImg, mUserEntity.getFaceUrl());

    }


    private void initUpdateImgPop() {
        if (mUpdateImgPop == null) {
            mUpdateImgPop = new PopUpdateImg(this, this);
        }
    }


    private void initRecycleDatas() {
        // Splits the comma string into mPicDatas and appends the "-1" add slot only below 10
        // pictures. For example, "a,b" gives [a,b,-1], ten names give no slot, and a missing or
        // empty string gives just ["-1"].
        mPicDatas = new ArrayList<>();

        if (mUserEntity.getPictures() != null && !TextUtils.isEmpty(mUserEntity.getPictures().getData())) {
            String[] pics = mUserEntity.getPictures().getData().split(",");
            for (String pic : pics) {
                mPicDatas.add(pic);
            }
            if (mPicDatas.size() < 10)
                mPicDatas.add("-1");
        } else {
            mPicDatas.add("-1");
        }
    }

    private void initRecycleView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // After a drag reorders mPicDatas inside the adapter, the new order is sent only if it
        // differs from the stored string and a pictures bean exists; Action_UpdateMovePics relies
        // on that bean being present.
        mAdapter = new GalleryAdapter(this, mPicDatas, this, new GalleryAdapter.OnPicsHaveMovedListenner() {
            @Override
            public void onAfterPicsMovedListenned() {
                upDatapicString = listToString(mPicDatas);
                if (mUserEntity.getPictures() != null && !upDatapicString.equals(mUserEntity.getPictures().getData())) {
                    setUpdateDate("pictures", upDatapicString, ServiceAction.Action_UpdateMovePics, "");
                }
            }
        });  //图片间的移动事件回调设置

        // A list longer than one with no trailing "-1" holds 10 or more pictures, so every item,
        // including the last, may be dragged.
        if (mPicDatas.size() > 1 && !mPicDatas.get(mPicDatas.size() - 1).equals("-1")) {
            mAdapter.setCanMoveLastImg(true);//最后一张不是添加按钮时可以移动
        }
        mRecyclerView.setAdapter(mAdapter);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.activity_recycle_margion);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels, 0, 0, 0));
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new MyItemTouchCallback(mAdapter));
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {
            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
                // Every position may be dragged except a trailing "-1" add slot; a drag start also
                // vibrates for 70 ms.
                if (vh.getLayoutPosition() != mPicDatas.size() - 1 || !mPicDatas.get(mPicDatas.size() - 1).equals("-1")) {
                    itemTouchHelper.startDrag(vh);
                    VibratorUtil.Vibrate(EditPeopleActivity.this, 70L);
                    LogUtils.d("beforemove---" + listToString(mPicDatas));
                }
            }
        });
    }

    private String getDateTimeFromMillisecond(Long millisecond) {
        // Formats epoch milliseconds as yyyy/MM/dd in the device's default time zone and locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date(millisecond);
        return simpleDateFormat.format(date);
    }

    private void initWorkList() {
        // The adapter is created only once, but the swipe menu and listeners below are reattached
        // on every Action_VedioList response.
        if (mWorksAdapter == null) {
            mWorksAdapter = new BaseSwipListAdapter<Opera>(getApplicationContext(), seeWorkList, R.layout.item_works_peopleinfo) {
                @Override
                public void convert(ViewHolder helper, Opera item, int poz) {
                    ImageView img = (ImageView) helper.getView(R.id.img_item);
                    Glide.with(getApplicationContext())
                            .load(item.getFaceUrl())
                            .error(R.drawable.pic_touxiang)
                            .into(img);
                    helper.setText(R.id.tv_name_work_item, item.getTitle());
                    helper.setText(R.id.tv_times_look_item, item.getViewCount());
                    // buildTime is parsed with Long.valueOf, so a non-numeric value throws
                    // NumberFormatException during binding.
                    helper.setText(R.id.up_time, "上传时间：" + getDateTimeFromMillisecond(Long.valueOf(item.getBuildTime())));
                }
            };
        }
        mWorksList.setAdapter(mWorksAdapter);

        // Each row gets a single red delete item titled 删除, so clicks arrive with index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.red_fc)));
                deleteItem.setWidth((int) getResources().getDimension(R.dimen.editpeople));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                menu.addMenuItem(deleteItem);
            }
        };
// set creator
        mWorksList.setMenuCreator(creator);
        mWorksList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The row position indexes workList while the list shows seeWorkList. This works
                // because seeWorkList is always either the first three of workList or all of it.
                // The row is remembered in currentDeletework so Action_PersonalWork can remove it
                // from both lists.
                switch (index) {
                    case 0:
                        LogUtils.d("deletedelete");
                        deleteWorks(workList.get(position).getId());
                        currentDeletework = workList.get(position);
                        break;
                    case 1:
                        LogUtils.d("deletedelete");
                        deleteWorks(workList.get(position).getId());
                        currentDeletework = workList.get(position);

                        break;
                }
                // With SwipeMenuListView, returning false closes the menu after the click.
                return false;
            }
        });


// set SwipeListener
        mWorksList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
                LogUtils.d("setOnSwipeListener---onSwipeStart");
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
                LogUtils.d("setOnSwipeListener---onSwipeEnd");

            }
        });

// set MenuStateChangeListener
        mWorksList.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
                LogUtils.d("onMenuOpenonMenuOpen");

            }

            @Override
            public void onMenuClose(int position) {
                LogUtils.d("onMenuCloseonMenuClose");

            }
        });

// other setting
        mWorksList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long click unconsumed, so other handlers may still
                // react.
                Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

    }

    /**
     * 删除观看记录
     */
    private void deleteVideoRecord(String videId) {
        // The response arrives as Action_See_Leave_DEL, which removes deleteVideoItem from the
        // lists.
        Map<String, String> map = UrlTool.getMapParams("videoId", videId);
        SendActtionTool.get(Constants.UserParams.URL_DELETE_SEEVIDEO_RECORD, this, ServiceAction.Action_See_Leave_DEL, this, map);
    }

    /**
     * 删除作品
     */
    private void deleteWorks(String videoId) {
        // The id is sent as recordId; the response arrives as Action_PersonalWork.
        Map<String, String> map = UrlTool.getMapParams("recordId", videoId);
        LogUtils.d("====AboutMeFragment===getWorkDataFRomURl==");
        SendActtionTool.get(Constants.UserParams.URL_DELETE_PERSONAL_WORK, this, ServiceAction.Action_PersonalWork, this, map);

    }

    private void initAdapterAndList() {
        // A new adapter is built over canseeVideoList on each non-empty Action_See_Leave response.
        // Later expand, collapse and delete handling needs mVideosAdapter to exist, so they assume
        // a non-empty preview loaded first.
        mVideosAdapter = new BaseSwipListAdapter<LookedVideoBean>(getApplicationContext(), canseeVideoList, R.layout.item_videos_peopleinfo) {
            @Override
            public void convert(ViewHolder helper, LookedVideoBean item, int poz) {
                ImageView img = (ImageView) helper.getView(R.id.img_item);
                BitmapTool.getInstance().display(img, item.getVideoPic());
                helper.setText(R.id.tv_name_video_item, item.getAlbumName());
                helper.setText(R.id.tv_state_video_item, item.getAlbumName());
                helper.setText(R.id.tv_times_look_item, item.getViewCount() + "");
            }
        };
        mVideosLV.setAdapter(mVideosAdapter);

        SwipeMenuCreator creator2 = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.red_fc)));
                deleteItem.setWidth((int) getResources().getDimension(R.dimen.editpeople));
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                deleteItem.setTitleSize(18);
                menu.addMenuItem(deleteItem);
            }
        };

        mVideosLV.setMenuCreator(creator2);

        mVideosLV.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        LogUtils.d("deletedelete");
                        // canseeVideoList is kept as a prefix of mVideosData, so the visible row
                        // position also indexes mVideosData.
                        deleteVideoItem = mVideosData.get(position);
                        deleteVideoRecord(String.valueOf(deleteVideoItem.getVideoId()));
                        break;
                    case 1:
                        deleteVideoItem = mVideosData.get(position);
                        deleteVideoRecord(String.valueOf(deleteVideoItem.getVideoId()));
                        LogUtils.d("deletedelete");
                        break;
                }

                return false;

            }
        });




// set SwipeListener
        mVideosLV.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
                LogUtils.d("setOnSwipeListener---onSwipeStart");
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
                LogUtils.d("setOnSwipeListener---onSwipeEnd");

            }
        });

// set MenuStateChangeListener
        mVideosLV.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
                LogUtils.d("onMenuOpenonMenuOpen");

            }

            @Override
            public void onMenuClose(int position) {
                LogUtils.d("onMenuCloseonMenuClose");

            }
        });
    }

    /**
     * 回调函数，需要在 Activity 的 onRequestPermissionsResult() 中进行调用
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions hands the result to the generated proxy, which calls the @PermissionGrant
        // or @PermissionDenied method for this request code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.img_bac_peoinfo://背景图片
                // Background and avatar open the image popup without the delete option; only
                // gallery pictures offer delete.
                updateType = UpdatePeopleBacImg;
                mUpdateImgPop.showBototomPop(false);
                break;
            case R.id.img_people://头像
                updateType = UpdatePeopleFaceImg;
                mUpdateImgPop.showBototomPop(false);
                break;

            case R.id.layout_editphone://电话号码的设置
                intent = new Intent(this, EditPhoneActivity.class);
                intent.putExtra("phone", 0);
                startActivityForResult(intent, REQUESTCODE_PHONE);
                break;
            case R.id.layout_editname://昵称修改
                intent = new Intent(this, EditCommTextActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("userName", nameText.getText().toString().trim());
                startActivityForResult(intent, REQUESTCODE_NAME);
                break;
            case R.id.layout_editsex://性别
                mSexPop.showBototomPop();
                break;
            case R.id.layout_editage://修改年龄
                mAgePop.showBototomPop();
                break;
            case R.id.layout_editsign://个性签名
                intent = new Intent(this, EditSignActivity.class);
                intent.putExtra("formorSign", signText.getText().toString().trim());
                startActivityForResult(intent, REQUESTCODE_SIGN);
                break;
            case R.id.layout_editlike://个人喜好
                intent = new Intent(this, ClassificationActivity.class);
                // The category list is cast to Serializable for the extra; ClassificationActivity
                // returns the new selection as REQUESTCODE_LIKE.
                intent.putExtra("like", (Serializable) mUserEntity.getCategorys());
                startActivityForResult(intent, REQUESTCODE_LIKE);
                break;

            case R.id.tv_more_works:
                // moreTag true means collapsed. The first expand fetches up to 100 works; later
                // expands reuse workList, and collapsing shows its first three. For example, with
                // a total of 5, the preview shows 3 and "更多" is visible. One click loads and shows
                // all 5, the next shows 3, and a third shows 5 again without a request.
                seeWorkList.clear();

                if (moreTag) {
                    moreWorks.setText("收起");
                    if (workFirstClick) {
                        // seeWorkList stays empty until Action_AllpersonWork refills it and
                        // notifies the adapter.
                        getAllWorkData();
                        workFirstClick = false;
                    } else {
                        seeWorkList.addAll(workList);
                        mWorksAdapter.notifyDataSetChanged();
                    }
                    moreTag = false;
                } else {
                    moreWorks.setText("更多");
                    if (workList.size() > 3) {
                        for (int i = 0; i < 3; i++) {
                            seeWorkList.add(workList.get(i));
                        }
                    } else {
                        seeWorkList.addAll(workList);
                    }
                    moreTag = true;
                    mWorksAdapter.notifyDataSetChanged();
                }
                break;


            case R.id.tv_more_videos://观看视频列表查看更多还是收起
                // Same expand and collapse cycle as works, using videoTag, videoFirstClick and
                // getAllLookedVideoList.
                canseeVideoList.clear();
                if (videoTag) {
                    tv_more_videol.setText("收起");
                    if (videoFirstClick) {
                        getAllLookedVideoList();
                        videoFirstClick = false;
                    } else {
                        canseeVideoList.addAll(mVideosData);
                        mVideosAdapter.notifyDataSetChanged();
                    }
                    videoTag = false;
                } else {
                    tv_more_videol.setText("更多");
                    if (mVideosData.size() > 3) {
                        for (int i = 0; i < 3; i++) {
                            canseeVideoList.add(mVideosData.get(i));
                        }
                    } else {
                        canseeVideoList.addAll(mVideosData);
                    }
                    videoTag = true;
                    mVideosAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.id_index_gallery_item_image:
                // The gallery item stores its position under tag_index. Storage permission is
                // requested before choosing an image; on a grant, requestSdcardSuccess opens the
                // image popup for that position.
                picIndex = (Integer) v.getTag(R.id.tag_index);
                MPermissions.requestPermissions(this, REQUECT_CODE_SDCARD, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.img_bac:
                finish();
                break;
            case R.id.tv_confirm_sex://性别确定
                // The sex popup attaches its NumberPicker as the button's tag; the picker value is
                // sent as the sex code, with 0 meaning female on display. A request is sent only
                // when the value changed, and the popup closes either way.
                NumberPicker pickerSex = (NumberPicker) v.getTag();
                updatSex = pickerSex.getValue();
                if (mUserEntity.getSex() != updatSex) {
                    setUpdateDate("sex", updatSex + "", ServiceAction.Action_UpdateSex, "");

                    mSexPop.dismiss();
                } else {
                    mSexPop.dismiss();
                }
                break;

            case R.id.tv_cancel_sex:
                mSexPop.dismiss();
                break;
            case R.id.tv_confirm_age:
                // The age picker value is sent as a string and compared with the stored age as
                // text, so an unchanged age sends nothing.
                NumberPicker picker = (NumberPicker) v.getTag();
                int num = picker.getValue();
                LogUtils.d("num==" + num);
                updateAge = String.valueOf(num);

                LogUtils.d("updateName==" + updateAge);
                if (!TextUtils.equals(mUserEntity.getAge(), updateAge)) {
                    setUpdateDate("age", updateAge, ServiceAction.Action_UpdateAge, "");
                    mAgePop.dismiss();
                } else {
                    mAgePop.dismiss();
                }
                break;
            case R.id.tv_cancel_age:
                mAgePop.dismiss();
                break;
            case R.id.tv_camera:

                // The photo is taken only after the camera permission is granted (getCamera then
                // camera()); the popup closes at once either way.
                MPermissions.requestPermissions(this, REQUEST_CODE_CAMERA, Manifest.permission.CAMERA);

                mUpdateImgPop.dismiss();
                break;
            case R.id.tv_album:
                gallery();
                mUpdateImgPop.dismiss();
                break;
            case R.id.tv_delete_pic:
                // Deletes the picture at picIndex; the popup shows this option only for real
                // pictures.
                addLifePicOrUpdateOrDelete("", true);
                if (mUpdateImgPop != null)
                    mUpdateImgPop.dismiss();
                break;
            case R.id.tv_cancel_update:
                if (mUpdateImgPop != null)
                    mUpdateImgPop.dismiss();
                break;
        }
    }

    private void doChooseImg() {

        updateType = UpdatePeopleLifeImg;
        // The delete option appears only when the tapped item is a picture rather than the "-1"
        // add slot.
        mUpdateImgPop.showBototomPop(!mPicDatas.get(picIndex).equals("-1"));
    }

    @PermissionGrant(REQUECT_CODE_SDCARD)
    public void requestSdcardSuccess() {
        doChooseImg();
    }

    @PermissionGrant(REQUEST_CODE_CAMERA)
    public void getCamera() {
        camera();
    }

    @PermissionDenied(REQUEST_CODE_CAMERA)
    public void getCameraFailed() {
        // A camera denial is only logged, with no message to the user.
        LogUtils.d("getCameraFailed");
    }

    @PermissionDenied(REQUECT_CODE_SDCARD)
    public void requestSdcardFailed() {
        LogUtils.d("请给予SD卡读写权限");
        Utils.toast(getApplicationContext(), "请给予SD卡读写权限");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("resultCode===" + resultCode + "requestCode==" + requestCode);
        // Any result other than RESULT_OK, such as a cancelled camera or crop, is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_PHONE://phone
                    updatePhone = data.getStringExtra("data");
                    // The code extra from EditPhoneActivity is forwarded as the update request's
                    // code parameter. The number is sent only if it changed and passes
                    // CheckCode.isMobileNO.
                    String code = data.getStringExtra("code");

                    if (TextUtils.equals(mUserEntity.getMobile(), updatePhone)) {

                        Utils.toast(getApplicationContext(), "手机号码没有变化");
                    } else {


                        LogUtils.d("updatePhone==" + updatePhone);
                        if (CheckCode.isMobileNO(updatePhone)) {
                            setUpdateDate("mobile", updatePhone, ServiceAction.Action_UpdatePhone, code);
                        } else {
                            Utils.toast(getApplicationContext(), "电话号码格式错误");
                        }
                    }


                    break;
                case REQUESTCODE_NAME://name
                    updateName = data.getStringExtra("data");
                    if (!mUserEntity.getUserName().equals(updateName)) {
                        LogUtils.d("updateName==" + updateName);
                        setUpdateDate("username", updateName, ServiceAction.Action_UpdateName, "");
                    }

                    break;
                case REQUESTCODE_SEX://sex
                    updatSex = data.getIntExtra("data", 0);
                    if (mUserEntity.getSex() != updatSex) {
                        setUpdateDate("sex", updatSex + "", ServiceAction.Action_UpdateSex, "");
                    }
                    break;
                case REQUESTCODE_AGE://age
                    updateAge = data.getStringExtra("data");
                    LogUtils.d("updateName==" + updateAge);
                    if (!TextUtils.equals(mUserEntity.getAge(), updateAge)) {
                        setUpdateDate("age", updateAge, ServiceAction.Action_UpdateAge, "");
                    }
                    break;
                case REQUESTCODE_SIGN: //sign
                    updataSign = data.getStringExtra("data");
                    LogUtils.d("updataSign==" + updataSign);
                    if (!TextUtils.equals(mUserEntity.getSign(), updataSign)) {
                        setUpdateDate("sign", updataSign, ServiceAction.Action_UpdateSign, "");
                    }
                    break;


                case REQUESTCODE_LIKE://like
                    updateLike = (List<ClassificationBean>) data.getSerializableExtra("data");
                    LogUtils.d("updateLike---onactivityresult");
                    StringBuffer newID = new StringBuffer();

                    // Joins the chosen category ids with commas, for example ids 3 and 7 give
                    // "3,7". The update is sent even when the selection is unchanged.
                    for (ClassificationBean classificationBean : updateLike) {
                        if (TextUtils.isEmpty(newID))
                            newID.append(classificationBean.getCategoryId());
                        else
                            newID.append("," + classificationBean.getCategoryId());
                    }

                    setUpdateDate("favorite_categs", newID.toString(), ServiceAction.Action_UpdateLikes, "");
                    break;

                case PHOTO_REQUEST_CAMERA:// 当选择拍照时调用
                    // Rebuilds the path that camera() passed as EXTRA_OUTPUT and crops it, using
                    // 16:9 only when updateType is the background.
                    if (hasSdcard()) {
                        tempFile = new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME);
                        LogUtils.d("Uri.fromFile(tempFile)===" + Uri.fromFile(tempFile).toString());
                        crop(Uri.fromFile(tempFile),updateType==UpdatePeopleBacImg?true:false);
                    }else {
                        Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
                    if (data != null) {
                        Uri uri = data.getData();
                        // The absolute path is kept in tempFile, but crop is fed the original
                        // content URI.
                        String path = Utils.getAbsoluteImagePath(this, uri);
                        tempFile = new File(path);
                        LogUtils.d("updateType==UpdatePeopleBacImg" + updateType);
                        crop(uri,updateType==UpdatePeopleBacImg?true:false);
                    }
                    break;
                case PHOTO_REQUEST_CUT:
                    try {
                        // Crop returns its bitmap in the "data" extra because return-data was
                        // requested. The bitmap is written to the current PHOTO_FILE_NAME,
                        // uploaded only if saving succeeds, and then recycled. A missing bitmap
                        // throws inside the try, so nothing is uploaded.
                        bitmap = (Bitmap) data.getParcelableExtra("data");
                        LogUtils.d("bitmap----w=" + bitmap.getWidth());
                        LogUtils.d("bitmap----h=" + bitmap.getHeight());

                        tempFile = new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME);
                        if (FileUtils.saveBitmap(tempFile, bitmap)) {


                            updateImg(tempFile);
                        }
                        bitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }


    /**
     * 上传图片
     */
    private void updateImg(File file) {
        LogUtils.d("updateImg");
        // The limit is 10 * 1024 * 1024 = 10485760 bytes; a 12 MB file, for example, is refused
        // with a toast and no upload.
        if (file.length() > 10 * 1024 * 1024) {
            Utils.toast(this, "图片过大，请选取10M以下的图片");
        } else {

            showLoadingDialog("正在上传");
            String uri = file.getAbsolutePath();
            LogUtils.t("uri--uri", uri);

            // The callbacks do their dialog and view work through runOnUiThread, so it runs on the
            // main thread whatever thread the uploader calls from.
            GeneralTool.uploadFile(uri, new SaveCallback() {
                @Override
                public void onProgress(String uploadFileName, int byteCount, int totalSize) {
                }

                @Override
                public void onFailure(String uploadFileName, OSSException error) {
                    error.printStackTrace();
                    LogUtils.e("OSSException------" + error.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            Utils.toast(EditPeopleActivity.this, "上传失败");
                        }
                    });
                }

                @Override
                public void onSuccess(String uploadFileName) {
                    currentPicUrl = Constants.URL_FILES + uploadFileName;
                    LogUtils.d("currentPicUrl==" + currentPicUrl);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();

                            LogUtils.d("updateType===" + updateType);
                            // The target field comes from updateType as it stands when the upload
                            // finishes. The 上传成功 toast appears before the server confirms the
                            // profile update; that confirmation arrives later in onSuccess.
                            switch (updateType) {
                                case UpdatePeopleBacImg:
                                    updateBacImg = currentPicUrl;
                                    setUpdateDate("background_url", updateBacImg, ServiceAction.Action_UpdateBacImg, "");
                                    break;
                                case UpdatePeopleFaceImg:
                                    upDatePicImg = currentPicUrl;
                                    setUpdateDate("face_url", upDatePicImg, ServiceAction.Action_UpdatFacePic, "");
                                    break;
                                case UpdatePeopleLifeImg:
                                    addLifePicOrUpdateOrDelete(currentPicUrl, false);
                                    break;
                            }
                            Utils.toast(EditPeopleActivity.this, "上传成功");
                        }
                    });
                }
            });
        }

    }

    /**
     * 启动相机
     */
    public void camera() {
        //用于保存调用相机拍照后所生成的文件
        PHOTO_FILE_NAME=MediaUtil.getFinalString()+".jpg";
        // A fresh file name is set for each capture. EXTRA_OUTPUT is added only when storage is
        // mounted; otherwise the camera result case shows a no-storage toast instead of cropping.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment
                    .getExternalStorageDirectory(), PHOTO_FILE_NAME)));
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    /**
     * 从相册选择图片
     */
    public void gallery() {

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }


    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private void crop(Uri uri, boolean isBacImg) {
        LogUtils.d("----crop-----isBacImg=====" + isBacImg);
        // Background crops use a 16:9 box output at 320x180; other crops use 1:1 at 250x250. With
        // return-data set, the small bitmap comes back in the "data" extra that the
        // PHOTO_REQUEST_CUT case reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        if (isBacImg) {//背景
            intent.putExtra("aspectX", 16);
            intent.putExtra("aspectY", 9);
            intent.putExtra("outputX", 320);
            intent.putExtra("outputY", 180);
        } else {
            // 裁剪框比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // 裁剪后输出图片的尺寸大小
            intent.putExtra("outputX", 250);
            intent.putExtra("outputY", 250);
        }
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra("scale", true);

        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }


    // 解析图片
    private Bitmap decodeUriAsBitmap(Uri uri) {
        // Returns null when the URI cannot be opened; BitmapFactory also yields null for data it
        // cannot decode.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }


    /**
     * 修改单个属性信息
     *
     * @param params
     * @param newVlaue
     */
    private void setUpdateDate(String params, String newVlaue, ServiceAction action, String code) {
        // Sends one profile field per request as updateKey and value, adding code only when it is
        // non-empty. The loading dialog shown here is dismissed in onFinish, and the action tells
        // onSuccess which pending field to apply.
        LogUtils.d("params==" + params);
        Map<String, String> map;
        if (!TextUtils.isEmpty(code))
            map = UrlTool.getMapParams("updateKey", params, "value", newVlaue, "code", code);
        else
            map = UrlTool.getMapParams("updateKey", params, "value", newVlaue);
        SendActtionTool.post(Constants.UserParams.URL_USER_UPDATE, this, action, this, map);
        showLoadingDialog();
    }


    /**
     * Fetches up to 100 of this user's records for the expanded list, as the preview asks its three.
     */
    private void getAllLookedVideoList() {
        Map<String, String> map = UrlTool.getMapParams("page", "1", "size", "100", "userId", mUserEntity.getId());
        SendActtionTool.get(Constants.UserParams.URL_PLAY_RECORD, this, ServiceAction.Action_LiveList, this, map);
    }


    @Override
    public void onSuccess(Object action, Object value) {
        // Dispatches on the request's ServiceAction. Each profile case copies its pending field
        // into the view and mUserEntity, then saves the entity through UserService.
        super.onSuccess(action, value);
        switch ((ServiceAction) action) {
            case Action_UpdatePhone:
                //updatePhone
                phoneText.setText(updatePhone);
                mUserEntity.setMobile(updatePhone);
                UserService.getInstance().setUserBean(mUserEntity, getApplicationContext());
                break;
            case Action_UpdateName:
                nameText.setText(updateName);
                mUserEntity.setUserName(updateName);
                UserService.getInstance().setUserBean(mUserEntity, getApplicationContext());
                break;
            case Action_UpdateSex:
                if (updatSex == 0)
                    sexText.setText("女");
                else
                    sexText.setText("男");
                mUserEntity.setSex(updatSex);
                UserService.getInstance().setUserBean(mUserEntity, getApplicationContext());
                break;
            case Action_UpdateAge:
                ageText.setText(updateAge);
                mUserEntity.setAge(updateAge);
                UserService.getInstance().setUserBean(mUserEntity, getApplicationContext());
                break;
            case Action_UpdateSign:
                signText.setText(updataSign);
                mUserEntity.setSign(updataSign);
                UserService.getInstance().setUserBean(mUserEntity, getApplicationContext());
                break;
            case Action_UpdatFacePic:
                BitmapTool.getInstance().display(peopleImg, upDatePicImg);
                mUserEntity.setFaceUrl(upDatePicImg);
                UserService.getInstance().setUserBean(mUserEntity, getApplicationContext());
                break;
            case Action_UpdatePics:
                LogUtils.d("upDatapicString===" + upDatapicString);
                LogUtils.d("mPicDatassize===" + mPicDatas.size());
                // Adopts the candidate list, then normalizes the add slot. Adding to [9
                // pictures,-1] gives 11 entries, and index 10 is removed, leaving 10 pictures with
                // no slot and the last one movable. Deleting from 10 pictures leaves 9 with no
                // slot, so "-1" is appended and the last item locks again.
                mPicDatas.clear();
                mPicDatas.addAll(updatPics);
                if (mPicDatas.size() == 11) {
                    if (mPicDatas.get(10).equals("-1")) {
                        mPicDatas.remove(10);
                    } else {
                        mPicDatas.remove(10);
                    }
                    mAdapter.setCanMoveLastImg(true);
                } else if (mPicDatas.size() < 10 && mPicDatas.size() > 2 && !mPicDatas.get(mPicDatas.size() - 1).equals("-1")) {
                    mPicDatas.add("-1");
                    mAdapter.setCanMoveLastImg(false);
                }
                mAdapter.notifyDataSetChanged();
                // Creates the pictures bean when absent so the first saved list has somewhere to
                // go.
                if (mUserEntity.getPictures() == null) {
                    mUserEntity.setPictures(new UserEntity.PicturesBean());
                }
                mUserEntity.getPictures().setData(upDatapicString);
                UserService.getInstance().setUserBean(mUserEntity, getApplicationContext());
                break;


            case Action_UpdateMovePics:
                // The adapter has already reordered mPicDatas during the drag, so only a refresh
                // and the saved string are needed.
                mAdapter.notifyDataSetChanged();
                mUserEntity.getPictures().setData(upDatapicString);
                UserService.getInstance().setUserBean(mUserEntity, getApplicationContext());
                break;

            case Action_See_Leave://观看记录
                // Replaces both video lists from the preview response. "更多" is shown only when the
                // server total exceeds three, and the adapter is built only for a non-empty
                // result. Parse errors are caught and printed.
                mVideosData.clear();
                canseeVideoList.clear();
                try {
                    ResultBean<List<LookedVideoBean>> beanList = new Gson().fromJson(value.toString(), new TypeToken<ResultBean<List<LookedVideoBean>>>() {
                    }.getType());
                    mVideosData.addAll(beanList.getData());
                    int total = beanList.getTotal();
                    if (mVideosData.size() != 0 && mVideosData != null) {
                        videoLayout.setVisibility(View.VISIBLE);
                        mVideosLV.setVisibility(View.VISIBLE);
                        canseeVideoList.addAll(mVideosData);
                        if (total <= 3) {
                            tv_more_videol.setClickable(false);
                            tv_more_videol.setVisibility(View.INVISIBLE);
                        } else {
                            tv_more_videol.setClickable(true);
                            tv_more_videol.setVisibility(View.VISIBLE);
                        }
                        initAdapterAndList();
                    } else
                        tv_more_videol.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;

            case Action_LiveList://获取更多列表
                // The expanded response replaces both lists with up to 100 records and reuses the
                // existing adapter.
                canseeVideoList.clear();
                mVideosData.clear();
                try {
                    ResultBean<List<LookedVideoBean>> listResultBean2 = new Gson().fromJson(value.toString(), new TypeToken<ResultBean<List<LookedVideoBean>>>() {
                    }.getType());
                    mVideosData.addAll(listResultBean2.getData());
                    canseeVideoList.addAll(listResultBean2.getData());
                    mVideosAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case Action_UpdateLikes:
                LogUtils.d("onsuccess--Action_UpdateLikes" + updateLike);
                // updateLike is null when the child returned no data extra; the entity is saved
                // either way.
                if (updateLike != null) {
                    mUserEntity.setCategorys(updateLike);
                    initLikes(updateLike);
                }


                UserService.getInstance().setUserBean(mUserEntity, getApplicationContext());

                break;
            case Action_UpdateBacImg:
                LogUtils.d("onsuccess--Action_Updatebacimg" + updateBacImg);
                BitmapTool.getInstance().display(bacImg, updateBacImg);
                mUserEntity.setBackgroundUrl(updateBacImg);
                UserService.getInstance().setUserBean(mUserEntity, getApplicationContext());
                break;

            case Action_See_Leave_DEL:
                LogUtils.d("删除观看记录成功");
                // Removes the deleted record from both lists, then refills the preview if fewer
                // than three rows remain. For example, with 5 loaded and the first 3 shown,
                // deleting one leaves 4 loaded and 2 shown, so the first 3 of 4 are shown and "更多"
                // stays visible.
                if (canseeVideoList.contains(deleteVideoItem))
                    canseeVideoList.remove(deleteVideoItem);
                if (mVideosData.contains(deleteVideoItem))
                    mVideosData.remove(deleteVideoItem);
                if (mVideosData.size() <= 3) {
                    tv_more_videol.setVisibility(View.INVISIBLE);
                } else {
                    tv_more_videol.setVisibility(View.VISIBLE);
                }
                if (canseeVideoList.size() < 3) {
                    canseeVideoList.clear();
                    if (mVideosData.size() > 3) {
                        for (int i = 0; i < 3; i++) {
                            canseeVideoList.add(mVideosData.get(i));
                        }
                    } else {
                        canseeVideoList.addAll(mVideosData);
                    }
                }
                mVideosAdapter.notifyDataSetChanged();
                break;
            case Action_Work_DEL:
                LogUtils.d("sxf", value.toString());
                break;
            case Action_PersonalWork:
                LogUtils.d("删除成功");
                // Same bookkeeping as the video delete: drop the work from both lists, toggle "更多"
                // on more than three, and refill a short preview from workList.
                if (seeWorkList.contains(currentDeletework))
                    seeWorkList.remove(currentDeletework);
                if (workList.contains(currentDeletework))
                    workList.remove(currentDeletework);


                if (workList.size() <= 3) {
                    moreWorks.setVisibility(View.INVISIBLE);
                } else {
                    moreWorks.setVisibility(View.VISIBLE);
                }
                if (seeWorkList.size() < 3) {
                    seeWorkList.clear();
                    if (workList.size() > 3) {
                        for (int i = 0; i < 3; i++) {
                            seeWorkList.add(workList.get(i));
                        }
                    } else {
                        seeWorkList.addAll(workList);
                    }
                }
                mWorksAdapter.notifyDataSetChanged();

                break;


            case Action_VedioList:
                workList.clear();
                seeWorkList.clear();

                // total arrives as a string and is parsed with Integer.parseInt.
                PersonalWork personalWork = new Gson().fromJson(value.toString(), PersonalWork.class);
                workList.addAll(personalWork.getData());

                int total = Integer.parseInt(personalWork.getTotal());
                if (!(workList.size() == 0) && workList != null) {
                    works_layout.setVisibility(View.VISIBLE);
                    seeWorkList.addAll(workList);
                    if (total <= 3) {
                        moreWorks.setClickable(false);
                        moreWorks.setVisibility(View.INVISIBLE);
                    } else {
                        moreWorks.setVisibility(View.VISIBLE);
                        moreWorks.setClickable(true);
                    }
                }
                // Runs even for an empty result so mWorksAdapter exists before any expand,
                // collapse or delete uses it.
                initWorkList();



                break;
            case Action_AllpersonWork:
                LogUtils.d("-------========Action_AllPerson===");
                seeWorkList.clear();
                workList.clear();
                // The full list replaces both lists; the section expanded by tv_more_works now
                // shows every loaded work.
                PersonalWork artwork = new Gson().fromJson(value.toString(), PersonalWork.class);
                workList.addAll(artwork.getData());
                seeWorkList.addAll(workList);
                mWorksAdapter.notifyDataSetChanged();
                break;
        }
    }

    private Opera currentDeletework;


    @Override
    public void onFinish(Object action) {
        super.onFinish(action);
        // Runs after every request, closing the dialog opened by setUpdateDate or updateImg.
        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 添加、修改或者删除图片
     *
     * @param pic
     */
    private void addLifePicOrUpdateOrDelete(String pic, boolean isDelete) {
        // Builds the new list in updatPics without touching mPicDatas, which changes only on
        // success. For example, deleting index 1 from [a,b,c,-1] gives [a,c,-1], sent as "a,c".
        // Replacing index 0 with x gives [x,b,c,-1].
        if (isDelete) {
            updatPics.clear();
            updatPics.addAll(mPicDatas);
            updatPics.remove(picIndex);
        } else {
            // Tapping the "-1" add slot adds a picture. The new picture goes to the front, ahead of
            // the existing entries, and keeps the trailing "-1" that listToString strips. For
            // example, [a,b,-1] becomes [new,a,b,-1], which is sent as "new,a,b".
            if (mPicDatas.get(picIndex).equals("-1")) {
                updatPics.clear();
                updatPics.add(pic);
                updatPics.addAll(mPicDatas);
            } else if (picIndex < mPicDatas.size()) {
                updatPics.clear();
                updatPics.addAll(mPicDatas);
                updatPics.set(picIndex, pic);
            }
        }

        upDatapicString = listToString(updatPics);
        setUpdateDate("pictures", upDatapicString, ServiceAction.Action_UpdatePics, "");
    }

    private String listToString(List<String> mDatas) {
        // Drops a trailing "-1" and joins the rest with commas. For example, [a,b,-1] gives "a,b"
        // and ten pictures give all ten. A list of size 0 or 1 returns the empty string, so ["-1"]
        // sends an empty value.
        String data = "";
        if (mDatas.size() > 1) {
            int length;
            if (mDatas.get(mDatas.size() - 1).equals("-1")) {
                length = mDatas.size() - 1;
            } else {
                length = mDatas.size();
            }

            for (int i = 0; i < length; i++) {
                if (i == 0)
                    data += mDatas.get(i);
                else
                    data += "," + mDatas.get(i);
            }
        }
        return data;
    }

    @Override
    public void onException(Object action, Object value) {
        super.onException(action, value);
        // Exceptions and failures both toast the text of the returned value.
        Utils.toast(getApplicationContext(), value.toString());
    }

    @Override
    public void onFaile(Object action, Object value) {
        super.onFaile(action, value);
        Utils.toast(getApplicationContext(), value.toString());
        if (action == ServiceAction.Action_Work_DEL) {
            LogUtils.d("sxf", value.toString());
        }


    }

    /**
     * workList holds every loaded work; seeWorkList is what the list shows, always its first three
     * or all of it.
     */
    private List<Opera> workList = new ArrayList<>();
    private List<Opera> seeWorkList = new ArrayList<>();


    /**
     * The FirstClick flags make only the first expand fetch the full list. videoTag and moreTag
     * are true while the sections are collapsed.
     */
    private boolean videoFirstClick = true;
    private boolean workFirstClick = true;
    private boolean videoTag = true;
    private boolean moreTag = true;
}
