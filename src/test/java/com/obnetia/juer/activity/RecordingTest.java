/*
 * Robolectric tests walk through recording: RecordActivity for a cappella, FollowMusicSingActivity
 * for sing-along, PreViewRecordVoiceActivity for saving and publishing, UpdateWorkShareActivity
 * and LocalRecordActivity. setUp grants microphone and storage permissions, logs in u1, and feeds
 * the shadow recorder a generated tone paced in real time, so recording threads get samples at a
 * device's rate. Activities opened through open() are kept and torn down in tearDown, which also
 * stops voice recording and drops the works a test published. sing, singUntil and seconds advance
 * the main looper's clock, the first two in step with real sleeps for the background threads.
 * Local records are read back as JSON from preferences.
 */
package com.obnetia.juer.activity;

import static com.obnetia.juer.activity.EditPeopleActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.composemusic.VoiceFunction;
import com.obnetia.juer.model.LocalRecordBean;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.server.Catalog;
import com.obnetia.juer.server.JuerServer;
import com.obnetia.juer.services.MusicServiceData;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LocalCacheUtil;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.FollowMusicReadyDialog;
import com.obnetia.juer.view.LyricView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/** Recording: a cappella, sing-along, preview with save/upload/publish, the share screen, local records. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * The order matters: request checks compare this list by position, and grant-result arrays in
     * the tests use index 0 for the microphone and 1 for storage.
     */
    private static final String[] MIC = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Controllers of every activity opened through open(), torn down in opening order after each
     * test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /** The server's works before the test: the works a test publishes go again after it. */
    private final List<Catalog.Work> works = new ArrayList<>(Backend.server().catalog.works);

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Before
    public void setUp() {
        Backend.music();
        // Recording paths need mounted external storage; one test unmounts it on purpose.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Permissions are granted by default; tests that need a permission request deny them
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        Backend.login("u1");
        // The microphone: a 440 Hz tone, delivered as fast as a device records it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // A 440 Hz sine with amplitude 3000 at 44100 samples per second; each buffer
                // starts again at phase zero.
                for (int i = 0; i < size; i++) data[offset + i] = (short) (3000 * Math.sin(i * 2 * Math.PI * 440 / 44100));
                // Sleeps as long as the samples would take to record: 4410 samples give 100 ms.
                sleep(size * 1000L / 44100);
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        // also lets ButterKnife take clicks again after the last one
        ShadowLooper.idleMainLooper();
        VoiceFunction.StopRecordVoice();
        // Controllers removed from the list during a test are not destroyed twice.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        // Removes works added during the test. Works a test removed are not put back here.
        Backend.server().catalog.works.retainAll(works);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure instead of a shortened wait.
            throw new AssertionError(e);
        }
    }

    /** Lets ms of real time pass (the voice records) with the clock and main looper keeping up. */
    private static void sing(long ms) {
        // Works in 100 ms steps and rounds up: sing(250) runs three steps, 300 ms of both clocks.
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep(100);
        }
    }

    /** Sings on until the condition holds (decoding and mixing take a while); fails after 40 s. */
    private static void singUntil(BooleanSupplier condition) {
        // At most 200 rounds of 200 ms, about 40 s; the last check gives a plain assertion failure
        // if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) sing(200);
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the clock run on by whole seconds, as the a cappella screen ticks. */
    private static void seconds(int n) {
        // One second per step, so every per-second tick is run, not one jump of n seconds.
        for (int i = 0; i < n; i++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // When the activity recorded no start, the application's queue is tried; the result is
        // null if neither holds one.
        return i == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : i;
    }

    /** A catalogue song as the song lists hand it on, with the given fields replaced. */
    private static Opera.OperaVideoInfo song(String id, String... replace) {
        // The song is written with the server's GSON and read back with a plain Gson into the
        // client model. The replace argument holds name and value pairs, so it needs an even
        // length, or replace[i + 1] throws.
        JsonObject o = JuerServer.GSON.toJsonTree(Backend.server().catalog.song(id)).getAsJsonObject();
        for (int i = 0; i < replace.length; i += 2) o.addProperty(replace[i], replace[i + 1]);
        return new Gson().fromJson(o, Opera.OperaVideoInfo.class);
    }

    /** Opens sing-along for the song as the song lists do, with no cached accompaniment or lyrics. */
    private ActivityController<FollowMusicSingActivity> singAlong(Opera.OperaVideoInfo song) {
        // Deleting the cached accompaniment and lyric files, named after the song's fields, makes
        // sing-along download both again.
        new File(LocalCacheUtil.surroundMusicPath, song.getName() + "_" + song.getStarringName() + ".mp3").delete();
        new File(LocalCacheUtil.musicTextPath, song.getAudioId() + "_" + song.getName() + ".txt").delete();
        // A bare Activity stands in for a song list as the place sing-along is started from.
        Activity list = open(Activity.class, new Intent());
        Utils.intentToFollowMusicActivity(list, song);
        open(FollowMusicSingActivity.class, next(list));
        // The last controller that open() added belongs to the sing-along activity.
        return (ActivityController<FollowMusicSingActivity>) opened.get(opened.size() - 1);
    }

    private static FollowMusicReadyDialog readyDialog() {
        final FollowMusicReadyDialog d = (FollowMusicReadyDialog) ShadowDialog.getLatestDialog();
        // The start button is enabled once the accompaniment is ready, so callers can press it at
        // once.
        Backend.waitFor(() -> d.getStartBtn().isEnabled());
        return d;
    }

    private static List<LocalRecordBean> records() {
        // With no stored value the JSON parses to null, and an empty list is returned.
        List<LocalRecordBean> l = new Gson().fromJson(PreferencesUtils.getPreferences(PreferencesUtils.TYPE_DATA_Local_record),
                new TypeToken<List<LocalRecordBean>>() {
                }.getType());
        return l == null ? new ArrayList<LocalRecordBean>() : l;
    }

    // Job 1 -------------------------------------------------------------------------------------

    @Test
    public void aCappellaAsksForTheMicrophoneRecordsWithTimeAndProgressThenOpensThePreview() {
        // Denied first, so pressing start has to ask for permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(MIC);
        RecordActivity a = open(RecordActivity.class, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_start).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Arrays.asList(MIC), Arrays.asList(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        // new int[2] holds two zeros, PERMISSION_GRANTED for both.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[2]);
        // After 65 ticks the clock reads 01:05 and the progress bar stands at 65, one step per
        // second.
        seconds(65);
        assertEquals("01:05", text(a, R.id.tv_recording_tm));
        assertEquals(65, ((ProgressBar) a.findViewById(R.id.pgs_record)).getProgress());
        a.findViewById(R.id.btn_save).performClick();
        Intent preview = next(a);
        assertEquals(PreViewRecordVoiceActivity.class.getName(), preview.getComponent().getClassName());
        // Type 2 marks an a cappella take; sing-along previews use type 1.
        assertEquals(2, preview.getIntExtra("type", 0));
        assertEquals(new File(LocalCacheUtil.recordVoiceFilePath, "qingchang2.mp3").getPath(), preview.getStringExtra("playUrl"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusedPermissionsCloseTheRecorder() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(MIC);
        RecordActivity a = open(RecordActivity.class, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_start).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // 0 grants the microphone and -1 denies storage; one refusal is enough for the toast and
        // for closing.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, -1});
        assertEquals("请打开录音权限和写入权限", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aCappellaStopsByItselfAt300Seconds() {
        RecordActivity a = open(RecordActivity.class, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_start).performClick();
        // back, then 重新录制 within the first second: the clock starts again at its own pace
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        a.findViewById(R.id.img_btn_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick();
        // At 299 seconds the recorder is still open; the 300th second ends it, shows 05:00 and
        // opens the preview.
        seconds(299);
        assertFalse(a.isFinishing());
        seconds(1);
        assertEquals("05:00", text(a, R.id.tv_recording_tm));
        assertEquals(PreViewRecordVoiceActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutStorageOrWithAFailedRecorderSaveOpensNoPreview() throws Exception {
        // With storage unmounted, save neither finishes the activity nor opens anything.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        RecordActivity a = open(RecordActivity.class, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_start).performClick();
        seconds(2);
        a.findViewById(R.id.btn_save).performClick();
        assertFalse(a.isFinishing());
        // the recording folder can't be written: it says so, the clock stands and save opens nothing
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file put where the recording folder was keeps the recorder from writing there.
        // Both the rename and the creation must succeed, or the setup itself fails.
        File dir = LocalCacheUtil.recordVoiceFilePath, away = new File(dir.getPath() + ".away");
        assertTrue(dir.renameTo(away) && dir.createNewFile());
        try {
            RecordActivity b = open(RecordActivity.class, new Intent());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_start).performClick();
            assertEquals("录音失败", ShadowToast.getTextOfLatestToast());
            seconds(3);
            // The recorder failed, so the progress bar stays at 0 while the clock runs.
            assertEquals(0, ((ProgressBar) b.findViewById(R.id.pgs_record)).getProgress());
            b.findViewById(R.id.btn_save).performClick();
            assertEquals(null, next(b));
            assertFalse(b.isFinishing());
        } finally {
            // Deletes the placeholder file and moves the real folder back, even after a failure.
            dir.delete();
            away.renameTo(dir);
        }
    }

    // Job 2 -------------------------------------------------------------------------------------

    @Test
    public void singAlongPlaysTheAccompanimentRecordsMixesAndOpensThePreview() throws Exception {
        Opera.OperaVideoInfo song = song("m1");
        ActivityController<FollowMusicSingActivity> c = singAlong(song);
        FollowMusicSingActivity a = c.get();
        FollowMusicReadyDialog d = readyDialog();
        // The ready dialog shows the finished download text and 100% before start is pressed.
        assertEquals("伴奏准备完毕", d.getBeginText().getText().toString());
        assertEquals("100%", ((TextView) d.findViewById(R.id.currentlength)).getText().toString());
        d.getStartBtn().performClick();
        // 2.5 s of real time. The clock check allows 02 to 05 seconds, since the looper and the
        // real threads drift apart.
        sing(2500);
        assertTrue(MusicServiceData.fmMusicService.isPlaying());
        assertTrue(text(a, R.id.tv_recording_tm), text(a, R.id.tv_recording_tm).matches("00:0[2-5]"));
        LyricView lyrics = (LyricView) a.findViewById(R.id.lycic);
        assertTrue(lyrics.getOffsetY() < 220);
        a.findViewById(R.id.btn_save).performClick();
        // Mixing runs in the background, so singing continues until the preview has been started.
        singUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent preview = next(a);
        assertEquals(PreViewRecordVoiceActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("type", 0));
        assertEquals("m1", preview.getStringExtra("operaId"));
        assertEquals(song.getName(), preview.getStringExtra("name"));
        assertEquals(new File(LocalCacheUtil.musicTextPath, "m1_" + song.getName() + ".txt").getPath(), preview.getStringExtra("SongTextPath"));
        byte[] mp3 = Files.readAllBytes(new File(preview.getStringExtra("playUrl")).toPath());
        // as long as the voice (16-bit mono at 44100 Hz) at 128 kbps, starting with a frame's sync byte
        double seconds = new File(LocalCacheUtil.recordVoiceFilePath, "qingchang2.mp3").length() / 88200.0;
        // 0xff is the first byte of an MPEG frame's sync word.
        assertEquals(0xff, mp3[0] & 0xff);
        assertEquals(seconds * 16000, mp3.length, 2000);
        // the preview plays the mix, and the sing-along screen going away behind it leaves it playing
        open(PreViewRecordVoiceActivity.class, preview);
        Backend.waitFor(MusicServiceData.fmMusicService::isPlaying);
        // Taken out of the list so tearDown does not destroy the activity a second time.
        opened.remove(c);
        c.pause().stop().destroy();
        assertTrue(MusicServiceData.fmMusicService.isPlaying());
    }

    @Test
    public void aFailedAccompanimentDownloadSaysSoAndLeavesNoFileForTheNextVisit() throws Exception {
        // Port 0 on the loopback address lets the system pick a free port.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final boolean[] served = {false};
        // sends a fifth of the accompaniment, then the connection drops
        broken.createContext("/", ex -> {
            // Announces 100000 bytes but sends 20000 and closes, so the client sees a cut-off
            // body.
            ex.sendResponseHeaders(200, 100000);
            OutputStream out = ex.getResponseBody();
            out.write(new byte[20000]);
            out.flush();
            served[0] = true;
            ex.close();
        });
        broken.start();
        try {
            Opera.OperaVideoInfo song = song("m2", "accompanyUrl", "http://localhost:" + broken.getAddress().getPort() + "/a.mp3");
            FollowMusicSingActivity a = singAlong(song).get();
            // Waits until the handler has sent its bytes, then gives the client a second to notice
            // the break.
            Backend.waitFor(() -> served[0]);
            sing(1000);
            assertEquals("伴奏下载失败,请您检查网络后，再次尝试", ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
            // No partial accompaniment is left behind, so the next visit downloads it again.
            assertFalse(new File(LocalCacheUtil.surroundMusicPath, song.getName() + "_" + song.getStarringName() + ".mp3").exists());
            assertFalse(((FollowMusicReadyDialog) ShadowDialog.getLatestDialog()).getStartBtn().isEnabled());
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void afterPausesOneThreadScrollsTheLyrics() {
        ActivityController<FollowMusicSingActivity> c = singAlong(song("m1"));
        readyDialog().getStartBtn().performClick();
        c.pause().resume().pause().resume();
        sing(1000);
        // Counts live threads whose class is nested in FollowMusicSingActivity, by the $ in its
        // name. After two pause and resume cycles there is one, and after a pause there are none.
        LongSupplier pollers = () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().startsWith(FollowMusicSingActivity.class.getName() + "$")).count();
        assertEquals(1, pollers.getAsLong());
        c.pause();
        sing(1000);
        assertEquals(0, pollers.getAsLong());
        // Resumed again so the pause, stop and destroy in tearDown run in a valid order.
        c.resume();
    }

    @Test
    public void singAlongWithoutASongClosesAndOpensBeforeTheMusicServiceExists() {
        // Opened with no song extras, the activity finishes at once.
        FollowMusicSingActivity none = open(FollowMusicSingActivity.class, new Intent());
        assertTrue(none.isFinishing());
        // the song lists open sing-along before the service is bound, and a refusal closes it
        MusicServiceData.fmMusicService = null;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(MIC);
        Activity list = open(Activity.class, new Intent());
        Utils.intentToFollowMusicActivity(list, song("m1"));
        // Built directly instead of through open(), since the test destroys it itself.
        ActivityController<FollowMusicSingActivity> c = Robolectric.buildActivity(FollowMusicSingActivity.class, next(list)).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
        // Both permissions are refused.
        c.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void aFailedMixClosesTheProgressAndSaysSo() {
        // A directory where the mix output file belongs makes writing the mix fail.
        File out = new File(LocalCacheUtil.cacheFilePath, "composeVoice.mp3");
        out.delete();
        out.mkdirs();
        try {
            FollowMusicSingActivity a = singAlong(song("m1")).get();
            readyDialog().getStartBtn().performClick();
            sing(1200);
            a.findViewById(R.id.btn_save).performClick();
            singUntil(() -> "合成失败,请重新录制".equals(ShadowToast.getTextOfLatestToast()));
            // The failure toast comes with the progress dialog closed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            out.delete();
        }
    }

    // Job 3 -------------------------------------------------------------------------------------

    private static File take(String name, byte[] bytes, long time) throws Exception {
        // Each take gets its own modification time; the tests give each take a different value.
        File f = new File(LocalCacheUtil.cacheFilePath, name);
        Files.write(f.toPath(), bytes);
        f.setLastModified(time);
        return f;
    }

    private static byte[] songBytes() throws Exception {
        return Backend.server().files.get("song.mp3");
    }

    private static Intent singAlongPreview(File take) {
        // The extras a sing-along preview gets, with no lyric file path.
        return new Intent(RuntimeEnvironment.getApplication(), PreViewRecordVoiceActivity.class).putExtra("type", 1)
                .putExtra("picImg", "p.png").putExtra("playUrl", take.getPath()).putExtra("name", "锁麟囊·春秋亭")
                .putExtra("SongTextPath", (String) null).putExtra("operaId", "m1");
    }

    @Test
    public void anAcappellaTakeIsNamedAndSavedLocally() throws Exception {
        File take = take("qingchang2.mp3", songBytes(), 5000000);
        PreViewRecordVoiceActivity a = open(PreViewRecordVoiceActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PreViewRecordVoiceActivity.class).putExtra("type", 2).putExtra("playUrl", take.getPath()).putExtra("name", "name"));
        a.findViewById(R.id.btn_save).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.tv_dialog_content)).setText("   ");
        input.findViewById(R.id.tv_dialog_sure).performClick();
        assertTrue("an empty name is refused", input.isShowing());
        input.findViewById(R.id.tv_cancle_input).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("a cancelled dialog leaves save working", a.findViewById(R.id.btn_save).isEnabled());
        a.findViewById(R.id.btn_save).performClick();
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.tv_dialog_content)).setText(" 我的 清唱 ");
        input.findViewById(R.id.tv_dialog_sure).performClick();
        // The follow-up dialog is closed through its tv_cancle view, after which local records
        // open.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick();
        assertEquals(LocalRecordActivity.class.getName(), next(a).getComponent().getClassName());
        List<LocalRecordBean> records = records();
        assertEquals(1, records.size());
        LocalRecordBean r = records.get(0);
        assertEquals("我的清唱", r.getName());
        assertEquals(2, r.getType());
        assertEquals("u1", r.getUserId());
        assertEquals(0, r.getIsUpdate());
        assertTrue(Arrays.equals(songBytes(), Files.readAllBytes(new File(r.getPath()).toPath())));
    }

    @Test
    public void aSingAlongTakeIsUploadedAndPublishedThenTheShareScreenOpens() throws Exception {
        PreViewRecordVoiceActivity a = open(PreViewRecordVoiceActivity.class, singAlongPreview(take("composeVoice.mp3", songBytes(), 6000000)));
        a.findViewById(R.id.btn_save).performClick();
        // tv_confirm uploads and publishes instead of only saving.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent share = next(a);
        assertEquals(UpdateWorkShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("锁麟囊·春秋亭", share.getStringExtra("workname"));
        Catalog.Work w = Backend.server().catalog.work(share.getStringExtra("id"));
        assertEquals("u1", w.userId);
        assertEquals("m1", w.audioId);
        assertEquals("锁麟囊·春秋亭", w.title);
        // The record URL lies under URL_FILES; the rest of it is the key in the server's files
        // map.
        assertTrue(w.recordUrl.startsWith(Constants.URL_FILES));
        assertTrue(Arrays.equals(songBytes(), Backend.server().files.get(w.recordUrl.substring(Constants.URL_FILES.length()))));
        for (String list : new String[]{"work/new", "work/byUser?userId=u1"}) {
            // The \A delimiter makes Scanner return the whole reply as one token.
            String reply = new Scanner(new URL(Constants.HOST + list).openStream(), "UTF-8").useDelimiter("\\A").next();
            assertTrue(list, reply.contains("\"id\":\"" + w.id + "\""));
        }
        // A single local record is kept, marked as uploaded (isUpdate 1) and carrying the server's
        // work id.
        LocalRecordBean r = records().get(0);
        assertEquals(1, records().size());
        assertEquals(1, r.getIsUpdate());
        assertEquals(w.id, r.getId());
    }

    @Test
    public void retriesAfterAFailedPublishKeepOneRecord() throws Exception {
        // Drops every session of u1, so publishing is rejected as logged out.
        Backend.server().sessions.values().removeIf("u1"::equals);
        PreViewRecordVoiceActivity a = open(PreViewRecordVoiceActivity.class, singAlongPreview(take("composeVoice.mp3", songBytes(), 7000000)));
        a.findViewById(R.id.btn_save).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        long last = 0;
        // Each failed attempt saves again, shown by the last record's time changing. The list
        // still holds one record with isUpdate 0, so a retry replaces the record and does not add
        // one.
        for (int attempt = 0; attempt < 2; attempt++) {
            choice.findViewById(R.id.tv_confirm).performClick();
            final long before = last;
            Backend.waitFor(() -> !records().isEmpty() && records().get(records().size() - 1).getTime() != before);
            assertEquals(1, records().size());
            assertEquals(0, records().get(0).getIsUpdate());
            last = records().get(0).getTime();
        }
        // Logged in again, the third attempt publishes, and the same single record turns to
        // isUpdate 1.
        Backend.login("u1");
        choice.findViewById(R.id.tv_confirm).performClick();
        Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(1, records().size());
        assertEquals(1, records().get(0).getIsUpdate());
    }

    @Test
    public void aRecordWhoseFileIsGoneStaysAsItWasWhenSavingItFails() {
        // The record points at a path under /sdcard where no file was written.
        LocalRecordBean gone = record("四", 1, 1000, 0);
        PreferencesUtils.savePreferences(PreferencesUtils.TYPE_DATA_Local_record, new Gson().toJson(Collections.singletonList(gone)));
        // Index 0 ties the preview to that stored record, so a failed save must leave it
        // unchanged.
        PreViewRecordVoiceActivity a = open(PreViewRecordVoiceActivity.class, singAlongPreview(new File(gone.getPath())).putExtra("index", 0));
        a.findViewById(R.id.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertEquals("四", records().get(0).getName());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aSecondTakeOfTheSameSongKeepsTheFirstOnesFile() throws Exception {
        byte[] first = songBytes();
        // Half the bytes, so the two takes have different contents.
        byte[] second = Arrays.copyOf(first, first.length / 2);
        for (byte[] bytes : Arrays.asList(first, second)) {
            PreViewRecordVoiceActivity a = open(PreViewRecordVoiceActivity.class,
                    singAlongPreview(take("composeVoice.mp3", bytes, bytes == first ? 8000000 : 9000000)));
            a.findViewById(R.id.btn_save).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick();
        }
        List<LocalRecordBean> records = records();
        assertEquals(2, records.size());
        // Each take gets its own path, and each file keeps the bytes of its own take.
        assertNotEquals(records.get(0).getPath(), records.get(1).getPath());
        assertTrue(Arrays.equals(first, Files.readAllBytes(new File(records.get(0).getPath()).toPath())));
        assertTrue(Arrays.equals(second, Files.readAllBytes(new File(records.get(1).getPath()).toPath())));
    }

    // Job 4 -------------------------------------------------------------------------------------

    @Test
    public void theShareScreenSharesThePublishedWorksPage() {
        UpdateWorkShareActivity a = open(UpdateWorkShareActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UpdateWorkShareActivity.class).putExtra("workname", "春秋亭").putExtra("url", "/x.mp3").putExtra("id", "w1"));
        assertTrue(Backend.texts(a).contains("《春秋亭》"));
        // The shared page is built from the logged-in user and the work id.
        String page = Constants.URL_PlayMedia_Share + "?userId=u1&audioId=w1";
        a.findViewById(R.id.share_sina).performClick();
        Platform.ShareParams p = ShareSDK.shares.get(ShareSDK.shares.size() - 1);
        assertEquals("SinaWeibo", p.getPlatform());
        assertEquals(page, p.getUrl());
        // The text ends with the page URL and never doubles the scheme.
        assertTrue(p.getText(), p.getText().endsWith(page) && !p.getText().contains("http://http://"));
        a.findViewById(R.id.lookMyWorks).performClick();
        assertEquals(LocalRecordActivity.class.getName(), next(a).getComponent().getClassName());
    }

    // Job 5 -------------------------------------------------------------------------------------

    private static LocalRecordBean record(String name, int type, long time, int isUpdate) {
        LocalRecordBean r = new LocalRecordBean();
        r.setName(name);
        r.setType(type);
        r.setTime(time);
        r.setIsUpdate(isUpdate);
        // The path comes from the name; this helper writes no file there.
        r.setPath("/sdcard/recordVoiceFilePath/" + name + ".mp3");
        // Only sing-along records (type 1) carry the song id m1.
        r.setOperaId(type == 1 ? "m1" : "");
        r.setUserId("u1");
        return r;
    }

    @Test
    public void localRecordsListNewestFirstOpenByTheirStoredIndexAndUploadInPlace() throws Exception {
        LocalRecordBean third = record("三", 1, 2000, 0);
        // Only the third record gets a real file, so it is the only one that can be uploaded.
        third.setPath(take("三.mp3", songBytes(), 2000).getPath());
        // Stored order 一, 二, 三, with times 1000, 3000 and 2000.
        PreferencesUtils.savePreferences(PreferencesUtils.TYPE_DATA_Local_record, new Gson().toJson(Arrays.asList(
                record("一", 1, 1000, 1), record("二", 2, 3000, 0), third)));
        LocalRecordActivity a = open(LocalRecordActivity.class, new Intent());
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycleView);
        Backend.waitFor(() -> list.getChildCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_name)).getText().toString());
        // Shown by time, newest first: 3000, 2000, 1000.
        assertEquals(Arrays.asList("二", "三", "一"), names);
        // 一 is already uploaded, so its upload button is disabled.
        assertFalse(list.getChildAt(2).findViewById(R.id.button_upload).isEnabled());

        list.getChildAt(0).performClick();
        Intent play = next(a);
        assertEquals(UserMusicActivity.class.getName(), play.getComponent().getClassName());
        // The first row, 二, passes its stored index 1, not its list position 0.
        assertEquals(1, play.getIntExtra("index", -1));

        list.getChildAt(1).findViewById(R.id.button_upload).performClick();
        Intent upload = next(a);
        assertEquals(PreViewRecordVoiceActivity.class.getName(), upload.getComponent().getClassName());
        // The second row is 三, at stored index 2.
        assertEquals(2, upload.getIntExtra("index", -1));
        assertEquals(1, upload.getIntExtra("type", 0));
        assertEquals(third.getPath(), upload.getStringExtra("playUrl"));
        assertEquals("m1", upload.getStringExtra("operaId"));

        // the upload publishes the record and updates its entry in place
        PreViewRecordVoiceActivity preview = open(PreViewRecordVoiceActivity.class, upload);
        preview.findViewById(R.id.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Backend.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        List<LocalRecordBean> records = records();
        assertEquals(3, records.size());
        // The stored order is unchanged and 三 is updated in place at index 2.
        assertEquals(Arrays.asList("一", "二", "三"), Arrays.asList(records.get(0).getName(), records.get(1).getName(), records.get(2).getName()));
        assertEquals(1, records.get(2).getIsUpdate());
        assertEquals(next(preview).getStringExtra("id"), records.get(2).getId());
    }
}
