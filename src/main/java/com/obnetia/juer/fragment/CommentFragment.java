/*
 * Runs a video's comment thread as a chat-style list. Rows whose author id matches the signed-in
 * user use the right-hand layout, and all others use the left-hand one. Pages are fetched from the
 * comment-list endpoint with a build-time cursor: "0" for the first page, then the oldest shown
 * comment's time on pull-to-refresh. Typed text and gift notices are posted to the add-comment
 * endpoint. Both replies arrive in onSuccess, which switches on the CommentAction: pages are
 * appended to pingluns (newest first) and copied reversed into currentPingLunList, the adapter's
 * list (oldest first), while lastTime, shared by both row delegates, decides which rows get a date
 * header.
 */
package com.obnetia.juer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.CommentAction;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.activity.PlayActivity;
import com.obnetia.juer.adapter.abslistview.CommonAdapter;
import com.obnetia.juer.adapter.abslistview.MultiItemTypeAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.adapter.abslistview.base.ItemViewDelegate;
import com.obnetia.juer.model.Content;
import com.obnetia.juer.model.GiftBean;
import com.obnetia.juer.model.MessageBean;
import com.obnetia.juer.model.Pinglun;
import com.obnetia.juer.model.ResultBean;
import com.obnetia.juer.model.UserEntity;
import com.obnetia.juer.model.VideoPinglun;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.DialogTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.CheckCode;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.MyRefreshLayout;
import com.obnetia.juer.view.RoundAngleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses Android lint's ValidFragment check for this class.
 */
@SuppressLint("ValidFragment")
public class CommentFragment extends BaseFragment {

    private View giftView;
    private ListView mPinglunListView;
    private Activity mActivity;

    private RelativeLayout empty_layout;
    private TextView empty_tv;
    private boolean isLogin = false;
    private EditText pintlunTv;
    /**
     * Comments held newest first; a posted comment is inserted at index 0 to keep that order. It
     * is created in initView, so a network reply handled before initView would find it null.
     */
    private List<VideoPinglun> pingluns = null;
    /**
     * The adapter's backing list, kept as pingluns in reverse (oldest at the top, newest at the
     * bottom). The adapter holds this same instance, so it is cleared and refilled in place, never
     * replaced.
     */
    private List<VideoPinglun> currentPingLunList = new ArrayList<VideoPinglun>();
    /**
     * Overwritten with the server total on each page and incremented by one per successful post.
     */
    private int commentCount = 0;
    private InputMethodManager imm;
    public MyRefreshLayout pullToRefreshListView;
    private CommonAdapter<VideoPinglun> playPinglunAdapter;
    /**
     * Read from the "iswrs" argument in setContentView and exposed through the accessors below.
     */
    private boolean showWrs;
    private String faceUrl;
    private String userName;
    /**
     * Payload of the latest post: sendPingLun serializes it and onSuccess stores it as the new
     * row's content. If another post replaces it before the reply arrives, the row built in
     * onSuccess shows the newer content.
     */
    private List<Content> mContents = new ArrayList<Content>();
    /**
     * finishInput posts only while this is empty; backClean resets it to empty.
     */
    private String toUserId = "";
    private String videoId = "";
    private String commentId = "";
    /**
     * Stays "0" until a signed-in user's id is loaded; sent with list requests and compared by
     * isMyMessage.
     */
    private String userId = "0";
    private Map<Long, String> timeMap = new HashMap<>();


    /**
     * Set per post by finishInput(List, boolean); onSuccess uses it only to pick the gift or
     * comment success toast.
     */
    private boolean isGift;

