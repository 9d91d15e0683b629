/*
 * Exercises the live-event screen against the test backend, with the user logged out and the IM
 * connection flag cleared before each test. open turns a catalog event into the model a row tap
 * passes to Utils.playMedia, then builds the activity from the intent that call queues. im sends
 * HTTP requests to the backend's IM routes as another user's client, to join, send, poll or read
 * history, and all flattens a list's rows into text for matching. The tests cover the stream or
 * state an event shows for its time, sending and receiving in the chat room, the login prompt, a
 * refused IM token, and gifts within or over the balance.
 */
package com.obnetia.juer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.model.FocusPictureModel;
import com.obnetia.juer.model.UserEntity;
import com.obnetia.juer.server.Catalog;
import com.obnetia.juer.server.JuerServer;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.utils.ThreeAppParams;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.GiftDialog;
import com.obnetia.juer.view.MyActionLiveVideoView;
import com.obnetia.juer.view.MyPanoActionLiveVideoView;
import com.lecloud.sdk.videoview.live.ActionLiveVideoView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/** The live screen: the event's stream or state, its chat room (login, empty text) and gifts. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    private Catalog c;
    private LiveActivity live;
    /**
     * Kept so a test can end the screen's lifecycle, which also leaves its chat room.
     */
    private ActivityController<LiveActivity> controller;

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Before
    public void loggedOut() {
        c = Backend.server().catalog;
        // Starts each test unconnected; several tests assert the flag stays false when no
        // connection succeeds.
        ThreeAppParams.IS_CONNECT_SERVER = false;
        // A null user bean means nobody is logged in.
        UserService.getInstance().setUserBean(null, RuntimeEnvironment.getApplication());
    }

    /** Opens the event as a tap on its row does. */
    private LiveActivity open(String videoId) {
        // Round-trips the event's focus entry through JSON so the app's model is built as it would
        // be from a server reply.
        FocusPictureModel<?> row = new Gson().fromJson(JuerServer.GSON.toJson(c.focus(c.live(videoId))), FocusPictureModel.class);
        Utils.playMedia(row, RuntimeEnvironment.getApplication());
        // playMedia starts the screen from the application context, so the intent is taken from
        // the application's queue.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        live = controller.get();
        return live;
    }

    private String text(int id) {
        return ((TextView) live.findViewById(id)).getText().toString();
    }

    /** Opens the event logged in as u1, with u2 in its chat room too. */
    private ListView chatAsU1WithU2(String videoId) throws Exception {
        Backend.login("u1");
        // u2 joins the room before u1 opens the screen, so u2's client can see what u1 sends.
        im("u2", "joinChatRoom", "chatRoomId", c.live(videoId).chatRoomId);
        open(videoId);
        // The join toast marks the point where u1's room join has finished.
        Backend.waitFor(() -> "加入聊天室成功".equals(ShadowToast.getTextOfLatestToast()));
        return (ListView) live.findViewById(R.id.lv_chats);
    }

    /** A request to the IM service as the user's own client makes it. */
    private String im(String user, String path, String... params) throws Exception {
        // The URL is the backend base plus im/path and the user's IM token.
        StringBuilder url = new StringBuilder(Backend.server().base + "im/" + path + "?token=" + c.imToken(c.user(user)));
        // params must come in name-value pairs; each value is URL-encoded as UTF-8, e.g.
        // ("type","CHATROOM") appends &type=CHATROOM.
        for (int i = 0; i < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        StringBuilder reply = new StringBuilder();
        try (InputStreamReader in = new InputStreamReader(new URL(url.toString()).openStream(), "UTF-8")) {
            // Reads the whole reply one character at a time until the end of the stream.
            for (int ch; (ch = in.read()) >= 0; ) {
                reply.append((char) ch);
            }
        }
        return reply.toString();
    }

    private static void send(EditText edit, String text) {
        edit.setText(text);
        // Firing the send action runs the screen's editor listener, as the keyboard's send key
        // would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** The texts of the list's rows, one row a line. */
    private static String all(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds every row, including rows that are not on
            // screen.
            texts(list.getAdapter().getView(i, null, list), s);
            s.append('\n');
        }
        return s.toString();
    }

    private static void texts(View v, StringBuilder s) {
        if (v instanceof TextView) {
            // Each TextView's text is followed by '|', so a row holding a sender and a message
            // reads as name|message|.
            s.append(((TextView) v).getText()).append('|');
        }
        // Recurses depth-first into children, so the texts come out in layout order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), s);
        }
    }

    @Test
    public void anEventOnShowsItsCoverAndNameAndPlaysItsStream() {
        open("l1");
        assertEquals(c.live("l1").name, text(R.id.tv_title));
        ViewGroup video = (ViewGroup) live.findViewById(R.id.layout_video);
        // Waits until the live player view becomes the video layout's first child.
        Backend.waitFor(() -> video.getChildAt(0) instanceof MyActionLiveVideoView);
        // the stand-in reports the activity, its stream, then prepared (208): the cover goes
        Backend.waitFor(() -> live.findViewById(R.id.img_cover).getVisibility() == View.GONE);
        // While the stream plays, the state text is empty.
        assertEquals("", text(R.id.tv_live_state));

        open("l4");
        ViewGroup pano = (ViewGroup) live.findViewById(R.id.layout_video);
        // Event l4 gets the panoramic player.
        Backend.waitFor(() -> pano.getChildAt(0) instanceof MyPanoActionLiveVideoView);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap on the player, which hides the
        // title bar.
        pano.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pano.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals(View.GONE, live.findViewById(R.id.layout_title).getVisibility());
    }

    /** Before its start or after its end an event shows its state and plays nothing. */
    @Test
    public void anEventNotOnShowsItsStateByTime() {
        open("l2");
        assertEquals("直播未开始", text(R.id.tv_live_state));
        open("l3");
        assertEquals("直播已结束", text(R.id.tv_live_state));
        // Waiting for the chat fragment lets the screen finish its setup before the video layout
        // is checked.
        Backend.waitFor(() -> live.getSupportFragmentManager().findFragmentById(R.id.layout_chat) != null);
        assertFalse(((ViewGroup) live.findViewById(R.id.layout_video)).getChildAt(0) instanceof ActionLiveVideoView);
        assertEquals(View.VISIBLE, live.findViewById(R.id.img_cover).getVisibility());
    }

    @Test
    public void theChatRoomShowsWhatIsSentAndWhatOthersSend() throws Exception {
        ListView chat = chatAsU1WithU2("l1");
        send((EditText) live.findViewById(R.id.edittext), "好！");
        Backend.waitFor(() -> all(chat).contains("好！"));
        Backend.waitFor(() -> {
            try {
                // history with count 1 returns the room's latest message, which must be the one
                // just sent.
                return im("u2", "history", "type", "CHATROOM", "targetId", "room1", "count", "1").contains("好！");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // u2's poll holds the message as well.
        assertTrue(im("u2", "poll").contains("好！"));

        // a private text to the watcher is no room message
        im("u2", "send", "type", "PRIVATE", "targetId", "u1", "userId", "u2", "userName", "越韵", "content", "在看直播吗");
        // A room message's content is JSON with the sender and a type-1 text; the list shows it as
        // name|message.
        im("u2", "send", "type", "CHATROOM", "targetId", "room1", "userId", "u2", "userName", "越韵",
                "content", "{\"fromUserId\":\"u2\",\"fromUserName\":\"越韵\",\"type\":1,\"msg\":\"唱得真好\"}");
        Backend.waitFor(() -> all(chat).contains("越韵|唱得真好"));
        // The overlay line shows the same message as the name, a full-width colon, then the
        // message.
        assertEquals("越韵：唱得真好", text(R.id.tv_tanmu));

        // leaving the screen leaves the room: its messages reach the watcher no more
        controller.pause().stop().destroy();
        List<String> got = new ArrayList<>();
        // Its success callback shows that the client calls made before it, including leaving the
        // room, have finished before the new listener is set.
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                got.add("the calls before are done");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        Backend.waitFor(() -> !got.isEmpty());
        // From here on, every received text is recorded.
        RongIMClient.setOnReceiveMessageListener((message, left) -> got.add(((TextMessage) message.getContent()).getContent()));
        im("u2", "send", "type", "CHATROOM", "targetId", "room1", "userId", "u2", "userName", "越韵",
                "content", "{\"fromUserId\":\"u2\",\"fromUserName\":\"越韵\",\"type\":1,\"msg\":\"散场了\"}");
        im("u2", "send", "type", "PRIVATE", "targetId", "u1", "userId", "u2", "userName", "越韵", "content", "明天见");
        // Waiting for the private message, sent after the room one, gives the room message time to
        // arrive; the assertion below shows it never did.
        Backend.waitFor(() -> got.contains("明天见"));
        assertFalse(got.toString().contains("散场了"));
    }

    /** Sending or giving needs a login (the prompt opens), and an empty text is not sent. */
    @Test
    public void chatNeedsALoginAndText() throws Exception {
        open("l1");
        Backend.waitFor(() -> live.findViewById(R.id.edittext) != null);
        EditText edit = (EditText) live.findViewById(R.id.edittext);
        send(edit, "无人登录");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt.findViewById(R.id.confirm_logain));
        // Logged out, sending opens the login prompt and the text is discarded rather than kept in
        // the field.
        assertEquals("", edit.getText().toString());
        prompt.dismiss();
        live.findViewById(R.id.giftView).performClick();
        // The gift button also opens the login prompt when nobody is logged in.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_logain));
        assertFalse(ThreeAppParams.IS_CONNECT_SERVER);

        chatAsU1WithU2("l1");
        // Drains u2's pending messages so the later poll sees only what arrives afterwards.
        im("u2", "poll");
        send((EditText) live.findViewById(R.id.edittext), "");
        assertEquals("输入内容为空，不能发送", ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        // An empty data array after half a second shows that the empty text was not sent.
        assertTrue(im("u2", "poll").contains("\"data\":[]"));
    }

    /** A stored login whose IM token the service refuses joins no chat room. */
    @Test
    public void aWrongImTokenJoinsNoRoom() throws Exception {
        UserEntity user = Backend.login("u1");
        String token = user.getRongcloudToken();
        // Appends an x to the token inside the stored user's JSON, so the IM service refuses it.
        user = new Gson().fromJson(new Gson().toJson(user).replace(token, token + "x"), UserEntity.class);
        UserService.getInstance().setUserBean(user, RuntimeEnvironment.getApplication());
        JuerServer.Handler connect = Backend.server().routes.get("/im/connect");
        boolean[] asked = {false};
        // Wraps the connect route to record that the client asked, then passes the request on
        // unchanged.
        Backend.server().routes.put("/im/connect", r -> {
            asked[0] = true;
            return connect.handle(r);
        });
        try {
            open("l1");
            Backend.waitFor(() -> asked[0]);
            // Half a second plus a drained main looper gives any join a chance to show before the
            // checks.
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            assertFalse(ThreeAppParams.IS_CONNECT_SERVER);
            assertNotEquals("加入聊天室成功", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores the original route so later tests connect normally.
            Backend.server().routes.put("/im/connect", connect);
        }
    }

    @Test
    public void aGiftWithinTheBalanceIsPaidAndAnnouncedInTheRoom() throws Exception {
        // u1 starts with a balance of 100.
        c.user("u1").mb = 100;
        ListView chat = chatAsU1WithU2("l1");
        im("u2", "poll");
        live.findViewById(R.id.giftView).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof GiftDialog);
        Dialog gifts = ShadowDialog.getLatestDialog();
        assertEquals("(剩余M豆:100)", ((TextView) gifts.findViewById(R.id.tv_left_mbs)).getText().toString());
        // One add raises the count from 1 to 2, which matches the 2 deducted below: 100 becomes
        // 98.
        gifts.findViewById(R.id.img_add).performClick();
        gifts.findViewById(R.id.tv_gift_send).performClick();
        Backend.waitFor(() -> "礼物赠送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(98, c.user("u1").mb);
        assertTrue(all(chat).contains("赠送了2个 \"鲜花\" "));
        Backend.waitFor(() -> {
            try {
                // The poll reply nests the gift message as escaped JSON, hence the escaped quotes
                // in the match.
                return im("u2", "poll").contains("\\\"giftName\\\":\\\"鲜花\\\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aGiftOverTheBalanceIsNotSent() throws Exception {
        // A balance of 1 cannot pay for the 2 gifts that the add below selects.
        c.user("u1").mb = 1;
        chatAsU1WithU2("l1");
        im("u2", "poll");
        live.findViewById(R.id.giftView).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof GiftDialog);
        Dialog gifts = ShadowDialog.getLatestDialog();
        gifts.findViewById(R.id.img_add).performClick();
        gifts.findViewById(R.id.tv_gift_send).performClick();
        assertEquals("M豆余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(1, c.user("u1").mb);
        assertTrue(gifts.isShowing());
        Thread.sleep(500);
        // The gift is refused locally: the balance is unchanged, the dialog stays open, and u2's
        // poll stays empty.
        assertTrue(im("u2", "poll").contains("\"data\":[]"));
    }
}
