/*
 * Lists the user's chat conversations from the Rong IM client in a swipe-to-delete list and opens
 * a chat screen on tap. Each onResume, pull-to-refresh or incoming message connects if the client
 * is disconnected, reloads the conversation list into mDatas and asks the server for each
 * conversation partner's face and name. The replies arrive in onSuccess, which caches each user in
 * preferences as a comma-joined string keyed by "info" plus the id. updaData then copies those
 * cached values onto the conversations and refreshes the list. The title bar's right button clears
 * private conversations, and the bottom input bar stays hidden.
 */
package com.obnetia.juer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.adapter.BaseSwipListAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.model.ResultBean;
import com.obnetia.juer.model.UserEntity;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.TimeTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.utils.ThreeAppParams;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.MyRefreshLayout;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类描述:站内信的主页
 */
public class InnerLetterActivity extends BaseActivity {

  SwipeMenuListView mlistView;
  private TextView title, textClear;
  /**
   * Backs the adapter. It is refilled by each non-empty reload and edited by delete and clear,
   * each followed by notifyDataSetChanged.
   */
  private List<Conversation> mDatas;
  BaseSwipListAdapter<Conversation> mAdapter;
  MyRefreshLayout mRefreshLayout;
  EditText editText;//底部发布和回复评论的输入框

  int type;
  RelativeLayout buttomLayout;//输入框底部

  @Override
  public void setContentView(Bundle savedInstanceState) {
    setContentView(R.layout.activity_focous);
  }

  @Override
  public void findViewById() {
    editText = (EditText) findViewById(R.id.edittext);
    findViewById(R.id.img_bac).setOnClickListener(this);
    title = (TextView) findViewById(R.id.tv_title);
    textClear = (TextView) findViewById(R.id.tv_right);
    textClear.setOnClickListener(this);
    title.setText("站内信");
    textClear.setText("清空");
    buttomLayout = (RelativeLayout) findViewById(R.id.buttomLayout);
    buttomLayout.setVisibility(View.GONE);
    // The list must exist before initAdapter, which wraps this same instance.
    mDatas = new ArrayList<Conversation>();
    initAdapter();
    initRefreshAndLisnter();
  }


  @Override
  protected void onResume() {
    super.onResume();
    // Reloads every time the screen comes back to the front, so changes made while away, such as
    // messages read in a chat, are shown.
    getConversationList();
  }