    /**
     * The gift button asks a signed-out user to log in, otherwise opens the gift dialog, but only
     * when the host is a PlayActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.giftView:
                mActivity = getActivity();
                if (UserService.getInstance().isNeedLogin(getContext())) {
                    DialogTool.createToLoginDialog(getContext());
                } else {
                    if (mActivity instanceof PlayActivity) {
                        PlayActivity act = (PlayActivity) mActivity;
                        act.showGiftDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the user fields because isMyMessage compares against userId. Re-binding every row
     * lets a user who just signed in see their own comments move to the right-hand layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!UserService.getInstance().isNeedLogin(getActivity())) {
            UserEntity bean = UserService.getInstance().getUserBean(getActivity());
            userId = bean.getId();
            userStatus = bean.getStatus();
            userName = bean.getUserName();
            faceUrl = bean.getFaceUrl();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requires arguments carrying "videoId"; getArguments() returning null would throw here.
     */
    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        if (!UserService.getInstance().isNeedLogin(getActivity())) {
            UserEntity bean = UserService.getInstance().getUserBean(getActivity());
            userId = bean.getId();
            userStatus = bean.getStatus();
            userName = bean.getUserName();
            faceUrl = bean.getFaceUrl();
        }
        videoId = getArguments().getString("videoId");
        showWrs = getArguments().getBoolean("iswrs");

