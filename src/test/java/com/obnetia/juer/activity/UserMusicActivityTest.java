/*
 * Tests the played-work screen end to end against the shared test server: a work opened by its
 * "id" extra, or a local take opened by its "index" extra, plays through the shared MusicService.
 * It shows its uploader and lyrics and walks through the uploader's other works page by page.
 * Follow, report, profile, sing and share are driven by tapping views and read back from the
 * server catalog, the started intents and the latest dialog and toast. open() sets screen and work
 * for each test, and leave() winds that screen down, so each test starts with its own screen while
 * the service comes from Backend.music() before each one.
 */
package com.obnetia.juer.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.model.Radio;
import com.obnetia.juer.server.Catalog;
import com.obnetia.juer.server.JuerServer;
import com.obnetia.juer.services.MusicService;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.PreferencesUtils;

import cn.sharesdk.framework.ShareSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static com.obnetia.juer.activity.FmActivityTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserMusicActivityTest {
    /**
     * Taken from Backend.music() before each test; waitForWork polls its isPlaying, and the resume
     * checks read its position.
     */
    private MusicService service;
    private UserMusicActivity work;
    /**
     * Stays null until a test opens a screen, which is why leave() checks it before winding down.
     */
    private ActivityController<UserMusicActivity> screen;

    @BeforeClass
    public static void server() {
        // Runs once for the class as @BeforeClass, so every test here uses the same server and
        // catalog.
        Backend.start();
    }

    @Before
    public void setUp() {
        service = Backend.music();
    }

    /** Leaves the screen as a user does: its polling thread stops and its window goes, so neither reaches later tests. */
    @After
    public void leave() {
        if (screen != null) {
            // Steps through the lifecycle in its usual order, so the screen's own pause and stop
            // handling runs before it is destroyed.
            screen.pause().stop().destroy();
        }
    }

    /** Opens a work as Utils.intentToWorkActivity does (from the rank, the community, a share). */
    private void open(String id) {
        // The id is the only input; the screen fetches the work itself, which is why callers wait
        // on waitForWork afterwards.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMusicActivity.class).putExtra("id", id);
        // setup() drives the activity through create, start and resume, so the screen is live and
        // visible when this returns.
        screen = Robolectric.buildActivity(UserMusicActivity.class, intent).setup();
        work = screen.get();
    }

    private String title() {
        return ((TextView) work.findViewById(R.id.tv_title)).getText().toString();
    }

    private void waitForWork(String title) {
        // Waits for the title and playback together, so a test does not go on while the title is
        // already set but the service has not started the work.
        Backend.waitFor(() -> title.equals(title()) && service.isPlaying());
    }

    private void tap(int id) {
        work.findViewById(id).performClick();
    }

    @Test
    public void workPlaysWithItsUploaderThenTheirOtherWorksPageByPage() throws Exception {
        // The catalog object is kept so its viewCount can be compared with the value read before
        // the screen opened.
        Catalog.Work w6 = Backend.server().catalog.work("w6");
        int views = w6.viewCount;
        open("w6");
        waitForWork("春秋亭 再唱");
        assertTrue(Backend.texts(work).containsAll(Arrays.asList("戏迷小王", "28", "爱听京剧")));
        assertTrue(work.findViewById(R.id.pager_img).isShown());
        // Polled rather than asserted, since the count rises on the server some time after the
        // screen opens; it must rise by exactly one.
        Backend.waitFor(() -> w6.viewCount == views + 1);
        // the song's lyrics, line by line as it plays
        step(2500);
        Backend.waitFor(() -> "一声锣鼓起东风".equals(((TextView) work.findViewById(R.id.tv_song)).getText().toString()));

        // Four taps of next walk through the uploader's other works in the order the server lists
        // them, and each waits for its work before the next tap so taps cannot overlap.
        for (String next : new String[]{"周末新作", "练习一段", "自由清唱", "满工对唱 清唱"}) {
            tap(R.id.img_next);
            waitForWork(next);
        }
        // the end of the first page: the next page is fetched and goes on playing
        step(8100);
        waitForWork("春秋亭 票友版");

        // The right-hand title button opens the share dialog, and its share button is clicked on
        // the latest dialog.
        tap(R.id.tv_right);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_wechat).performClick();
        // The last entry of ShareSDK.shares is the share just made.
        String shared = ShareSDK.shares.get(ShareSDK.shares.size() - 1).getUrl();
        // The link names uploader u1 and work w1, the work playing after the second page was
        // fetched.
        assertEquals(Constants.URL_PlayMedia_Share + "?userId=u1&audioId=w1", shared);
        Catalog.Work w1 = Backend.server().catalog.work("w1");
        // The fetched share page embeds the work's title, the uploader's name and an audio tag
        // pointing at the work's recordUrl.
        assertTrue(WebActivityTest.page(shared).contains("<h2>" + w1.title + "</h2><p>戏迷小王</p><audio controls src=\"" + w1.recordUrl));

        step(8100);
        // After the last work ends, this toast is awaited rather than a new title.
        Backend.waitFor(() -> "已经是最后一曲,没有更多歌曲".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void followNeedsLoginReportOnceOpenTheUploaderAndSing() {
        open("w7");
        waitForWork("越韵小唱");
        // With no one logged in, follow only opens a dialog; dismissing it keeps later
        // getLatestDialog calls about later dialogs.
        tap(R.id.tv_focous);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // logging in on another screen refreshes the card for the new viewer, who follows u2
        Backend.server().catalog.follows.put("u1", new HashSet<>(Collections.singleton("u2")));
        // The follow set is written before the login so the card that refreshes for u1 reads u2 as
        // already followed.
        Backend.login("u1");
        ImageView follow = (ImageView) work.findViewById(R.id.tv_focous);
        // The drawable's resource id shows the follow state; waiting for the highlighted one
        // proves the card reloaded for the new viewer.
        Backend.waitFor(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.but_bofangqi_guanzhu_hl);
        tap(R.id.tv_focous);
        Backend.waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // The first tap removed u2 from u1's set on the server, and the next tap adds u2 back.
        assertFalse(Backend.server().catalog.follows.get("u1").contains("u2"));
        tap(R.id.tv_focous);
        Backend.waitFor(() -> "添加关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.server().catalog.follows.get("u1").contains("u2"));

        // The list's size before the report is where the new report will land, so it can be read
        // by that index.
        int reports = Backend.server().catalog.reports.size();
        tap(R.id.img_report);
        Dialog report = ShadowDialog.getLatestDialog();
        // Picking the first reason sends the report at once.
        report.findViewById(R.id.radio1).performClick();
        Backend.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = Backend.server().catalog.reports.get(reports);
        assertEquals("u2", sent.get("toUserId"));
        tap(R.id.img_report);
        // Asserted without waiting: a second report is turned down on the screen itself, with no
        // server round trip to wait for.
        assertEquals("您已经举报了", ShadowToast.getTextOfLatestToast());

        tap(R.id.img_people);
        // getNextStartedActivity consumes the intent it returns, so the sing tap below is read on
        // its own.
        Intent people = shadowOf(work).getNextStartedActivity();
        assertEquals(OtherPeopleInfoActivity.class.getName(), people.getComponent().getClassName());
        assertEquals("u2", people.getStringExtra("toUserId"));
        // Moves playback on before leaving for the sing screen; the resume check below expects the
        // position to be at least 1900.
        step(1900);
        tap(R.id.img_sing);
        Intent sing = shadowOf(work).getNextStartedActivity();
        assertEquals("m2", ((Opera.OperaVideoInfo) sing.getSerializableExtra("data")).getAudioId());
        // back from singing the work goes on where it was left, once: back from another page later, it stays put
        screen.pause().resume();
        Backend.waitFor(() -> service.isPlaying() && service.getCurrentPosition() >= 1900);
        step(3000);
        // The position after a further step; a second return to the screen must not seek back
        // below it.
        int left = service.getCurrentPosition();
        screen.pause().resume();
        step(600);
        // Only a lower bound is checked, since playback may go on during step(600).
        assertTrue(service.getCurrentPosition() >= left);
    }

    @Test
    public void singAndNextBeforeTheWorkHasLoadedDoNothing() {
        // The real handler is kept so the wrapper can delegate to it and the finally block can put
        // it back for later tests.
        JuerServer.Handler record = Backend.server().routes.get("/user/worksData");
        CountDownLatch held = new CountDownLatch(1);
        Backend.server().routes.put("/user/worksData", r -> {
            // The server's answer is held until the latch opens, so both taps land while the work
            // has not loaded.
            held.await();
            return record.handle(r);
        });
        try {
            open("w7");
            tap(R.id.img_sing);
            tap(R.id.img_next);
            // Null shows that neither tap started a screen while the work was missing.
            assertNull(shadowOf(work).getNextStartedActivity());
        } finally {
            // The latch is opened before the route is restored; without it the held request never
            // finishes and the wait below cannot pass.
            held.countDown();
            Backend.server().routes.put("/user/worksData", record);
        }
        // Confirms the screen still loads and plays the work once the answer arrives.
        waitForWork("越韵小唱");
    }

    @Test
    public void localRecordPlaysFromItsFile() throws IOException {
        // The saved record belongs to u1, so that user must be logged in for the record to be
        // found.
        Backend.login("u1");
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File lrc = new File(dir, "take.txt");
        try (FileWriter w = new FileWriter(lrc)) {
            // Timestamped lines: the second begins at 3 s, which step(3500) passes.
            w.write("[00:00.00]第一句\n[00:03.00]第二句\n");
        }
        String path = new File(dir, "take.mp3").getAbsolutePath();
        // Local records are saved as a JSON array; the intent's index 0 picks this single entry.
        PreferencesUtils.savePreferences(PreferencesUtils.TYPE_DATA_Local_record, "[{\"userId\":\"u1\",\"path\":\""
                + path + "\",\"name\":\"我的清唱\",\"songTextPath\":\"" + lrc.getAbsolutePath() + "\"}]");
        // An "index" extra instead of "id" makes the screen play a saved local take.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMusicActivity.class).putExtra("index", 0);
        screen = Robolectric.buildActivity(UserMusicActivity.class, intent).setup();
        work = screen.get();
        waitForWork("我的清唱");
        // The service plays the file path itself as the Radio's URL.
        assertEquals(path, ((Radio) service.getCurrentPlayingItem()).getUrl());
        // A local take has no share button shown.
        assertFalse(work.findViewById(R.id.tv_right).isShown());
        step(3500);
        Backend.waitFor(() -> "第二句".equals(((TextView) work.findViewById(R.id.tv_song)).getText().toString()));
    }
}
