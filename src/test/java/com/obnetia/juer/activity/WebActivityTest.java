/*
 * Tests the web screen: the agreement link from the login choice screen, a song's H5 page opened
 * from the home feed and its login through the page's JavaScript interface, and sharing that page.
 * page() fetches a URL through SendActtionTool's client, so the tests can check what the server
 * answers at the loaded address; UserMusicActivityTest calls it too.
 */
package com.obnetia.juer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obnetia.juer.Backend;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.R;
import com.obnetia.juer.server.Catalog;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.view.ShareDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import okhttp3.Request;

/** Web pages: the agreement, a resource's H5 page with its login, and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Before
    public void music() {
        Backend.music();
    }

    private static WebView web(WebActivity activity) {
        // The WebView is taken as the first child of the ll_user_agree container.
        return (WebView) ((LinearLayout) activity.findViewById(R.id.ll_user_agree)).getChildAt(0);
    }

    static String page(String url) throws Exception {
        // A synchronous call; its body is read as a string once.
        return SendActtionTool.client().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void theAgreementLinkShowsTheServersAgreement() throws Exception {
        ChoiseLoginActivity login = Robolectric.buildActivity(ChoiseLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_agree).performClick();
        WebActivity agreement = StartTest.open(shadowOf(login).getNextStartedActivity(), WebActivity.class);
        String url = shadowOf(web(agreement)).getLastLoadedUrl();
        assertEquals(Constants.URL_AGREEMENT, url);
        assertTrue(page(url).contains("用户协议</title></head><body>" + Backend.server().catalog.agreement));
        // The agreement page hides the share button.
        assertEquals(View.GONE, agreement.findViewById(R.id.iv_web_share).getVisibility());
    }

    /** The home feed's song page: the page asks for a login, and after one it shows the user. */
    @Test
    public void aSongPageAsksForALoginAndReloadsWithTheUser() throws Exception {
        Catalog c = Backend.server().catalog;
        WebActivity song = songPage(c);
        WebView web = web(song);
        // Before any login the U-I parameter is empty; the song m2 is asked for with type 3.
        assertEquals(c.h5 + "?U-I=&resourceId=m2&type=3", shadowOf(web).getLastLoadedUrl());
        assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains("myjs.loginForH5()"));

        ((WebActivity.JsUse) shadowOf(web).getJavascriptInterface("myjs")).loginForH5();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_logain).performClick();
        assertEquals(ChoiseLoginActivity.class.getName(), shadowOf(song).getNextStartedActivity().getComponent().getClassName());

        Backend.login("u1");
        // After the login the page is loaded again with U-I=u1, and that page shows the user's
        // name.
        Backend.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("U-I=u1&"));
        assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains(c.user("u1").userName));
    }

    private static WebActivity songPage(Catalog c) {
        MainActivity main = MainActivityTest.main();
        // Waits for the feed to fill and for the share image constant to match the server's
        // weiboImg, so sharing uses the current value.
        Backend.waitFor(() -> !Backend.texts(main).contains("暂无数据") && Constants.Share_Image_Wibo.equals(c.weiboImg));
        ListView list = (ListView) main.findViewById(R.id.lv_chats);
        // The adapter position is offset by the header count, then taken from where "song:m2" sits
        // in the feed's rows.
        list.getAdapter().getView(list.getHeaderViewsCount() + c.home.rows.indexOf("song:m2"), null, list).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return StartTest.open(intent, WebActivity.class);
    }

    @Test
    public void theShareButtonSharesThePageToThePickedPlatform() {
        Catalog c = Backend.server().catalog;
        // Saved and restored in finally, since the catalog is shared by all tests.
        String weibo = c.weiboImg;
        // Set before the feed loads, so the wait in songPage sees the app pick up this image.
        c.weiboImg = c.song("m2").bigImgUrl;
        try {
            WebActivity song = songPage(c);
            song.findViewById(R.id.iv_web_share).performClick();
            Dialog share = ShadowDialog.getLatestDialog();
            assertTrue(share instanceof ShareDialog);
            share.findViewById(R.id.tv_share_weibo).performClick();
            Platform.ShareParams shared = ShareSDK.shares.get(ShareSDK.shares.size() - 1);
            assertEquals("SinaWeibo", shared.getPlatform());
            String url = Constants.URL_Music_Share + "?resourceId=m2&type=3&isShare=true";
            assertEquals(url, shared.getUrl());
            assertTrue(shared.getText().startsWith(c.song("m2").name));
            // The first "http" in the text must be where the URL starts, so the link appears at
            // the end and nowhere before it.
            assertTrue(shared.getText(), shared.getText().endsWith(url) && shared.getText().indexOf("http") == shared.getText().length() - url.length());
            assertEquals(c.weiboImg, shared.getImageUrl());
        } finally {
            c.weiboImg = weibo;
        }
    }
}