        return inflater.inflate(R.layout.fragment_play, container, false);
    }

    public boolean isShowWrs() {
        return showWrs;
    }

    public void setShowWrs(boolean showWrs) {
        this.showWrs = showWrs;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public void initView(View rootView) {
        giftView = rootView.findViewById(R.id.giftView);
        giftView.setOnClickListener(this);
        empty_layout = (RelativeLayout) rootView
                .findViewById(R.id.empty_layout);
        empty_layout.setVisibility(View.VISIBLE);
        empty_tv = (TextView) rootView.findViewById(R.id.comment_emptytv);
        empty_tv.setVisibility(View.VISIBLE);
        // Tapping the empty placeholder reloads the first page with cursor "0", which makes it a
        // retry after a failed load.
        empty_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendPinglunList(videoId, "0");
            }
        });

        imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        pintlunTv = (EditText) rootView.findViewById(R.id.footbar_play);
        // Losing focus discards any unsent draft.
        pintlunTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    pintlunTv.setText("");
                }
            }
        });
        pintlunTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Returning true consumes the action so the editor does not handle it further.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    finishInput();
                    handled = true;
                }
                return handled;
            }
        });
        // Seeds lastTime with today's date before any row is bound, so a first-bound row dated
        // today gets no date header.
        getCurrentTime();

        pingluns = new ArrayList<VideoPinglun>();
        checkIfLogin();

        initAdapter(rootView);
    }

    private void checkIfLogin() {
        if (UserService.getInstance().isNeedLogin(getContext())) {
            isLogin = false;
        } else {
            isLogin = true;
        }
    }

    /**
     * Checks the text in order: empty after trim, then over the limit, then posted. For example, a
     * weighted length of 150 gives excess 10 and a toast asking to remove 10 characters; nothing
     * is sent.
     */
    protected void finishInput() {
        if (UserService.getInstance().isNeedLogin(getContext())) {
            pintlunTv.setText("");
            DialogTool.createToLoginDialog(getActivity());
        } else {
            String string = pintlunTv.getText().toString().trim();
            imm.hideSoftInputFromWindow(pintlunTv.getWindowToken(), 0);
            if (TextUtils.isEmpty(string)) {
                Utils.toast(getActivity(), "评论为空");
            } else {
                // The length from calculateWeiboLength is truncated to int before the 140 limit is
                // subtracted.
                int excess = (int) Utils.calculateWeiboLength(string) - 140;

                if (excess > 0) {
                    Utils.toast(getActivity(), "评论长度最大为140个汉字,已经超出" + excess
                            + "个字,请删减后再试。");
                } else {
                    // Cleared only on the path that sends, so a rejected draft stays editable.
                    pintlunTv.setText("");

                    List<Content> contents = new ArrayList<Content>();
                    Content content = new Content();
                    content.setType("1");
                    // Filtered first, then run through the sensitive-word check, and the checked
                    // text is what gets sent.
                    string = Utils.filterString(string);
                    string = CheckCode.checkSensitive(getActivity(), string);
                    content.setContent(string);
                    contents.add(0, content);

                    finishInput(contents, false);

                }
            }
        }
    }

    /**
     * Does two things: when hosted by PlayActivity it sends a type-3 gift message through
     * sendTanmu, and in every case it posts a text comment with the gift flag set.
     */
    public void initGiftPinglun(GiftBean bean, int num) {
        Activity act = getActivity();
        if (act instanceof PlayActivity) {
            UserEntity userEntity = UserService.getInstance().getUserBean(getContext());
            MessageBean msgBean = new MessageBean();
            msgBean.setFromUserId(userEntity.getId());
            msgBean.setFromUserName(userEntity.getUserName());
            msgBean.setFromUserPic(userEntity.getFaceUrl());
            msgBean.setBuildTime(System.currentTimeMillis());
            msgBean.setType(3);
            msgBean.setGifImgUrl(bean.getImgUrl());
            msgBean.setGiftId(bean.getId());
            msgBean.setGiftUserId("");
            msgBean.setGiftUserName("");
            msgBean.setCount(num);
            msgBean.setGiftName(bean.getName());
            msgBean.setMsg("  赠送" + num + "个\"" + bean.getName() + "\"");
            ((PlayActivity) act).sendTanmu(msgBean, true);
        }

        // Same filter and sensitive-word steps as typed comments, so the gift notice appears in
        // the list as an ordinary text row.
        String data = "  赠送了" + num + "个 \"" + bean.getName() + "\" ";
        List<Content> contents = new ArrayList<Content>();
        Content content = new Content();
        content.setType("1");
        data = Utils.filterString(data);
        data = CheckCode.checkSensitive(getActivity(), data);
        content.setContent(data);
        contents.add(0, content);

        finishInput(contents, true);

    }

    /**
     * Stores the payload and flag in fields because the reply handler in onSuccess reads them
     * after the request returns.
     */
    private void finishInput(List<Content> contents, boolean gift) {
        isGift = gift;
        mContents = contents;
        if (TextUtils.isEmpty(toUserId)) {
            sendPingLun();
        }
    }


    private MultiItemTypeAdapter mAdapter;

    private void initAdapter(View rootView) {
        pullToRefreshListView = (MyRefreshLayout) rootView
                .findViewById(R.id.listview_pinglun);
        pullToRefreshListView
                .setColorSchemeResources(R.color.red);

        // The spinner shows from the start; onSuccess, onFaile, onException and onFinish switch it
        // off.
        pullToRefreshListView.setRefreshing(true);
        pullToRefreshListView.setMode(MyRefreshLayout.Mode_both);
        pullToRefreshListView.setColorSchemeResources(R.color.red);
        mPinglunListView = (ListView) rootView.findViewById(R.id.listview);
        // Scrolling is driven only by the setSelection calls after each update.
        mPinglunListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);

        // Each row goes to whichever delegate's isForViewType accepts it; the two tests are exact
        // opposites, so every row with a user entity matches exactly one.
        mAdapter = new MultiItemTypeAdapter<>(getContext(), currentPingLunList);
        mAdapter.addItemViewDelegate(new MyMsgItem());
        mAdapter.addItemViewDelegate(new OthersMsgItem());

        mPinglunListView.setAdapter(mAdapter);
        pullToRefreshListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                LogUtils.d("--------pinglunList---refresh---");
                // Pull-to-refresh loads an older page only while fewer comments are shown than the
                // server total. For example, 20 shown of 45 requests the page before
                // lastBuildTime; 45 of 45 just stops the spinner.
                if (currentPingLunList.size() < totalCount) {
                    sendPinglunList(videoId, lastBuildTime);
                } else {
                    pullToRefreshListView.setRefreshing(false);
                }

            }
        });


        // Pulling up at the bottom only hides the indicator; no request is made.
        pullToRefreshListView.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                pullToRefreshListView.setLoading(false);
            }
        });


    }


    /**
     * Build time of the oldest shown comment, written by upRefresh and used as the cursor for the
     * next older page; null until a first page has been handled.
     */
    private String lastBuildTime;

    //毫秒转化为 "yyyy-MM-dd HH:mm" 格式的日期时间
    private String getDateTimeFromMillisecond(Long millisecond) {
        // The single space in the pattern lets callers split the result into the day part and the
        // hour-minute part.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(millisecond);
        String dateStr = simpleDateFormat.format(date);
        return dateStr;
    }

    public void getCurrentTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        currentTime = simpleDateFormat.format(date);
        lastTime = currentTime;
    }

    /**
     * Set by getCurrentTime; not read elsewhere in this class.
     */
    private String currentTime = "";
    /**
     * Day string of the last row that showed a header, shared by both delegates. Binding mutates
     * it, so its value depends on the order rows are bound.
     */
    private String lastTime = "";

    /**
     * A MultiItemView to show user's message.
     */
    public class MyMsgItem implements ItemViewDelegate<VideoPinglun> {


        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_right_chat_live;
        }

        @Override
        public boolean isForViewType(VideoPinglun item, int position) {
            // A null author id is never treated as the user's own, so such rows use the left-hand
            // layout.
            return isMyMessage(item.getUserEntity().getId());
        }

        /**
         * Binds one of the user's own rows: clears name and face, fills them from the user entity,
         * shows the last content piece, then decides the date header.
         */
        @Override
        public void convert(ViewHolder holder, final VideoPinglun videoPinglun, final int position) {

            TextView name_tv = holder.getView(R.id.tv_name_item);

            RoundAngleImageView user_icon = holder.getView(R.id.roungimg_item);
            TextView content_tv = holder.getView(R.id.tv_content_chat);


            TextView time_tv = holder.getView(R.id.tv_time);


            UserEntity userEntity = videoPinglun.getUserEntity();

            // A reused row shows no name or face of the user it showed before.
            name_tv.setText("");
            Glide.clear(user_icon);
            user_icon.setImageResource(R.mipmap.icon);
            if ((userEntity != null) && (userEntity.getUserName() != null)) {
                name_tv.setText(videoPinglun.getUserEntity().getUserName());
                if (userEntity.getFaceUrl() != null) {
                    BitmapTool.getInstance().display(user_icon, videoPinglun.getUserEntity().getFaceUrl());
                }
            }


            String content = "";
            // Only the last Content piece is displayed.
            List<Content> contentList = videoPinglun.getContent();
            if (contentList != null) {
                content = contentList.get(contentList.size() - 1).getContent();
            }

            if (content != null) {
                content_tv.setText(content);
            }
            long buildTime = videoPinglun.getBuildTime();
            // A zero build time skips both time views.
            if (buildTime != 0) {
                String[] time = getDateTimeFromMillisecond(buildTime).split(" ");
                TextView timeView = holder.getView(R.id.right_chat_time_tv);
                // Tag 0 means undecided, 1 means no header, 2 means header shown. Once set, the
                // tag keeps the decision when the row is re-bound while scrolling. Example:
                // lastTime is today and two rows are from yesterday; the first bound gets tag 2
                // and shows its day, making lastTime yesterday, so the second matches and gets tag
                // 1.
                if (videoPinglun.getTag() == 2) {
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(time[0]);
                    lastTime = time[0];
                } else if (lastTime.equals(time[0])) {

                    timeView.setVisibility(View.GONE);
                    videoPinglun.setTag(1);
                } else {
                    if (videoPinglun.getTag() == 0) {
                        videoPinglun.setTag(2);
                        timeView.setVisibility(View.VISIBLE);
                        timeView.setText(time[0]);
                        lastTime = time[0];
                    } else {
                        // A row already tagged 1 stays without a header even if lastTime has since
                        // moved to another day.
                        timeView.setVisibility(View.GONE);

                    }
                }

                // Shows the hour-minute half of the formatted time.
                time_tv.setText(time[1]);
            }

        }
    }


    /**
     * A MultiItemView to show others message.
     */
    public class OthersMsgItem implements ItemViewDelegate<VideoPinglun> {


        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_left_chat_live;
        }

        @Override
        public boolean isForViewType(VideoPinglun item, int position) {
            // The complement of MyMsgItem's test.
            return !isMyMessage(item.getUserEntity().getId());
        }

        /**
         * Same binding and date-header rules as MyMsgItem, using the left layout's view ids; it
         * also reads and writes the shared lastTime.
         */
        @Override
        public void convert(ViewHolder holder, final VideoPinglun videoPinglun, final int position) {

            TextView name_tv = holder.getView(R.id.tv_name_chat);

            RoundAngleImageView user_icon = holder.getView(R.id.roungimg_item);
            TextView content_tv = holder.getView(R.id.tv_content_chat);


            TextView time_tv = holder.getView(R.id.tv_time);


            UserEntity userEntity = videoPinglun.getUserEntity();

            // A reused row shows no name or face of the user it showed before.
            name_tv.setText("");
            Glide.clear(user_icon);
            user_icon.setImageResource(R.mipmap.icon);
            if ((userEntity != null) && (userEntity.getUserName() != null)) {
                name_tv.setText(videoPinglun.getUserEntity().getUserName());
                if (userEntity.getFaceUrl() != null) {
                    BitmapTool.getInstance().display(user_icon, videoPinglun.getUserEntity().getFaceUrl());
                }
            }


            String content = "";
            List<Content> contentList = videoPinglun.getContent();
            if (contentList != null) {
                content = contentList.get(contentList.size() - 1).getContent();
            }

            if (content != null) {
                content_tv.setText(content);
            }
            long buildTime = videoPinglun.getBuildTime();
            if (buildTime != 0) {
                String[] time = getDateTimeFromMillisecond(buildTime).split(" ");
                TextView timeView = holder.getView(R.id.left_chat_time_tv);
                if (videoPinglun.getTag() == 2) {
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(time[0]);
                    lastTime = time[0];
                } else if (lastTime.equals(time[0])) {

                    timeView.setVisibility(View.GONE);
                    videoPinglun.setTag(1);
                } else {
                    if (videoPinglun.getTag() == 0) {
                        videoPinglun.setTag(2);
                        timeView.setVisibility(View.VISIBLE);
                        timeView.setText(time[0]);
                        lastTime = time[0];
                    } else {
                        timeView.setVisibility(View.GONE);

                    }
                }

                time_tv.setText(time[1]);
            }

        }
    }


    /**
     * Clears only pingluns. currentPingLunList keeps its rows until the reply rebuilds it, so the
     * scroll position computed in onSuccess uses the old displayed count.
     */
    public void refresh() {
        if (pingluns != null) {
            pingluns.clear();
        }
        sendPinglunList(videoId, "0");
    }

    /**
     * 刷新列表并滚动到底部
     */
    private void downRefresh() {
        mAdapter.notifyDataSetChanged();
        // Size + 1 points past the last row index (size - 1), aiming the list at its end.
        mPinglunListView.setSelection(currentPingLunList.size() + 1);
    }

    /**
     * 记录最早一条评论的时间并刷新列表
     *
     * @param postion
     */
    private void upRefresh(int postion) {

        // Index 0 is the oldest displayed comment because the list is oldest first, so its build
        // time becomes the cursor for the next older page.
        if (currentPingLunList != null && currentPingLunList.size() > 0) {
            VideoPinglun laseVideoPinglun = currentPingLunList.get(0);
            if (laseVideoPinglun != null) {
                lastBuildTime = String.valueOf(laseVideoPinglun.getBuildTime());
            }
        }
        mAdapter.notifyDataSetChanged();
        // Example: 20 rows shown and 10 older arrive, so the position is 10 and row 9, the newest
        // of the added older rows, is selected, keeping the reader near where they were.
        mPinglunListView.setSelection(postion - 1);
    }

    // >>>>>>>>>> 回调，网络请求相关 >>>>>>>>>>

    private int totalCount = 0;

    @Override
    public void onSuccess(Object action, Object value) {
        // Stops the spinner before anything else, even when the fragment is no longer attached.
        pullToRefreshListView.setRefreshing(false);
        super.onSuccess(action, value);
        String jsonString = value.toString();
        // A reply arriving after the fragment has left its activity is dropped.
        if (getActivity() != null) {
            switch ((CommentAction) action) {
                case Action_addPinglun:
                    ResultBean<Pinglun> pinglunResult = new Gson().fromJson(jsonString, new TypeToken<ResultBean<Pinglun>>() {
                    }.getType());
                    Pinglun postedPinglun = pinglunResult.getData();

                    // Status 1 means accepted; any other status only shows the server's message.
                    if (pinglunResult.getStatus() == 1) {
                        if (isGift) {
                            Utils.toast(getContext(), "礼物赠送成功");
                        } else {
                            Utils.toast(getContext(), R.string.pinglun_success);
                        }
                        empty_layout.setVisibility(View.GONE);
                        mPinglunListView.setVisibility(View.VISIBLE);
                        // The row is built locally. Its id comes from the reply, name and face
                        // come from the cached user fields, and the author id comes from the
                        // reply's userId, which isMyMessage compares with userId.
                        VideoPinglun pinglun = new VideoPinglun();
                        pinglun.setId(postedPinglun.getId());

                        UserEntity entity = new UserEntity();
                        entity.setUserName(userName);
                        entity.setFaceUrl(faceUrl);
                        entity.setId(postedPinglun.getUserId());

                        pinglun.setUserEntity(entity);
                        // Uses the device clock, not a server time.
                        pinglun.setBuildTime(System.currentTimeMillis());
                        pinglun.setContent(mContents);
                        // Index 0 in pingluns and the end of currentPingLunList keep the two lists
                        // in reverse of each other.
                        pingluns.add(0, pinglun);
                        currentPingLunList.add(pinglun);
                        commentCount++;
                        // The server's total counts it too, so older comments are still asked for.
                        totalCount++;
                        downRefresh();

                    } else {
                        Utils.toast(getContext(), pinglunResult.getMessage());
                    }


                    break;

                case Action_getPinglunList:


                    ResultBean<List<VideoPinglun>> listResult = new Gson().fromJson(jsonString, new TypeToken<ResultBean<List<VideoPinglun>>>() {
                    }.getType());
                    // The server total replaces both counters, dropping any local increments.
                    totalCount = listResult.getTotal();
                    commentCount = listResult.getTotal();

                    // An older page lands at the end of pingluns, its oldest end.
                    pingluns.addAll(listResult.getData());

                    int size = pingluns.size();

                    // Number of newly added comments, counted before currentPingLunList is
                    // rebuilt; upRefresh scrolls by it.
                    int position = size - currentPingLunList.size();
                    if (pingluns.size() > 0 && pingluns != null) {
                        empty_tv.setVisibility(View.GONE);
                        empty_layout.setVisibility(View.GONE);
                        mPinglunListView.setVisibility(View.VISIBLE);
                        // Rebuilt in place, in reverse order, so the adapter's list instance is
                        // kept.
                        currentPingLunList.clear();
                        for (int i = pingluns.size() - 1; i >= 0; i--) {
                            currentPingLunList.add(pingluns.get(i));
                        }

                    } else {
                        empty_tv.setVisibility(View.VISIBLE);
                        empty_layout.setVisibility(View.VISIBLE);
                        mPinglunListView.setVisibility(View.GONE);
                    }
                    LogUtils.d("=======playfragment======pinglun--size--" + currentPingLunList.size());
                    upRefresh(position);

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Shows the placeholder so a tap retries the first page; the list's own visibility is left
     * unchanged.
     */
    @Override
    public void onFaile(Object action, Object value) {
        empty_tv.setVisibility(View.VISIBLE);
        empty_layout.setVisibility(View.VISIBLE);
        pullToRefreshListView.setRefreshing(false);
        pullToRefreshListView.setLoading(false);
        Utils.toast(getActivity(), value.toString());
    }

    @Override
    public void onException(Object action, Object value) {
        empty_tv.setVisibility(View.VISIBLE);
        empty_layout.setVisibility(View.VISIBLE);

        Utils.toast(getActivity(), "onException " + value.toString());
        pullToRefreshListView.setRefreshing(false);
        pullToRefreshListView.setLoading(false);

    }

    /**
     * Runs after either outcome, switching off both refresh and load indicators.
     */
    @Override
    public void onFinish(Object action) {
        pullToRefreshListView.setRefreshing(false);
        pullToRefreshListView.setLoading(false);
        super.onFinish(action);

        if (CommentAction.Action_getPinglunList == action) {
        }

    }

    // >>>>>>>>>> 回调，网络请求相关 END >>>>>>>>>>

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public String getToUserId() {
        return toUserId;
    }

    /**
     * Resets the reply target and draft text; with toUserId empty, finishInput posts again.
     */
    public void backClean() {
        toUserId = "";
        pintlunTv.setText("");
    }

    /**
     * Copied from the user bean and sent as the status of a new comment; list requests always send
     * "1" instead.
     */
    private int userStatus;

    // >>>>>>>>>> 发送/获取 评论列表 >>>>>>>>>>

    public void sendPinglunList(String videoId, String buildTime) {

        // buildTime is "0" for the first page, otherwise the millisecond string stored in
        // lastBuildTime.
        Map<String, String> params = UrlTool.getMapParams("resourceId", videoId, "buildTime", buildTime, "userId",
                userId, "resourceType", "1", "status", String.valueOf(1));
        LogUtils.d("videoId===" + videoId + "buildTime==" + buildTime + "userId==" + userId);
        // The reply comes back to this fragment's onSuccess tagged Action_getPinglunList.
        SendActtionTool.get(Constants.UserParams.URL_COMMENT_LIST,
                ServiceAction.Action_Comment, CommentAction.Action_getPinglunList, this, params);
    }

    /**
     * Sends mContents as a JSON array in the "content" parameter, together with the video id, user
     * id and userStatus.
     */
    private void sendPingLun() {
        String string = new Gson().toJson(mContents);
        Map<String, String> params = UrlTool.getMapParams("resourceId", videoId, "userId",
                userId, "resourceType", "1", "content", string, "status", String.valueOf(userStatus));
        SendActtionTool.get(Constants.UserParams.URL_ADD_COMMENT,
                ServiceAction.Action_Comment, CommentAction.Action_addPinglun, this, params);

    }

    /**
     * A null id is never the user's own; otherwise it is a plain string comparison with userId,
     * which is "0" while signed out.
     */
    private boolean isMyMessage(String itemId) {
        if (itemId == null) {
            return false;
        } else {
            return itemId.equals(userId);
        }
    }

    private boolean isVisibleToUser;

    /**
     * Records the visibility flag before passing it on to the base class.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    public boolean isVisibleToUser() {
        return isVisibleToUser;
    }


    /**
     * Callback carrying a user id and a praise status; this class only declares it and a field of
     * its type.
     */
    public interface OnDianZanListener {
        void onCompletion(String userId, int praiseStatus);
    }

    private OnDianZanListener dianZanListener;


}
