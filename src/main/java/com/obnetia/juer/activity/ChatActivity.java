/*
 * Shows a one-to-one chat screen built on the RongIMClient messaging library. setContentView reads
 * the conversation passed in the intent; findViewById then connects if needed, registers a receive
 * listener, loads the latest history into mDatas, binds the list adapter and wires the input box.
 * Incoming messages from the chat partner and messages typed here are both appended to mDatas, the
 * single list the adapter renders, and two item delegates choose a right-hand or left-hand row by
 * comparing the sender id with the logged-in user's id. A global layout listener tracks the soft
 * keyboard by measuring the visible window frame.
 */
package com.obnetia.juer.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetia.juer.R;
import com.obnetia.juer.adapter.abslistview.MultiItemTypeAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.adapter.abslistview.base.ItemViewDelegate;
import com.obnetia.juer.model.UserEntity;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.TimeTool;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.ThreeAppParams;
import com.obnetia.juer.view.MyRefreshLayout;
import com.obnetia.juer.view.RoundAngleImageView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity{
    private MyRefreshLayout mRefreshLayout;
    private RelativeLayout buttomLayout;
    ListView mlistView;
    private EditText edittext;
    /**
     * Last text sent from the input box; sendMessage also passes it as the fourth argument of the
     * library send call.
     */
    private String content;
    MultiItemTypeAdapter mAdapter;
    /**
     * Backing list shared with mAdapter, which is built from this same instance in initAdapter, so
     * every add must be followed by notifyDataSetChanged to show up.
     */
    List<Message> mDatas;
    private String mChatRoomId;
    private Conversation.ConversationType mConversationType;
    private TextView title;
    Conversation mConversation;
    private String mChatName;
    private String mFaceUrl;
    UserEntity userEntity;
    private View ll_rootview;
    /**
     * Window height taken by the keyboard alone, computed as the hidden-state gap subtracted from
     * the shown-state gap.
     */
    private int keyBoardHeight;
    /**
     * Tracks whether the keyboard was open at the last layout pass, so scrolling and focus changes
     * fire once per open or close rather than on every layout.
     */
    private boolean isShowing=false;
    /**
     * Gap between the decor view and visible frame measured while the keyboard is hidden, such as
     * system bars.
     */
    private int hideHeight;
    @Override
    public void setContentView(Bundle savedInstanceState) {
        Intent intent=getIntent();
        if(intent!=null){
            // The "type" extra holds the whole Conversation; target id, partner name, portrait and
            // type are cached in fields for later use by listeners and delegates.
            mConversation=intent.getParcelableExtra("type");
            mChatRoomId=mConversation.getTargetId();
            mChatName=mConversation.getSenderUserName();
            mFaceUrl=mConversation.getPortraitUrl();
            mConversationType=mConversation.getConversationType();
        }
        setContentView(R.layout.activity_focous);
        // Keeps the keyboard closed when the screen opens, so the first layout passes measure the
        // hidden-state gap.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void findViewById() {
        ll_rootview=this.findViewById(R.id.ll_rootview);
        // Connecting starts before the list exists; joinToChatroom only registers a listener here,
        // and rows are added through updateAdapter later.
        connect2Server();
        ((TextView)findViewById(R.id.tv_right)).setVisibility(View.GONE);
        findViewById(R.id.img_bac).setOnClickListener(this);
        title=(TextView)findViewById(R.id.tv_title);
        title.setText(mChatName);
        userEntity= UserService.getInstance().getUserBean(this);
        edittext=(EditText)findViewById(R.id.edittext);
        edittext.setOnClickListener(this);
        edittext.setFocusableInTouchMode(true);
        buttomLayout=(RelativeLayout)findViewById(R.id.buttomLayout);
        buttomLayout.setOnClickListener(this);
        // Order matters: initDatas creates mDatas, initAdapter wraps that list, and
        // initRefreshAndLisnter gives the adapter to the ListView.
        initDatas();
        initAdapter();
        initRefreshAndLisnter();
        ll_rootview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect rect=new Rect();
                final View decorView=getWindow().getDecorView();//获取底层布局，在里面在进行view显示的
                decorView.getWindowVisibleDisplayFrame(rect);
                // Height hidden below the visible frame. Example: decor 1920, visible frame 1100
                // tall gives 820, which exceeds 1920/3 = 640, so the keyboard counts as shown;
                // with hideHeight 72, keyBoardHeight becomes 748.
                int heightDiff=decorView.getHeight()-(rect.bottom-rect.top);
                if (heightDiff > (decorView.getHeight()/3))
                {//说明键盘出现了
                    keyBoardHeight=heightDiff-hideHeight;
                    if (!isShowing)
                    {
                        isShowing=true;
                        // Scrolls to the end so the newest message stays visible above the
                        // keyboard.
                        mlistView.smoothScrollToPosition(mDatas.size());
                    }
                }else{
                    if (isShowing) {
                        isShowing=false;
                        // Moves focus off the input box to the title once the keyboard closes.
                        title.requestFocus();
                    }
                    hideHeight=heightDiff;
                }
            }
        });
    }

    private void connect2Server() {
        // Connects only when fully disconnected; in any other status it goes straight to
        // registering the listener.
        if (RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
            LogUtils.d("开始连接融云服务");
            // The token comes from the stored user bean; on success a global flag records the
            // connection before the listener is registered.
            RongIMClient.connect(UserService.getInstance().getUserBean(this).getRongcloudToken(), (new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    LogUtils.d("Token 已经过期");
                }

                @Override
                public void onSuccess(String s) {
                    LogUtils.d("连接融云成功");
                    ThreeAppParams.IS_CONNECT_SERVER = true;
                    joinToChatroom();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    LogUtils.d("连接融云失败" + errorCode);
                }
            }));
        } else {
            joinToChatroom();
        }
    }

    private void joinToChatroom() {
        // Without a target id no listener is registered, so nothing received will reach this
        // screen.
        if (TextUtils.isEmpty(mChatRoomId)) {
            LogUtils.d("joinToChatroom-----" + mChatRoomId);
        }else{
            // Replaces any receive listener set earlier, since the library holds one at a time;
            // onPause clears it when the screen finishes.
            RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                @Override
                public boolean onReceived(final Message message, int left) {
                    // Keeps only messages whose sender id equals the conversation target id;
                    // everything else is ignored here.
                    if (!TextUtils.equals(mChatRoomId,message.getSenderUserId())){
                        return false;
                    }else {
                        MessageContent messageContent=message.getContent();
                        UserInfo userInfo=messageContent.getUserInfo();
                        if (userInfo!=null){
                            LogUtils.d("userInfogetUserId--"+userInfo.getUserId());
                            LogUtils.d("userInfogetName--"+userInfo.getName());
                            LogUtils.d("getPortraitUri--"+userInfo.getPortraitUri());
                        }
                        LogUtils.d("onSent-TextMessage:" + left);
                        // Only text messages carrying user info are shown; their extra is
                        // overwritten with the local receive time in milliseconds.
                        if (messageContent instanceof TextMessage&&userInfo!=null) {
                            ((TextMessage) messageContent).setExtra(String.valueOf(System.currentTimeMillis()));
                            updateAdapter(message);
                        }
                    }
                    // Returns false for every message, kept or not.
                    return false;
                }
            });
        }
    }

    private void updateAdapter(final Message message) {
        // Posting runs the list change on the view's UI thread, where adapter data and
        // notifications must be changed, then jumps to the new last row.
        mlistView.post(new Runnable() {
            @Override
            public void run() {
                mDatas.add(message);
                mAdapter.notifyDataSetChanged();
                mlistView.setSelection(mDatas.size()-1);
            }
        });
    }

    private void initRefreshAndLisnter() {
        mRefreshLayout=(MyRefreshLayout) findViewById(R.id.layout_refresh);
        mlistView=(ListView)findViewById(R.id.lv_focous);
        mlistView.setAdapter(mAdapter);
        edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's send action is handled; empty text falls through and returns
                // false, leaving the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEND)
                {
                    content=edittext.getText().toString();
                    if(TextUtils.isEmpty(content)||content.length()==0){
                    }else {
                        sendTextMessage(content);
                       // Clearing the box after sending prevents the same text being resent;
                       // returning true consumes the action.
                       edittext.setText("");
                        return true;
                    }
                }
                return false;
            }
        });
        mRefreshLayout.setColorSchemeResources(R.color.red);
        // 刷新监听。
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh loads nothing; it just stops the spinner after 1000 ms.
                mRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });
        mRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Likewise the bottom load only hides its indicator after 1000 ms.
                mRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setLoading(false);


                    }
                }, 1000);
            }
        });
    }

    private void initDatas() {
        mDatas=new ArrayList<Message>();
        // Fetches at most 20 messages. They are added in reverse of the returned order.
        RongIMClient.getInstance().getLatestMessages(mConversationType, mChatRoomId, 20, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(final List<Message> messages) {
                if (messages != null && messages.size() > 0) {
                    int size = messages.size();
                    for (int i = size - 1; i >= 0; i--) {
                        Message msg = messages.get(i);
                        mDatas.add(msg);
                    }
                    // The callback fills the list that mAdapter already wraps, so a notify is
                    // enough; on error or empty results the list stays empty.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    private void initAdapter() {
        // Both delegates are registered; their isForViewType checks are exact opposites, so each
        // message matches exactly one of them.
        mAdapter=new MultiItemTypeAdapter<Message>(this,mDatas);
        mAdapter.addItemViewDelegate(new OtherMsgItemDelagate());
        mAdapter.addItemViewDelegate(new MyMsgItemDelagate());
    }

    /**
     * Renders the logged-in user's own messages with the right-hand layout and their stored face
     * image.
     */
    public class MyMsgItemDelagate implements ItemViewDelegate<Message> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_right_chat_live;
        }

        @Override
        public boolean isForViewType(Message item, int position) {
            // A message is mine when its user info id equals the logged-in user's id; messages
            // built in sendTextMessage carry that id.
            return  isMyMessage(item.getContent())? true:false;
        }

        @Override
        public void convert(ViewHolder holder, Message message, int position) {
            MessageContent item=message.getContent();
            // Non-text content leaves the row as inflated; name, time and text are filled only
            // when user info is present.
            if (item instanceof TextMessage){
                TextView itemNameView=holder.getView(R.id.tv_name_item);
                RoundAngleImageView itemFaceView=holder.getView(R.id.roungimg_item);
                BitmapTool.getInstance().display(itemFaceView,userEntity.getFaceUrl());
                TextView contentView=holder.getView(R.id.tv_content_chat);
                TextView timeView=holder.getView(R.id.tv_time);
                UserInfo userinfo=item.getUserInfo();
                if (userinfo!=null){
                    timeView.setText(TimeTool.getChatStringTime(message.getSentTime()));
                    itemNameView.setText(userinfo.getName());
                    contentView.setText(((TextMessage) item).getContent());
                }
            }

        }

    }
    private boolean isMyMessage(MessageContent item) {
        // Null content, missing user info or an empty user id all count as not mine, so such
        // messages render on the left.
        if (item==null||item.getUserInfo()==null||TextUtils.isEmpty(item.getUserInfo().getUserId())){
            return false;
        }
        if(item.getUserInfo().getUserId().equals(userEntity.getId())){
            return true;
        }
        return false;
    }

    /**
     * Renders the partner's messages with the left-hand layout, using the name and portrait cached
     * from the conversation rather than the message's own user info.
     */
    public class OtherMsgItemDelagate implements ItemViewDelegate<Message> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_left_chat_live;
        }

        @Override
        public boolean isForViewType(Message item, int position) {
            return !isMyMessage(item.getContent())? true:false;
        }

        @Override
        public void convert(ViewHolder holder, Message message, int position) {
            MessageContent item=message.getContent();
            if (item instanceof TextMessage){
                TextView itemNameView=holder.getView(R.id.tv_name_chat);
                RoundAngleImageView itemFaceView=holder.getView(R.id.roungimg_item);
                TextView contentView=holder.getView(R.id.tv_content_chat);
                TextView timeView=holder.getView(R.id.tv_time);
                UserInfo userinfo=item.getUserInfo();
                BitmapTool.getInstance().display(itemFaceView,mFaceUrl);
                if (userinfo!=null){
                    timeView.setText(TimeTool.getChatStringTime(message.getSentTime()));
                    itemNameView.setText(mChatName);
                    contentView.setText(((TextMessage) item).getContent());
                }
            }

        }

    }
    @Override
    public void onClick(View view) {
        // Only the back image is handled; clicks on the input box and bottom bar fall through with
        // no action.
        switch (view.getId()){
            case R.id.img_bac:
                finish();
                break;
        }
    }
    /**
     * Shows the message locally before sending it, so the row appears even if the send later
     * fails; returns the built TextMessage.
     */
    public TextMessage sendTextMessage(String editText)
    {
        LogUtils.d("sendTextMessage==="+editText);
        TextMessage textmessage=TextMessage.obtain(editText);
        // Attaching the current user's id, name and face URL is what makes isMyMessage place this
        // row on the right.
        textmessage.setUserInfo(new UserInfo(userEntity.getId(),userEntity.getUserName(), Uri.parse(userEntity.getFaceUrl())));
       // The extra carries the creation time in milliseconds, as it does for received messages.
       textmessage.setExtra(String.valueOf(System.currentTimeMillis()));
        //文本框加入消息队列
        mDatas.add(getMessageFromMessageContent(textmessage));
        //刷新消息界面
        mAdapter.notifyDataSetChanged();
        //置底部
        mlistView.smoothScrollToPosition(mDatas.size());

        /** 发送消息 */
        sendMessage(textmessage);

        return textmessage;
    }
    private void sendMessage(MessageContent message) {
        LogUtils.d("userID=="+userEntity.getId());
        // The message is sent as a private conversation to mChatRoomId; both callbacks only log
        // the outcome.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, mChatRoomId, message, content,
                "", new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                        LogUtils.d("SendMessageCallback---onError----"+e.toString());
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        LogUtils.d("SendMessageCallback---onSuccess");
                    }
                }, new RongIMClient.ResultCallback<Message>() {

                    @Override
                    public void onSuccess(Message message) {
                        LogUtils.d("ResultCallback---onSuccess");
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        LogUtils.d("ResultCallback---onError----"+errorCode.toString());
                    }
                });
    }
    @NonNull
    private Message getMessageFromMessageContent(MessageContent messageContent) {
        // Builds a display-only Message holding just the content and the current time, which the
        // delegates use for the time label.
        Message message=new Message();
        message.setSentTime(System.currentTimeMillis());

        message.setContent(messageContent);
        return message;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the chat drops its receive listener, which holds this screen. It goes here, not
        // at destroy, so the inbox's own listener, set again as it resumes, stays.
        if (isFinishing()) {
            RongIMClient.setOnReceiveMessageListener(null);
        }
        // Marks the conversation read on every pause, not just when finishing.
        RongIMClient.getInstance().clearMessagesUnreadStatus(mConversationType, mChatRoomId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }
}
