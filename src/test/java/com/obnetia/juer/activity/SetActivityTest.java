/*
 * Exercises the settings screen, and the screens it opens, against the shared test backend and the
 * ShareSDK fields the tests control. Each test starts logged out, with sign-in set to succeed and
 * no third-party accounts. Results are read from the backend catalogue's users, reports and
 * sessions, from stored preferences, from toasts and from the shares ShareSDK recorded. spy wraps
 * a server route to capture request params, and logout is checked on the server session, the
 * cookie jar, the stored user, the broadcast and the Me tab.
 */
package com.obnetia.juer.activity;

import static com.obnetia.juer.activity.EditPeopleActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.obnetia.juer.Backend;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.R;
import com.obnetia.juer.server.Catalog;
import com.obnetia.juer.server.JuerServer;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.utils.PreferencesUtils;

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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Settings: cache, switches, invites, account binding, feedback and logout. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
    /**
     * Taken from the shared server before each test, so tests read and change its users and
     * reports directly.
     */
    private Catalog c;

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Before
    public void loggedOut() {
        c = Backend.server().catalog;
        // Clears any user an earlier test logged in, so each test starts logged out.
        UserService.getInstance().setUserBean(null, RuntimeEnvironment.getApplication());
        // Sign-ins succeed, and each test registers only the platform accounts it uses.
        ShareSDK.signInResult = ShareSDK.COMPLETE;
        ShareSDK.accounts.clear();
    }

    private static SetActivity open() {
        return Robolectric.buildActivity(SetActivity.class).setup().get();
    }

    /** The params each request to the route carries, from now on. */
    private List<Map<String, String>> spy(String route) {
        // The returned list is filled as requests arrive. Each request's params are copied before
        // the saved handler runs, and the route stays wrapped for the rest of the class.
        List<Map<String, String>> seen = new ArrayList<>();
        JuerServer.Handler h = Backend.server().routes.get("/" + route);
        Backend.server().routes.put("/" + route, r -> {
            seen.add(new HashMap<>(r.params));
            return h.handle(r);
        });
        return seen;
    }

    /** A third-party account as the server keeps it. */
    private static Map<String, Object> account(String source, String openId) {
        // Built as a plain map so contains() on a user's openUser list matches it by contents.
        Map<String, Object> m = new HashMap<>();
        m.put("source", source);
        m.put("openId", openId);
        return m;
    }

    @Test
    public void theCacheClearsTheSwitchesKeepTheirOwnSettingsAndInvitesAreShared() throws Exception {
        // 5000 bytes of cache show as 4.88KB, since 5000 / 1024 = 4.8828.
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.cache").toPath(), new byte[5000]);
        SetActivity set = open();
        assertEquals("4.88KB", text(set, R.id.count_cache));
        // The exit button stays hidden while no one is logged in.
        assertEquals(View.GONE, set.findViewById(R.id.tv_exit).getVisibility());
        set.findViewById(R.id.layout_clear_cache).performClick();
        assertEquals("0K", text(set, R.id.count_cache));
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());

        ((Switch) set.findViewById(R.id.set_BtnNetWarn)).setChecked(false);
        ((Switch) set.findViewById(R.id.set_net_warnning)).setChecked(true);
        // The asserts pair set_BtnNetWarn with TYPE_is_push_system and set_net_warnning with
        // Type_Notification; go by these pairings, not by the ids.
        assertFalse(PreferencesUtils.getBooleanDefultTrue(PreferencesUtils.TYPE_is_push_system));
        assertTrue(PreferencesUtils.getBooleanDefultTrue(PreferencesUtils.Type_Notification));
        ((Switch) set.findViewById(R.id.set_notification)).setChecked(false);
        ((Switch) set.findViewById(R.id.set_BtnNetWarn)).setChecked(true);
        // A fresh screen reads the stored values, so each switch shows the last state it was set
        // to.
        SetActivity again = open();
        assertTrue(((Switch) again.findViewById(R.id.set_BtnNetWarn)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.set_notification)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.set_net_warnning)).isChecked());

        again.findViewById(R.id.tv_invite).performClick();
        again.findViewById(R.id.tv_invite_wechat).performClick();
        // The latest recorded share is the one the WeChat invite just made.
        Platform.ShareParams shared = ShareSDK.shares.get(ShareSDK.shares.size() - 1);
        assertEquals("Wechat", shared.getPlatform());
        assertEquals("http://www.share.example/download/index.html", shared.getUrl());
        assertTrue(shared.getText().startsWith("传统戏剧晦涩难懂"));
        // The back button closes the invite panel and returns to the settings layout without
        // finishing the screen.
        again.findViewById(R.id.img_bac).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_setting_activity).getVisibility());
        assertFalse(again.isFinishing());
    }

    @Test
    public void bindingNeedsALoginSignsInAndLocksTheBoundPlatform() {
        SetActivity set = open();
        set.findViewById(R.id.tv_binding).performClick();
        // Logged out, binding shows a dialog and keeps the bind panel hidden.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, set.findViewById(R.id.ll_bind_user).getVisibility());

        // logged in with WeChat: WeChat shows bound
        ShareSDK.accounts.put("Wechat", new PlatformDb("Wechat", "wx_set", "微信戏迷", "", "m", "北京"));
        // Signs in through the login screen with the WeChat account registered above; that screen
        // finishes once the login succeeds.
        ChoiseLoginActivity login = Robolectric.buildActivity(ChoiseLoginActivity.class).setup().get();
        login.findViewById(R.id.img_wx).performClick();
        Backend.waitFor(login::isFinishing);
        String me = UserService.getInstance().getUserBean(login).getId();
        set = open();
        set.findViewById(R.id.tv_binding).performClick();
        Switch qq = (Switch) set.findViewById(R.id.switch_bind_qq), wechat = (Switch) set.findViewById(R.id.switch_bind_wechat);
        // The bound state arrives from the server, so the test waits for WeChat to show checked
        // and locked.
        Backend.waitFor(() -> wechat.isChecked() && !wechat.isEnabled());
        assertFalse(qq.isChecked());

        // Spied before the QQ tap so that request's params are captured.
        List<Map<String, String>> sent = spy("user/binding");
        ShareSDK.accounts.put("QQ", new PlatformDb("QQ", "qq_set", "QQ戏迷", "", "f", "上海"));
        qq.performClick();
        Backend.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(qq.isChecked());
        assertFalse(qq.isEnabled());
        // The platform's gender "f" is sent as "0", and the location is passed through.
        assertEquals("0", sent.get(0).get("sex"));
        assertEquals("上海", sent.get(0).get("location"));
        assertTrue(c.user(me).openUser.contains(account("QQ", "qq_set")));
        // A fresh screen reloads the bindings, and QQ stays checked and locked.
        set = open();
        set.findViewById(R.id.tv_binding).performClick();
        Switch qq2 = (Switch) set.findViewById(R.id.switch_bind_qq);
        Backend.waitFor(() -> qq2.isChecked() && !qq2.isEnabled());

        // a Weibo account already bound to u2 is refused
        c.user("u2").openUser.add(account("WB", "wb_u2"));
        // This account has a null location and the same openId the server holds for u2.
        ShareSDK.accounts.put("SinaWeibo", new PlatformDb("SinaWeibo", "wb_u2", "微博越韵", "", "f", null));
        Switch weibo = (Switch) set.findViewById(R.id.switch_bind_weibo);
        weibo.performClick();
        // A refused bind leaves the switch unchecked and enabled so it can be tried again.
        Backend.waitFor(() -> "该账号已绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(weibo.isChecked());
        assertTrue(weibo.isEnabled());
    }

    @Test
    public void feedbackSendsTheTextAndContactAndAFailureSaysSo() {
        SetActivity set = open();
        set.findViewById(R.id.tv_report).performClick();
        // Settings starts the report screen, which is then built from the captured intent.
        ReportActivity report = StartTest.open(shadowOf(set).getNextStartedActivity(), ReportActivity.class);
        report.findViewById(R.id.tv_right).performClick();
        // An empty submission reaches the server, and its missing-parameter message comes back as
        // the toast.
        Backend.waitFor(() -> "缺少参数 content".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(report.isFinishing());

        ((EditText) report.findViewById(R.id.et_report)).setText(" 希望多些越剧 ");
        ((EditText) report.findViewById(R.id.et_context)).setText("13800000000");
        report.findViewById(R.id.tv_right).performClick();
        Backend.waitFor(report::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> got = c.reports.get(c.reports.size() - 1);
        assertEquals("1", got.get("type"));
        // The feedback text arrives trimmed of its surrounding spaces.
        assertEquals("希望多些越剧", got.get("content"));
        assertEquals("13800000000", got.get("contact"));
    }

    @Test
    public void logoutEndsTheSessionClearsTheStoredUserAndTheMeTabOffersALogin() {
        Backend.music();
        Backend.login("u1");
        // Finds the session id cookie that the client's cookie jar sends to the backend.
        HttpUrl url = HttpUrl.get(Backend.server().base);
        String sid = null;
        for (Cookie k : SendActtionTool.client().cookieJar().loadForRequest(url)) if (k.name().equals("sid")) sid = k.value();
        assertEquals("u1", Backend.server().sessions.get(sid));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.ll_home_me).performClick();
        Backend.waitFor(() -> main.get().findViewById(R.id.tv_set) != null);
        main.get().findViewById(R.id.tv_set).performClick();
        SetActivity set = StartTest.open(shadowOf(main.get()).getNextStartedActivity(), SetActivity.class);
        // the screen's own load of the user is in before the tap, or its reply could store them again
        Backend.waitFor(Backend::answered);
        // Runs the main-thread work still queued, so that reply's handling is done before the tap.
        ShadowLooper.idleMainLooper();
        // Counting the broadcasts first gives the index of the one logout sends.
        int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        set.findViewById(R.id.tv_exit).performClick();
        Backend.waitFor(set::isFinishing);
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        // The server forgot the session, and the checks below show the client dropped the cookie
        // and the stored user.
        assertNull(Backend.server().sessions.get(sid));
        for (Cookie k : SendActtionTool.client().cookieJar().loadForRequest(url)) assertNotEquals("sid", k.name());
        assertNull(UserService.getInstance().getUserBean(set));
        assertEquals("", PreferencesUtils.getPreferences("U-I"));
        assertEquals("ACTION_LOGIN_CHANGE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(before).getAction());
        // Pausing and resuming makes the Me tab refresh to its logged-out state.
        main.pause().resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.ll_user).getVisibility());
    }
}