  private void initRefreshAndLisnter() {
    mRefreshLayout = (MyRefreshLayout) findViewById(R.id.layout_refresh);
    mlistView = (SwipeMenuListView) findViewById(R.id.lv_focous);
    mlistView.setAdapter(mAdapter);
    SwipeMenuCreator creator = new SwipeMenuCreator() {

      @Override
      public void create(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(
                getApplicationContext());
        deleteItem.setBackground(new ColorDrawable(getResources().getColor(
                R.color.style_red)));
        deleteItem.setTitle("删除");
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitleSize(15);
        // Every row gets one red delete button whose width comes from the inneritem dimension.
        deleteItem.setWidth((int) (getResources().getDimension(R.dimen.inneritem)));
        menu.addMenuItem(deleteItem);
      }


    };
    mlistView.setMenuCreator(creator);

    mlistView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

      @Override
      public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Index 0 is the only menu item, the delete button created above.
        switch (index) {
          case 0:
            LogUtils.d("sxf", "deletedelete");
            final Conversation conversation = mDatas.get(position);
            // The row leaves mDatas only in the success callback, so a failed removal keeps it on
            // screen. After a successful removal, the conversation's unread status is also
            // cleared.
            RongIMClient.getInstance().removeConversation(conversation.getConversationType(), conversation.getTargetId(),
                    new RongIMClient.ResultCallback<Boolean>() {

                      @Override
                      public void onSuccess(Boolean aBoolean) {
                        //设置会话消息已读
                        RongIMClient.getInstance().clearMessagesUnreadStatus(conversation.getConversationType(),conversation.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {

                          @Override
                          public void onSuccess(Boolean aBoolean) {

                          }

                          @Override
                          public void onError(RongIMClient.ErrorCode errorCode) {

                          }
                        });
                        mDatas.remove(position);
                        mAdapter.notifyDataSetChanged();

                      }

                      @Override
                      public void onError(RongIMClient.ErrorCode errorCode) {
                        //删除失败
                        LogUtils.d("删除失败");
                      }
                    });

            break;
        }
        // false : 为动画运行完后隐藏菜单，关闭菜单，
        // true : 为不隐藏菜单，而是恢复回去
        return false;
      }
    });

    // 侧滑状态监听
    mlistView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
      @Override
      public void onSwipeStart(int position) {
        mRefreshLayout.setEnabled(false);//侧滑时禁止下拉刷新
        LogUtils.d("setOnSwipeListener---onSwipeStart");
      }

      @Override
      public void onSwipeEnd(int position) {
        mRefreshLayout.setEnabled(true);//允许下拉刷新
        LogUtils.d("setOnSwipeListener---onSwipeEnd");
      }
    });


    // 菜单打开和关闭监听，前者是打开时会调用，后者是关闭时调用
    mlistView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
      @Override
      public void onMenuOpen(int position) {
        LogUtils.d("onMenuOpenonMenuOpen");
      }

      @Override
      public void onMenuClose(int position) {
        LogUtils.d("onMenuCloseonMenuClose");
      }
    });

    // 将加速器设置成反弹模式
    mlistView.setCloseInterpolator(new BounceInterpolator());
    mlistView.setOpenInterpolator(new BounceInterpolator());

    // 每个item点击进去都跳转聊天页面
    mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Conversation conversation = mDatas.get(position);
        //设置会话消息已读
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversation.getConversationType(), conversation.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {

          @Override
          public void onSuccess(Boolean aBoolean) {

          }

          @Override
          public void onError(RongIMClient.ErrorCode errorCode) {

          }
        });
        /**
         * 获取系统总的未读数量
         */
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
          // Sums the unread counts of all conversations for the log only; nothing on this screen
          // uses the total.
          @Override
          public void onSuccess(List<Conversation> conversations) {
            int totalSize = 0;
            if (conversations != null) {
              if (conversations != null && conversations.size() > 0) {
                for (Conversation c : conversations) {
                  totalSize += c.getUnreadMessageCount();
                }

              }
              LogUtils.d("sxf", "清除后的数量===" + totalSize);
            }
          }

          @Override
          public void onError(RongIMClient.ErrorCode errorCode) {
            LogUtils.e(errorCode.toString());
          }

        });
        Intent intent = new Intent(InnerLetterActivity.this, ChatActivity.class);
        // The whole Conversation is passed as the extra "type", and the row position is used as
        // the request code.
        intent.putExtra("type", conversation);
        startActivityForResult(intent, position);

      }
    });

    mRefreshLayout.setColorSchemeResources(R.color.red);
    mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override
      public void onRefresh() {
        // 下拉刷新，重新获取会话列表
        getConversationList();
        // The spinner is stopped at once, and the asynchronous reload also stops it when it
        // returns.
        mRefreshLayout.setRefreshing(false);
      }
    });
  }

  private void getConversationList() {
    // Only the DISCONNECTED status triggers connect, which uses the Rong token stored on the user.
    // The list request below is sent without waiting for that connection.
    if (RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
      //连接融云服务器
      RongIMClient.connect(UserService.getInstance().getUserBean(this).getRongcloudToken(), new RongIMClient.ConnectCallback() {
        @Override
        public void onTokenIncorrect() {
          LogUtils.d("Token 已经过期");
        }

        @Override
        public void onSuccess(String s) {
          LogUtils.d("连接融云成功");
          // Records globally that the client is connected.
          ThreeAppParams.IS_CONNECT_SERVER = true;
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
          LogUtils.d("连接融云失败" + errorCode);
        }
      });
    }

    RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
      @Override
      public void onSuccess(List<Conversation> conversations) {
        mRefreshLayout.setRefreshing(false);
        // A null result only shows a toast and leaves the current rows unchanged.
        if (conversations == null) {
          Utils.toast("暂无消息哦");
        } else {
          // Sends one user lookup per conversation, built from that conversation's target id. The
          // answers come back through onSuccess.
          for (Conversation conversation : conversations) {

            StringBuffer sb = new StringBuffer();
            if (TextUtils.isEmpty(sb)) {
              sb.append(conversation.getTargetId());
            } else {
              sb.append("," + conversation.getSenderUserId());
            }
            getPeopleInfoList(sb.toString());

          }
          // An empty result leaves mDatas unchanged.
          if (conversations != null && conversations.size() > 0) {
            mDatas.clear();
            mDatas.addAll(conversations);
            mAdapter.notifyDataSetChanged();
          }
        }
      }

      @Override
      public void onError(RongIMClient.ErrorCode errorCode) {
        mRefreshLayout.setRefreshing(false);
        LogUtils.e(errorCode.toString());
      }
    });

    RongIMClient.getInstance();
    RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
      @Override
      public boolean onReceived(Message message, int i) {
        // Every incoming message triggers a full reload.
        getConversationList();
        return false;
      }
    });

  }


  private void initAdapter() {
    mAdapter = new BaseSwipListAdapter<Conversation>
            (this, mDatas, R.layout.item_inner_letter) {

      @Override
      protected void convert(ViewHolder viewHolder, Conversation item, int position) {
        ImageView iv_head = viewHolder.getView(R.id.roundimg_item);
        ImageView img_samlldot = viewHolder.getView(R.id.img_samlldot);
        TextView tv_name = viewHolder.getView(R.id.tv_name_item);
        TextView tv_tip = viewHolder.getView(R.id.tv_sign_item);
        TextView tv_time = viewHolder.getView(R.id.tv_time_item);
        TextView tv_num_item = viewHolder.getView(R.id.tv_num_item);
        // The row reads from mDatas by position.
        Conversation conversation = mDatas.get(position);
        // System rows show a dot, a fixed name and a fixed tip with the count hidden. Other rows
        // show the count only when unread messages exist.
        if (conversation != null && conversation.getConversationType() == Conversation.ConversationType.SYSTEM) {//如果是系统消息
          tv_num_item.setVisibility(View.GONE);
          img_samlldot.setVisibility(View.VISIBLE);
          tv_name.setText("系统消息");
          tv_tip.setText("这是系统消息提示啦~~");
        } else {
          img_samlldot.setVisibility(View.GONE);
          // Only a text latest message gives the tip, so a recycled row keeps none of another's.
          tv_tip.setText("");
          if (conversation.getUnreadMessageCount() == 0) {
            tv_num_item.setVisibility(View.GONE);
          } else {
            tv_num_item.setVisibility(View.VISIBLE);
          }
        }

        tv_time.setText(TimeTool.getTimeString(conversation.getReceivedTime(), InnerLetterActivity.this));
        // The count text is always written, even when its view is hidden.
        tv_num_item.setText(conversation.getUnreadMessageCount() + "");
        MessageContent content = conversation.getLatestMessage();
        if (content != null) {
          // Other message types leave the tip as set above: empty for user rows and the fixed text
          // for system rows.
          if (content instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) content;
            tv_tip.setText(textMessage.getContent());
          }
        }
        // Name and portrait are filled in on every row, a system row keeping its label. Their
        // values come from updaData.
        if (conversation.getConversationType() != Conversation.ConversationType.SYSTEM) {
          tv_name.setText(mDatas.get(position).getSenderUserName());
        }
        BitmapTool.getInstance()
                .display(iv_head, mDatas.get(position).getPortraitUrl());
      }
    };
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.img_bac:
        finish();
        break;
      case R.id.party_left_content:
        String data = (String) v.getTag();
        // Shows the view's tag string in a toast.
        Utils.toast(getApplicationContext(), "leftconten+data==" + data);
        break;
      case R.id.tv_right:
        //清空会话列表
        RongIMClient.getInstance().clearConversations(Conversation.ConversationType.PRIVATE);
        mDatas.clear();
        mAdapter.notifyDataSetChanged();
        break;
      default:
        break;
    }
  }


  private void getPeopleInfo(String userId) {
    Map<String, String> map = UrlTool.getMapParams("userId", userId);
    SendActtionTool.get(Constants.UserParams.URL_GET_ONE, this, ServiceAction.Action_User, this, map);
  }

  private void getPeopleInfoList(String ids) {
    // Asks for the users whose ids are in ids, passing "data,id,faceUrl,userName" under
    // Constants.FILTER. The reply comes back to onSuccess as Action_GetPeoInfoList.
    SendActtionTool.get(Constants.UserParams.URL_GETPEOPLE_LISTS, this, ServiceAction.Action_GetPeoInfoList, this, UrlTool.getMapParams("uids", ids, Constants.FILTER, "data,id,faceUrl,userName"));
  }


  @Override
  public void onSuccess(Object action, Object value) {
    super.onSuccess(action, value);
    // Only the people-list reply is handled here. A body that fails to parse, or has no data,
    // throws inside the try and is only logged, leaving the rows as they were.
    if (action == ServiceAction.Action_GetPeoInfoList) {
      try {
        ResultBean<List<UserEntity>> temp =
                new Gson().fromJson(value.toString(), new TypeToken<ResultBean<List<UserEntity>>>() {
                }.getType());
        List<UserEntity> data = temp.data;
        for (UserEntity userEntity : data) {
          // Stored as faceUrl,userName under "info" plus the user id. updaData reads it back using
          // each conversation's target id.
          PreferencesUtils.savePreferences("info" + userEntity.getId(), userEntity.getFaceUrl() + "," + userEntity.getUserName());
        }
        updaData();
      } catch (Exception e) {
        e.printStackTrace();
        LogUtils.e(e.toString());

      }
    }
  }

  private void updaData() {
    String preferences;
    // Runs after each lookup reply over every row, so rows whose user was not in this reply still
    // pick up any value cached earlier.
    for (Conversation conversation : mDatas) {
      // Values of three characters or fewer, such as "a,b", are skipped, and the row keeps its
      // previous portrait and name.
      preferences = PreferencesUtils.getPreferences("info" + conversation.getTargetId());
      // The cached value is split at its first comma. For example, "a.png,Li" gives the portrait
      // "a.png" and the name "Li", and "a.png," an empty name.
      if (preferences != null && preferences.length() > 3) {
        String[] split = preferences.split(",", 2);
        conversation.setPortraitUrl(split[0]);
        conversation.setSenderUserName(split[1]);
      }
    }
    mAdapter.notifyDataSetChanged();
  }

}
