/*
 * Covers the profile editing screen against the test server. Each test makes and logs in a fresh
 * catalog user, opens the screen, and drives it as a user would. Sub-screens are started, acted
 * on, and have their results fed back through answer(); popups are read from the latest popup
 * window; picture picks and crops are answered with fixed intents and blank bitmaps. The
 * assertions then compare three places: the view, the user in the server catalog, and the user
 * entity kept on the device as read by LoginTest.stored. Waits are used wherever the screen
 * updates only after a server reply.
 */
package com.obnetia.juer.activity;

import static com.obnetia.juer.activity.LoginTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.Backend;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.R;
import com.obnetia.juer.adapter.GalleryAdapter;
import com.obnetia.juer.model.ClassificationBean;
import com.obnetia.juer.model.UserEntity;
import com.obnetia.juer.server.Catalog;
import com.obnetia.juer.server.JuerServer;
import com.obnetia.juer.utils.Constants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;

/** Own profile editing: each field, the pictures and gallery, own works and viewing history. */
@RunWith(RobolectricTestRunner.class)
public class EditPeopleActivityTest {
    /**
     * Counter behind the t7- user ids; each user() call takes the next number.
     */
    private static int users;

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    /** A new user of the server, logged in, with the pictures given. */
    public static Catalog.User user(String name, String... pictures) {
        Catalog.User u = new Catalog.User();
        // Pre-increment, so the first id is t7-1.
        u.id = "t7-" + ++users;
        u.userName = name;
        u.pictures.addAll(Arrays.asList(pictures));
        Backend.server().catalog.users.add(u);
        // Logged in at once, so the screen opened next shows this user.
        Backend.login(u.id);
        return u;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent off the queue and fails unless it targets the expected screen.
     */
    static Intent next(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the screen the intent starts, lets it act, and hands its result back to the profile. */
    static <T extends Activity> void answer(Activity profile, Class<T> screen, Act<T> act) {
        Intent request = next(profile, screen);
        // The sub-screen is built from the very intent the profile started, so it sees the extras
        // the profile put in.
        ActivityController<T> c = Robolectric.buildActivity(screen, request).setup();
        T a = c.get();
        act.on(a);
        // The act must have made the screen finish; otherwise it has no result to return.
        assertTrue(a.isFinishing());
        // gone, as a finished screen goes: a countdown still running reaches no window of later tests
        c.pause().stop().destroy();
        // Hands the sub-screen's result code and data back to the profile as its activity result
        // for that request.
        shadowOf(profile).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    /**
     * Action run on the sub-screen before its result is delivered.
     */
    interface Act<T> {
        void on(T a);
    }

    static View pop(int id) {
        // Only the application's most recent popup is looked at, and it must be showing.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView().findViewById(id);
    }

    static EditPeopleActivity open() {
        return Robolectric.buildActivity(EditPeopleActivity.class).setup().get();
    }

    /** Sends a code to the number from the phone screen, then types the code (or a wrong one). */
    static void changePhone(EditPeopleActivity profile, String number, boolean rightCode) {
        profile.findViewById(R.id.layout_editphone).performClick();
        answer(profile, EditPhoneActivity.class, a -> {
            ((EditText) a.findViewById(R.id.et_phone_login)).setText(number);
            a.findViewById(R.id.tv_sendcode).performClick();
            // Waits until the server has recorded a code for this number; the code is read
            // straight from the catalog.
            Backend.waitFor(() -> Backend.server().catalog.codes.containsKey(number));
            String code = Backend.server().catalog.codes.get(number);
            ((EditText) a.findViewById(R.id.et_checkcode_login)).setText(rightCode ? code : code.equals("1234") ? "4321" : "1234");
            a.findViewById(R.id.tv_right).performClick();
        });
    }

    @Test
    public void eachFieldIsSentUnderItsKeyThenShownAndKept() {
        Catalog.User me = user("编辑测试");
        me.sign = me.age = me.mobile = null; // none saved yet
        // Logs in again after clearing the fields, so the screen starts without a sign, an age or
        // a phone.
        Backend.login(me.id);
        EditPeopleActivity profile = open();

        changePhone(profile, "13900001111", true);
        Backend.waitFor(() -> text(profile, R.id.tv_phone).equals("13900001111"));
        // The server's user is updated too, not only the view.
        assertEquals("13900001111", me.mobile);

        profile.findViewById(R.id.layout_editname).performClick();
        answer(profile, EditCommTextActivity.class, a -> {
            assertEquals("编辑测试", ((EditText) a.findViewById(R.id.edit)).getText().toString());
            ((EditText) a.findViewById(R.id.edit)).setText("新名字");
            a.findViewById(R.id.tv_right).performClick();
        });
        Backend.waitFor(() -> text(profile, R.id.tv_name).equals("新名字"));

        profile.findViewById(R.id.layout_editsex).performClick();
        ((NumberPicker) pop(R.id.numberPicker3)).setValue(1);
        pop(R.id.tv_confirm_sex).performClick();
        Backend.waitFor(() -> text(profile, R.id.tv_sex).equals("男"));

        profile.findViewById(R.id.layout_editage).performClick();
        ((NumberPicker) pop(R.id.numberPicker2)).setValue(30);
        pop(R.id.tv_confirm_age).performClick();
        Backend.waitFor(() -> text(profile, R.id.tv_age).equals("30"));

        profile.findViewById(R.id.layout_editsign).performClick();
        answer(profile, EditSignActivity.class, a -> {
            ((EditText) a.findViewById(R.id.edit)).setText("唱念做打");
            // The counter beside the field shows 4 for a four-character text.
            assertEquals("4", text(a, R.id.num_edittext));
            a.findViewById(R.id.tv_right).performClick();
        });
        Backend.waitFor(() -> text(profile, R.id.tv_sign).equals("唱念做打"));

        profile.findViewById(R.id.layout_editlike).performClick();
        Intent like = next(profile, ClassificationActivity.class);
        // The picker screen is not run; its result is fed back directly as two category beans.
        ArrayList<ClassificationBean> picked = new Gson().fromJson("[{categoryId:4,name:黄梅戏},{categoryId:6,name:昆曲}]",
                new TypeToken<ArrayList<ClassificationBean>>() {
                }.getType());
        shadowOf(profile).receiveResult(like, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        LinearLayout likes = (LinearLayout) profile.findViewById(R.id.ll_likes);
        // One child view per chosen category.
        Backend.waitFor(() -> likes.getChildCount() == 2);
        assertEquals("昆曲", ((TextView) likes.getChildAt(1).findViewById(R.id.tv1)).getText().toString());

        // Sex is kept as a number and age as a string; the categories reach the server as their
        // ids.
        assertEquals(Arrays.asList("新名字", 1, "30", "唱念做打", Arrays.asList("4", "6")),
                Arrays.asList(me.userName, me.sex, me.age, me.sign, me.categorys));
        UserEntity kept = stored();
        // The kept entity holds the same values, plus the phone and whole category beans.
        assertEquals(Arrays.asList("13900001111", "新名字", 1, "30", "唱念做打", "昆曲"), Arrays.asList(kept.getMobile(),
                kept.getUserName(), kept.getSex(), kept.getAge(), kept.getSign(), kept.getCategorys().get(1).getName()));
    }

    @Test
    public void anUnchangedValueSendsNothingAndAWrongCodeIsRefused() throws Exception {
        JuerServer server = Backend.server();
        // Wraps the update route to count its calls, and finally puts the plain route back so
        // later tests see it unchanged.
        JuerServer.Handler update = server.routes.get("/user/update");
        AtomicInteger sent = new AtomicInteger();
        server.routes.put("/user/update", r -> {
            sent.incrementAndGet();
            return update.handle(r);
        });
        try {
            Catalog.User me = user("不变");
            EditPeopleActivity profile = open();
            profile.findViewById(R.id.layout_editname).performClick();
            // Confirms the name screen without editing it.
            answer(profile, EditCommTextActivity.class, a -> a.findViewById(R.id.tv_right).performClick());
            profile.findViewById(R.id.layout_editsex).performClick();
            // Confirms the sex popup at its initial value.
            pop(R.id.tv_confirm_sex).performClick();

            changePhone(profile, "13900002222", false);
            Backend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
            // Exactly one update request is counted across the unchanged name, the unchanged sex
            // and the refused phone.
            assertEquals(1, sent.get());
            // After the wrong code the phone stays empty both on the server and on the screen.
            assertEquals("", me.mobile);
            assertEquals("", text(profile, R.id.tv_phone));
        } finally {
            server.routes.put("/user/update", update);
        }
    }

    /** Picks a picture from the album, crops it to the size the screen asks and uploads it. */
    static void pickAndCrop(EditPeopleActivity profile, int width) {
        pop(R.id.tv_album).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The album answer is a fixed content URI; the screen then starts a crop whose outputX
        // must equal the requested width.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals(width, crop.getIntExtra("outputX", 0));
        int height = crop.getIntExtra("outputY", 0);
        // Returns a blank bitmap of the requested size as the cropped picture.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
    }

    static boolean uploaded(String url) {
        // True only for a URL under the file base whose remaining name is among the server's
        // stored files; e.g. URL_FILES + x.png counts when x.png is stored.
        return url != null && url.startsWith(Constants.URL_FILES)
                && Backend.server().files.stored.containsKey(url.substring(Constants.URL_FILES.length()));
    }

    /** The media store of a device: the camera's output file is handed on under the address it gives. */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void avatarAndBackgroundAreCroppedUploadedAndShown() {
        Catalog.User me = user("换头像");
        EditPeopleActivity profile = open();
        profile.findViewById(R.id.img_people).performClick();
        // The avatar popup hides the delete option.
        assertEquals(View.GONE, pop(R.id.tv_delete_pic).getVisibility());
        // 250 is the crop width the avatar must ask for.
        pickAndCrop(profile, 250);
        Backend.waitFor(() -> uploaded(stored().getFaceUrl()));
        assertEquals(me.faceUrl, stored().getFaceUrl());

        // The camera path needs the permission, mounted external storage and a provider under the
        // media store's authority.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        profile.findViewById(R.id.img_bac_peoinfo).performClick();
        pop(R.id.tv_camera).performClick();
        Intent capture = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture result carries no data, yet the screen goes on to a crop.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadowOf(profile).getNextStartedActivity();
        // The background crop asks for width 320, and a 320 by 180 bitmap is returned.
        assertEquals(320, crop.getIntExtra("outputX", 0));
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888)));
        Backend.waitFor(() -> uploaded(stored().getBackgroundUrl()));
        assertEquals(me.backgroundUrl, stored().getBackgroundUrl());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    static void tapPicture(EditPeopleActivity profile, int index) {
        RecyclerView gallery = (RecyclerView) profile.findViewById(R.id.id_recyclerview_horizontal);
        // Scrolls first, since a holder exists only for a position that has been laid out.
        gallery.scrollToPosition(index);
        Backend.waitFor(() -> gallery.findViewHolderForAdapterPosition(index) != null);
        gallery.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    @Test
    public void theGalleryAddsDeletesAndReorders() {
        Catalog.User me = user("相册", "a", "b");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditPeopleActivity profile = open();
        RecyclerView gallery = (RecyclerView) profile.findViewById(R.id.id_recyclerview_horizontal);
        // Two pictures plus one add slot make three items.
        assertEquals(3, gallery.getAdapter().getItemCount());

        // Index 2 is the add slot, so its popup offers no delete.
        tapPicture(profile, 2);
        assertEquals(View.GONE, pop(R.id.tv_delete_pic).getVisibility());
        pickAndCrop(profile, 250);
        Backend.waitFor(() -> gallery.getAdapter().getItemCount() == 4);
        // The new picture goes to the front of the server's list, ahead of a and b.
        assertTrue(uploaded(me.pictures.get(0)));
        assertEquals(Arrays.asList("a", "b"), me.pictures.subList(1, 3));

        tapPicture(profile, 1);
        pop(R.id.tv_delete_pic).performClick();
        Backend.waitFor(() -> gallery.getAdapter().getItemCount() == 3);
        // The list was [new, a, b]; deleting position 1 removes a, so b moves to index 1.
        assertEquals(me.pictures.get(1), "b");

        GalleryAdapter adapter = (GalleryAdapter) gallery.getAdapter();
        // Moves the first picture to second place and reports the move done; [new, b] becomes [b,
        // new], so the stored list starts with b.
        adapter.onMove(0, 1);
        adapter.onMoveFinished();
        Backend.waitFor(() -> stored().getPictures().getData().startsWith("b,"));
        // The kept pictures are the server's list joined by commas.
        assertEquals(String.join(",", me.pictures), stored().getPictures().getData());
    }

    @Test
    public void tenPicturesAtMostAndTenMegabytesAtMost() throws Exception {
        Catalog.User me = user("十张", "p0", "p1", "p2", "p3", "p4", "p5", "p6", "p7", "p8", "p9");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditPeopleActivity profile = open();
        RecyclerView gallery = (RecyclerView) profile.findViewById(R.id.id_recyclerview_horizontal);
        // With ten pictures there is no add slot, so the count is 10.
        assertEquals(10, gallery.getAdapter().getItemCount());
        // the tenth is a picture, not the add slot: it can be deleted, and a new one replaces it
        tapPicture(profile, 9);
        assertEquals(View.VISIBLE, pop(R.id.tv_delete_pic).getVisibility());
        pickAndCrop(profile, 250);
        // The new picture takes p9's place instead of going to the front, so p8 stays at index 8
        // and there are still 10.
        Backend.waitFor(() -> !me.pictures.get(9).equals("p9"));
        assertEquals(10, me.pictures.size());
        assertEquals("p8", me.pictures.get(8));
        assertEquals(10, gallery.getAdapter().getItemCount());

        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.jpg");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // One byte over 10 MB, i.e. 10485761 bytes.
            f.setLength(10 * 1024 * 1024 + 1);
        }
        int stored = Backend.server().files.stored.size();
        // The private upload method is called by reflection with the big file.
        Method updateImg = EditPeopleActivity.class.getDeclaredMethod("updateImg", File.class);
        updateImg.setAccessible(true);
        updateImg.invoke(profile, big);
        assertEquals("图片过大，请选取10M以下的图片", ShadowToast.getTextOfLatestToast());
        // After a short pause, checks that no file was added to the server's store.
        Thread.sleep(300);
        assertEquals(stored, Backend.server().files.stored.size());
    }

    static int rows(ListView list) {
        // Zero while no adapter is set.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Taps "删除" in the menu a swipe opens on the list's first row. */
    static void swipeDeleteFirst(ListView list) {
        // In the first row, the second child holds the menu and its first child is the delete
        // item.
        Backend.waitFor(() -> list.getChildCount() > 0);
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
    }

    @Test
    public void ownWorksAndViewingHistoryShowThreeThenAllAndDeleteOnTheServer() throws Exception {
        Catalog.User me = user("作品");
        Catalog c = Backend.server().catalog;
        // Five works w1 to w5 and five detail fetches from v5 down to v1, so v1 is fetched last.
        for (int i = 1; i <= 5; i++) {
            Catalog.Work w = new Catalog.Work();
            w.id = me.id + "-w" + i;
            w.userId = me.id;
            w.title = "作品" + i;
            c.works.add(w);
            // watching a video (its detail fetched) puts it first in the history
            SendActtionTool.client().newCall(new Request.Builder()
                    .url(Constants.URL_VIDEO_DETAIL + "?videoId=v" + (6 - i)).build()).execute().close();
        }
        // Most recently watched first, so v1 leads.
        assertEquals(Arrays.asList("v1", "v2", "v3", "v4", "v5"), me.history);
        EditPeopleActivity profile = open();
        ListView works = (ListView) profile.findViewById(R.id.lv_works);
        ListView videos = (ListView) profile.findViewById(R.id.lv_videos);
        // Both lists show three rows at first.
        Backend.waitFor(() -> rows(works) == 3 && rows(videos) == 3);
        TextView moreWorks = (TextView) profile.findViewById(R.id.tv_more_works);
        TextView moreVideos = (TextView) profile.findViewById(R.id.tv_more_videos);
        assertEquals(View.VISIBLE, moreWorks.getVisibility());
        // The work added last, 作品5, is at the top.
        assertEquals("作品5", ((TextView) ((ViewGroup) works.getAdapter().getView(0, null, works)).findViewById(R.id.tv_name_work_item)).getText().toString());

        moreWorks.performClick();
        Backend.waitFor(() -> rows(works) == 5);
        // The more link toggles between all rows and three rows and changes its label each time.
        assertEquals("收起", moreWorks.getText().toString());
        moreWorks.performClick();
        assertEquals(3, rows(works));
        assertEquals("更多", moreWorks.getText().toString());
        swipeDeleteFirst(works);
        // Deleting the top row removes w5 from the catalog; four remain, so the list still shows
        // three.
        Backend.waitFor(() -> c.work(me.id + "-w5") == null);
        Backend.waitFor(() -> rows(works) == 3);

        moreVideos.performClick();
        Backend.waitFor(() -> rows(videos) == 5);
        swipeDeleteFirst(videos);
        Backend.waitFor(() -> rows(videos) == 4);
        // Deleting the first history row removes v1 on the server as well, leaving four.
        assertEquals(Arrays.asList("v2", "v3", "v4", "v5"), me.history);
        assertFalse(me.history.contains("v1"));
    }
}
