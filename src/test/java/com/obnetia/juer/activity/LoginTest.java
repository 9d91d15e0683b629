/*
 * Drives the login screens under Robolectric against the server Backend starts once per class,
 * checking what a completed, cancelled or failed third-party sign-in and a phone-code login leave
 * behind. Each test starts logged out, with a receiver collecting every login-change broadcast
 * into changes. After each test the ShareSDK sign-in outcome is reset to COMPLETE and its
 * registered accounts are cleared, so a test that sets CANCEL or ERROR or adds an account cannot
 * leak into the next. Results are read back from UserService's stored user, the preferences and
 * the server's catalog.
 */
package com.obnetia.juer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.model.UserEntity;
import com.obnetia.juer.server.Catalog;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/** Third-party login through the sign-in stand-in, and phone login with a code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Every ACTION_LOGIN_CHANGE intent broadcast during a test; a new list per test instance,
     * filled by the receiver registered in loggedOut.
     */
    private final List<Intent> changes = new ArrayList<>();

    @BeforeClass
    public static void server() {
        // The catalog of this server persists across the class's tests, which is why the phone
        // test compares user counts before and after rather than absolute sizes.
        Backend.start();
    }

    @Before
    public void loggedOut() {
        // Clearing the stored user makes every test begin logged out, which the failure test
        // relies on when it asserts stored() is null.
        UserService.getInstance().setUserBean(null, RuntimeEnvironment.getApplication());
        // Registered on the application context so broadcasts sent from any of the activities are
        // caught.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.add(intent);
            }
        }, new IntentFilter(UserService.ACTION_LOGIN_CHANGE));
    }

    @After
    public void signInCompletes() {
        // Restores the default outcome so only the test that set CANCEL or ERROR sees it.
        ShareSDK.signInResult = ShareSDK.COMPLETE;
        ShareSDK.accounts.clear();
    }

    /**
     * The user UserService currently holds for the application, or null when logged out.
     */
    static UserEntity stored() {
        return UserService.getInstance().getUserBean(RuntimeEnvironment.getApplication());
    }

    static ChoiseLoginActivity choose() {
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be clicked at once.
        return Robolectric.buildActivity(ChoiseLoginActivity.class).setup().get();
    }

    @Test
    public void weChatLoginStoresTheUserTellsTheAppAndUploadsTheInterests() {
        // Registers an account for Wechat.NAME, so signing in on that platform returns this
        // profile, whose name the stored user must carry.
        ShareSDK.accounts.put(Wechat.NAME, new PlatformDb(Wechat.NAME, "wx-7", "微信戏迷", "", "f", "上海"));
        // Interests picked before logging in are kept in preferences as JSON; the login must
        // upload their category ids 3 and 5 and then empty the entry.
        PreferencesUtils.savePreferences(PreferencesUtils.TYPE_DATA_Classifation,
                "[{\"categoryId\":\"3\",\"name\":\"越剧\"},{\"categoryId\":\"5\",\"name\":\"豫剧\"}]");
        ChoiseLoginActivity login = choose();
        // Idling first lets anything the screen posts on start run before changes is cleared, so
        // the list afterwards holds only what the click caused.
        shadowOf(Looper.getMainLooper()).idle();
        changes.clear();
        login.findViewById(R.id.img_wx).performClick();
        // The activity finishes itself once the login round trip succeeds; waitFor polls until
        // then.
        Backend.waitFor(login::isFinishing);

        UserEntity user = stored();
        // Checks the profile's name, sex 0, and that the second uploaded interest is the user's
        // second category.
        assertEquals(Arrays.asList("微信戏迷", 0, "豫剧"), Arrays.asList(user.getUserName(), user.getSex(),
                user.getCategorys().get(1).getName()));
        // The user's id is also kept under the U-I preference key.
        assertEquals(user.getId(), PreferencesUtils.getPreferences("U-I"));
        assertFalse(changes.isEmpty());
        Catalog.User onServer = Backend.server().catalog.user(user.getId());
        assertEquals(Arrays.asList("3", "5"), onServer.categorys);
        // After the upload the local interests entry is emptied.
        assertEquals("", PreferencesUtils.getPreferences(PreferencesUtils.TYPE_DATA_Classifation));

        // the same account logs in as the same user
        UserService.getInstance().setUserBean(null, RuntimeEnvironment.getApplication());
        // A second login with the same registered account must map to the existing server user
        // instead of creating another.
        ChoiseLoginActivity again = choose();
        again.findViewById(R.id.img_wx).performClick();
        Backend.waitFor(again::isFinishing);
        assertEquals(user.getId(), stored().getId());
    }

    @Test
    public void aCancelledOrFailedSignInSaysSoAndStays() {
        ChoiseLoginActivity login = choose();
        // CANCEL and ERROR make the next sign-in report that outcome; the two other platform
        // buttons are used so each failure goes through its own click.
        ShareSDK.signInResult = ShareSDK.CANCEL;
        login.findViewById(R.id.img_qq).performClick();
        // The sign-in result is delivered on the main looper, so it must be idled before the toast
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.auth_cancel), ShadowToast.getTextOfLatestToast());
        ShareSDK.signInResult = ShareSDK.ERROR;
        login.findViewById(R.id.img_wb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
        // Neither failure closes the screen or stores a user.
        assertFalse(login.isFinishing());
        assertNull(stored());
    }

    @Test
    public void phoneLoginSendsACodeRefusesAWrongOneAndMakesTheAccount() {
        ChoiseLoginActivity choose = choose();
        choose.findViewById(R.id.img_phone).performClick();
        // The phone button starts LoginActivity; the captured intent is used to build it, so it
        // gets the same extras.
        Intent intent = shadowOf(choose).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.et_phone_login);
        EditText code = (EditText) login.findViewById(R.id.et_checkcode_login);
        TextView send = (TextView) login.findViewById(R.id.tv_sendcode);
        Catalog c = Backend.server().catalog;

        // Ten digits are rejected with a toast; eleven are accepted.
        phone.setText("1381234567");
        send.performClick();
        assertEquals("手机号码输入有误！", ShadowToast.getTextOfLatestToast());
        phone.setText("13812345678");
        send.performClick();
        // Sending starts a 30-second countdown on the button, which stays unclickable until it
        // ends.
        assertEquals("重新发送(30)", send.getText().toString());
        assertFalse(send.isClickable());
        Backend.waitFor(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        // The code the server generated for this number, read straight from its catalog.
        String sent = c.codes.get("13812345678");

        // Types a code sure to differ from the sent one: 4321 if the server sent 1234, otherwise
        // 1234.
        code.setText(sent.equals("1234") ? "4321" : "1234");
        login.findViewById(R.id.tv_right).performClick();
        Backend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(stored());

        // Users outlive the test, so the new account is checked as one more than before.
        int users = c.users.size();
        code.setText(sent);
        login.findViewById(R.id.tv_right).performClick();
        Backend.waitFor(login::isFinishing);
        assertEquals(users + 1, c.users.size());
        // A new phone account gets the number as its mobile and a default name built from its last
        // four digits.
        assertEquals(Arrays.asList("13812345678", "用户5678"), Arrays.asList(stored().getMobile(), stored().getUserName()));
        assertEquals(stored().getId(), PreferencesUtils.getPreferences("U-I"));

        // Advances the main looper one second at a time so each countdown tick runs; after 30 the
        // button shows its first label and is clickable again.
        for (int second = 0; second < 30; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isClickable());
    }
}
