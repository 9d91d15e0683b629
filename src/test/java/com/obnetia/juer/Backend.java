package com.obnetia.juer;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.model.UserEntity;
import com.obnetia.juer.server.Catalog;
import com.obnetia.juer.server.JuerServer;
import com.obnetia.juer.services.MusicService;
import com.obnetia.juer.services.MusicServiceData;
import com.obnetia.juer.services.UserService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import okhttp3.Cookie;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;

/**
 * Test support: one replacement server per JVM (the app's juer.server points at it), idling the
 * main looper until network replies arrive, and the texts a screen shows.
 */
public class Backend {
    private static JuerServer server;

    /** Call in @BeforeClass, before the app's Constants loads. Reuses a server juer.server names. */
    public static synchronized void start() {
        if (System.getProperty("juer.server") != null) {
            return;
        }
        try {
            server = JuerServer.start(0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.setProperty("juer.server", server.base);
    }

    /** The server start() started (null when juer.server named another). */
    public static JuerServer server() {
        return server;
    }

    /**
     * As a device would: MediaPlayer plays any source (8 s, the length of the served songs), and
     * binding the music service yields a new one, which MusicServiceData holds as MainActivity's
     * binding would leave it. Call in @Before (Robolectric resets MediaPlayer's settings).
     */
    public static MusicService music() {
        // an earlier test's replies land first, on the state they were asked for
        do {
            waitFor(Backend::answered);
            ShadowLooper.idleMainLooper();
        } while (!answered());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        MusicService service = Robolectric.setupService(MusicService.class);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), service.onBind(null));
        MusicServiceData.fmMusicService = service;
        // a fresh process: no FM state yet
        MusicServiceData.fmType = 0;
        MusicServiceData.isFmPlay = false;
        MusicServiceData.setCurrentTopIndex(-1);
        MusicServiceData.setCurrentIndex(-1);
        MusicServiceData.getTopList().clear();
        MusicServiceData.getMusicMap().clear();
        MusicServiceData.getCurrentFmList().clear();
        MusicServiceData.getLikeMusicList().clear();
        return service;
    }

    /**
     * Logs the catalogue's user in as a login reply would leave the app: a server session in the
     * client's cookie jar and the user stored by UserService.
     */
    public static UserEntity login(String userId) {
        String sid = UUID.randomUUID().toString();
        server.sessions.put(sid, userId);
        HttpUrl url = HttpUrl.get(server.base);
        SendActtionTool.client().cookieJar().saveFromResponse(url,
                Collections.singletonList(Cookie.parse(url, "sid=" + sid + "; Path=/")));
        Catalog.User u = server.catalog.user(userId);
        UserEntity user = new Gson().fromJson(JuerServer.GSON.toJson(server.catalog.userInfo(u, u)), UserEntity.class);
        UserService.getInstance().setUserBean(user, RuntimeEnvironment.getApplication());
        return user;
    }

    /** Runs the main looper's due tasks until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited 10 s in vain");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** No request of the app's client is queued or running: the replies to all sent wait on the main looper. */
    public static boolean answered() {
        Dispatcher d = SendActtionTool.client().dispatcher();
        return d.queuedCallsCount() + d.runningCallsCount() == 0;
    }

    /** The non-empty texts of the TextViews the screen shows, in view-tree order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView counts when some of it lies on the screen (not on a ViewPager's other pages).
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
