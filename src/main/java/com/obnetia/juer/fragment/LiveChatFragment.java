/*
 * Runs the chat panel of a live room on the RongIM chat-room service. Text and gift messages are
 * built as MessageBean objects, shown locally at once, then serialized with Gson into a
 * TextMessage and sent to the room whose id is held in mChatRoomId. Incoming TextMessages for that
 * room are parsed back into MessageBean, time-stamped on arrival, appended to the list on the list
 * view's thread, and handed to the hosting LiveActivity. Connecting and joining happen only for a
 * logged-in user and are retried from onResume until a join succeeds. The process-wide flag
 * ThreeAppParams.IS_CONNECT_SERVER lets a later instance skip reconnecting. initView must have
 * built the list and adapter before any message is sent or received.
 */
package com.obnetia.juer.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnetia.juer.R;
import com.obnetia.juer.activity.LiveActivity;
import com.obnetia.juer.adapter.abslistview.MultiItemTypeAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.adapter.abslistview.base.ItemViewDelegate;
import com.obnetia.juer.model.GiftBean;
import com.obnetia.juer.model.MessageBean;
import com.obnetia.juer.model.UserEntity;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.DialogTool;
import com.obnetia.juer.tool.TimeTool;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.ThreeAppParams;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.RoundAngleImageView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class LiveChatFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Adapter and list share one list object; rows are added only inside the Runnable posted in
     * updateAdapter.
     */
    MultiItemTypeAdapter mAdapter;
    List<MessageBean> mDatas;
    ListView mlistView;
    /**
     * Room id taken from the param1 argument or from setmChatRoomId; it is the target for join,
     * receive filtering, send and quit.
     */
    private String mChatRoomId;
    private String mParam2;
    private Activity mActivity;
    private EditText editText;
    private View giftView;
    /**
     * Set to true only when joinChatRoom succeeds; it stops onResume from reconnecting and decides
     * whether onDestroy quits the room.
     */
    private boolean hasEnteredChatroom;
    /**
     * Current user snapshot, read for sender fields and for isMyMessage; reloaded in onResume
     * while the room is not yet joined.
     */
    private UserEntity userEntity;

    /**
     * param1 becomes the chat room id; param2 is stored in mParam2.
     */
    public static LiveChatFragment newInstance(String param1, String param2) {
        LiveChatFragment fragment = new LiveChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ attributes are not applied from
        // the container.
        return inflater.inflate(R.layout.fragment_live_chat, null);
    }

    @Override
    public void initView(View rootView) {
        if (getArguments() != null) {
            mChatRoomId = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        editText = (EditText) rootView.findViewById(R.id.edittext);
        giftView = rootView.findViewById(R.id.giftView);
        giftView.setOnClickListener(this);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Passes only the Send action, or a non-null Enter key event whose actionId is not
                // IME_NULL; an Enter press reported with IME_NULL fails the first test and is
                // ignored.
                if (actionId != EditorInfo.IME_NULL && ((actionId == EditorInfo.IME_ACTION_SEND) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))) {
                    // Empty input shows a toast and leaves result false, so the event is not
                    // consumed.
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        Utils.toast(getContext(), "输入内容为空，不能发送");
                    } else {
                        LogUtils.d("actionId===" + actionId + "event====" + event);
                        // A user who must log in gets the login dialog, the keyboard is hidden and
                        // the typed text is discarded without sending.
                        if (UserService.getInstance().isNeedLogin(getContext())) {
                            DialogTool.createToLoginDialog(getContext());
                            LiveChatFragment.hideSoftInput(editText, getContext());
                            editText.setText("");
                        } else {
                            // The text is read before the field is cleared; only this branch
                            // returns true.
                            sendTextMessage(editText.getText().toString());
                            editText.setText("");
                            LiveChatFragment.hideSoftInput(editText, getContext());
                            result = true;
                        }
                    }
                }
                return result;
            }
        });
        // Loaded before the adapter is built because isMyMessage reads it when rows are bound.
        userEntity = UserService.getInstance().getUserBean(getContext());
        // Order matters: the list must exist before the adapter wraps it, and the adapter before
        // it is set on the ListView.
        initDatas();
        initAdapter();
        initRefreshAndLisnter(rootView);
    }

    /**
     * Setting a new id starts connect2Server at once, which joins this id when the user is logged
     * in.
     */
    public void setmChatRoomId(String chatroomId) {
        this.mChatRoomId = chatroomId;
        connect2Server();
    }


    @Override
    public void onClick(View v) {
        // Only giftView is handled: a user who must log in gets the login dialog, otherwise a
        // LiveActivity host opens its gift dialog; other hosts do nothing.
        switch (v.getId()) {
            case R.id.giftView:
                if (UserService.getInstance().isNeedLogin(getContext())) {
                    DialogTool.createToLoginDialog(getContext());
                } else {
                    if (mActivity instanceof LiveActivity) {
                        ((LiveActivity) mActivity).showGiftDialog();
                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Kept for the LiveActivity checks in onClick and updateAdapter.
        this.mActivity = context;
    }


    private void initRefreshAndLisnter(View rootView) {
        mlistView = (ListView) rootView.findViewById(R.id.lv_chats);
        mlistView.setAdapter(mAdapter);
    }

    private void initDatas() {
        LogUtils.d("---liveChatFragment--initDatas-----");
        mDatas = new ArrayList<>();
    }

    private void initAdapter() {
        mAdapter = new MultiItemTypeAdapter<>(getContext(), mDatas);
        mAdapter.addItemViewDelegate(new OtherMsgItemDelagate());
        mAdapter.addItemViewDelegate(new MyMsgItemDelagate());
    }

    /**
     * True only for a non-null item with a non-empty fromUserId equal to the current user's id; an
     * item with an empty fromUserId is treated as someone else's and uses the left layout.
     */
    private boolean isMyMessage(MessageBean item) {
        return item != null && !TextUtils.isEmpty(item.getFromUserId()) ? item.getFromUserId().equals(userEntity.getId()) : false;
    }

    /**
     * Type 3 is the value sendGiftMessage sets on gift messages.
     */
    private boolean isGiftMessage(MessageBean item) {
        return item.getType() == 3;
    }

    /**
     * Its predicate is the negation of MyMsgItemDelagate's, so each item matches exactly one of
     * the two registered delegates.
     */
    public class OtherMsgItemDelagate implements ItemViewDelegate<MessageBean> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_left_chat_live;
        }

        @Override
        public boolean isForViewType(MessageBean item, int position) {
            return !isMyMessage(item);
        }

        @Override
        public void convert(ViewHolder holder, MessageBean chatMessage, int position) {
            TextView name = holder.getView(R.id.tv_name_chat);
            RoundAngleImageView img = holder.getView(R.id.roungimg_item);
            TextView text = holder.getView(R.id.tv_content_chat);
            TextView time = holder.getView(R.id.tv_time);
            BitmapTool.getInstance().display(img, chatMessage.getFromUserPic());
            // buildTime is set locally both on send and on receipt, so received rows show arrival
            // time rather than the sender's clock.
            time.setText(TimeTool.getChatStringTime(chatMessage.getBuildTime()));
            name.setText(chatMessage.getFromUserName());
            text.setText(chatMessage.getMsg());
        }
    }

    public class GiftFaSongDelegate implements ItemViewDelegate<MessageBean> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_gift_fasong;
        }

        @Override
        public boolean isForViewType(MessageBean item, int position) {
            return !isGiftMessage(item);
        }

        @Override
        public void convert(ViewHolder holder, MessageBean message, int position) {
            holder.setText(R.id.gift_fasong_tv, message.getMsg());
        }
    }

    public class MyMsgItemDelagate implements ItemViewDelegate<MessageBean> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_right_chat_live;
        }

        @Override
        public boolean isForViewType(MessageBean item, int position) {
            return isMyMessage(item);
        }

        @Override
        public void convert(ViewHolder holder, MessageBean chatMessage, int position) {
            TextView name = holder.getView(R.id.tv_name_item);
            RoundAngleImageView img = holder.getView(R.id.roungimg_item);
            TextView text = holder.getView(R.id.tv_content_chat);
            TextView time = holder.getView(R.id.tv_time);
            BitmapTool.getInstance().display(img, chatMessage.getFromUserPic());
            time.setText(TimeTool.getChatStringTime(chatMessage.getBuildTime()));
            name.setText(chatMessage.getFromUserName());
            text.setText(chatMessage.getMsg());
        }
    }

    /**
     * Does nothing while login is needed. The static flag skips connect when an earlier call
     * already succeeded. Token and connect errors are only logged, so hasEnteredChatroom stays
     * false and the next onResume tries again.
     */
    private void connect2Server() {
        if (!UserService.getInstance().isNeedLogin(getContext())) {
            if (!ThreeAppParams.IS_CONNECT_SERVER) {
                LogUtils.d("开始连接融云服务");
                RongIMClient.connect(UserService.getInstance().getUserBean(getContext()).getRongcloudToken(), new RongIMClient.ConnectCallback() {
                    @Override
                    public void onTokenIncorrect() {
                        LogUtils.d("Token 已经过期");
                    }

                    @Override
                    public void onSuccess(String userId) {
                        LogUtils.d("连接融云成功");
                        ThreeAppParams.IS_CONNECT_SERVER = true;
                        joinToChatroom();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        LogUtils.d("连接融云失败" + errorCode);
                    }
                });
            } else {
                joinToChatroom();
            }
        }
    }

    private void joinToChatroom() {
        if (!TextUtils.isEmpty(mChatRoomId)) {
            // The second argument, 20, is joinChatRoom's count of existing room messages to fetch
            // on entry.
            RongIMClient.getInstance().joinChatRoom(mChatRoomId, 20, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    // The flag flips only here, inside the asynchronous callback.
                    hasEnteredChatroom = true;
                    LogUtils.d("加入聊天室成功_:" + mChatRoomId);
                    Utils.toast(getContext(), "加入聊天室成功");
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    LogUtils.d("加入聊天室失败_:" + errorCode);
                    Utils.toast(getContext(), "加入聊天室失败");
                }
            });
            // The receive listener is installed through a static setter, each time a join is
            // attempted, whatever the join result.
            RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                @Override
                public boolean onReceived(Message message, int left) {
                    // Only this room's messages carry chat-room JSON.
                    if (!TextUtils.equals(mChatRoomId, message.getTargetId())) {
                        return false;
                    }
                    MessageContent messageContent = message.getContent();
                    // A TextMessage without attached user info is logged and dropped, so senders
                    // must set UserInfo as sendMessageBean does.
                    UserInfo userInfo = messageContent.getUserInfo();
                    if(userInfo!=null){
                        LogUtils.d("userInfogetUserId--" + userInfo.getUserId());
                        LogUtils.d("userInfogetName--" + userInfo.getName());
                        LogUtils.d("getPortraitUri--" + userInfo.getPortraitUri());
                    }
                    LogUtils.d("onSent-TextMessage:" + left);
                    if (messageContent instanceof TextMessage) {
                        if (userInfo != null) {
                            LogUtils.d("messageContent===" + ((TextMessage) messageContent).getContent());
                            // The body is expected to be MessageBean JSON as written by
                            // sendMessageBean; the sender's buildTime is replaced with local
                            // receipt time.
                            MessageBean messageBean = new Gson().fromJson(((TextMessage) messageContent).getContent(), MessageBean.class);
                            messageBean.setBuildTime(System.currentTimeMillis());
                            updateAdapter(messageBean);
                        }
                    } else
                    {
                        //其他消息，自己来判断处理
                        LogUtils.d("onSent-其他消息，自己来判断处理" + messageContent.toString());
                    }
                    return false;
                }
            });

        } else {
            LogUtils.d("joinToChatroom-----" + mChatRoomId);
        }
    }

    /**
     * For gift messages the display text is rebuilt via initGiftMessgae before posting. The list
     * change is posted to mlistView so it runs on the view's thread whichever thread calls in.
     */
    private void updateAdapter(MessageBean messageBean) {
        if (messageBean.getType() == 3) {
            messageBean.setMsg(initGiftMessgae(messageBean));
        }
        mlistView.post(new Runnable() {
            @Override
            public void run() {
                mDatas.add(messageBean);
                mAdapter.notifyDataSetChanged();
                // Scrolls to the newest row, e.g. with 5 items it selects index 4.
                mlistView.setSelection(mDatas.size() - 1);
                // Each shown message, sent or received, is also passed to LiveActivity.sendTanmu
                // with false.
                if (mActivity instanceof LiveActivity) {
                    ((LiveActivity) mActivity).sendTanmu(messageBean, false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries connect and join until a join succeeds, reloading the user first so a login made
        // in the meantime is picked up.
        if (!UserService.getInstance().isNeedLogin(getContext())) {
            if (!hasEnteredChatroom) {
                userEntity = UserService.getInstance().getUserBean(getContext());
                connect2Server();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Leaving the live screen leaves its chat room, and the room's listener goes with it.
        if (hasEnteredChatroom) {
            RongIMClient.getInstance().quitChatRoom(mChatRoomId, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    LogUtils.d("退出聊天室成功_:" + mChatRoomId);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    LogUtils.d("退出聊天室失败_:" + errorCode);
                }
            });
        }
        // Cleared whether or not a join happened; super.onDestroy runs last.
        RongIMClient.setOnReceiveMessageListener(null);
        super.onDestroy();
    }

    /**
     * desc: 发送礼物的消息
     */
    public void sendGiftMessage(GiftBean bean, int num) {

        //初始化本地的消息,进行发送
        MessageBean msgBean = new MessageBean();
        // Sender fields come from userEntity, which initView loads.
        msgBean.setFromUserId(userEntity.getId());
        msgBean.setFromUserName(userEntity.getUserName());
        msgBean.setFromUserPic(userEntity.getFaceUrl());
        msgBean.setBuildTime(System.currentTimeMillis());

        //礼物的消息
        msgBean.setType(3);
        msgBean.setGifImgUrl(bean.getImgUrl());
        msgBean.setGiftId(bean.getId());
        // Gift recipient id and name are sent as empty strings.
        msgBean.setGiftUserId("");
        msgBean.setGiftUserName("");
        msgBean.setCount(num);
        msgBean.setGiftName(bean.getName());

        // For num 2 and gift name Rose this yields 赠送了2个 "Rose" with a trailing space;
        // updateAdapter rebuilds the same text from count and giftName for a logged-in user.
        msgBean.setMsg("赠送了" + num + "个 " + "\"" + bean.getName() + "\" ");
        sendMessageBean(msgBean);
    }

    /**
     * 初始化礼物的提示语.
     */
    public String initGiftMessgae(MessageBean msg) {
        // While login is needed the existing msg text is kept; otherwise the text is built from
        // count and giftName, so received gifts show text derived from the structured fields.
        if(UserService.getInstance().isNeedLogin(getContext())){
            return msg.getMsg();
        }
        return "赠送了" + msg.getCount() + "个 " + "\"" + msg.getGiftName() + "\" ";
    }

    public void sendTextMessage(String text) {
        LogUtils.d("sendTextMessage===" + text);
        //初始化本地的消息,进行发送
        MessageBean msgBean = new MessageBean();
        msgBean.setFromUserId(userEntity.getId());
        msgBean.setFromUserName(userEntity.getUserName());
        msgBean.setFromUserPic(userEntity.getFaceUrl());
        msgBean.setBuildTime(System.currentTimeMillis());

        // Type 1 marks a plain text message, as opposed to gift type 3.
        msgBean.setType(1);
        msgBean.setMsg(text);
        sendMessageBean(msgBean);
    }

    public void sendMessageBean(MessageBean msgBean) {
        // The local echo comes before the network send, and send failures are only logged, so the
        // row appears even when sending fails.
        updateAdapter(msgBean);
        // The whole bean travels as JSON in the text body; onReceived parses it back with Gson.
        TextMessage textmessage = TextMessage.obtain(new Gson().toJson(msgBean));
        LogUtils.d("id==" + userEntity.getId() +
                "name==" + userEntity.getUserName() +
                "faceurl==" + userEntity.getFaceUrl());
        // Attaching UserInfo is required, since the receiving side drops TextMessages without it;
        // the face URL is parsed into a Uri.
        textmessage.setUserInfo(new UserInfo(userEntity.getId(),
                userEntity.getUserName(),
                Uri.parse(userEntity.getFaceUrl())
        ));
        sendMessage(textmessage);
    }

    private void sendMessage(MessageContent message) {
        LogUtils.d("userID==" + userEntity.getId());
        // Sent as a CHATROOM conversation to mChatRoomId with empty push content and push data;
        // both callbacks only log the outcome.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, mChatRoomId, message, "", "", new RongIMClient.SendMessageCallback() {
            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                LogUtils.d("SendMessageCallback---onError----" + e.toString());
            }

            @Override
            public void onSuccess(Integer messageId) {
                LogUtils.d("SendMessageCallback---onSuccess");
            }
        }, new RongIMClient.ResultCallback<Message>() {

            @Override
            public void onSuccess(Message message) {
                LogUtils.d("ResultCallback---onSuccess");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtils.d("ResultCallback---onError----" + errorCode.toString());
            }
        });
    }

    /**
     * Hides the keyboard for the window that owns the given view, with flags 0.
     */
    public static void hideSoftInput(View view, Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
