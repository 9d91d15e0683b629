// The start command's host: runs the app under Robolectric as Android would, against the replacement server, and prints what each screen shows.
package com.obnetia.juer.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.obnetia.juer.Backend;
import com.obnetia.juer.server.JuerServer;
import com.obnetia.juer.utils.PreferencesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Djuer.firstRunDone=true]
 * [-Djuer.port=N]. With juer.firstRunDone the app's "isFirst" preference is false first, as on a
 * device where the first run is done.
 */
@RunWith(RobolectricTestRunner.class)
// a tall phone's screen, on which several home feed rows fit
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    @BeforeClass
    public static void startServer() throws Exception {
        // Before the Application and Constants load, so that the app's HOST is this server.
        JuerServer server = JuerServer.start(Integer.getInteger("juer.port", 0));
        System.setProperty("juer.server", server.base);
        System.out.println("replacement server at " + server.base);
    }

    @Test
    public void run() throws Exception {
        // Robolectric has created the manifest's Application; a device plays any media file.
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        // Binding a service of the manifest creates it, as on a device.
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, info.name), service.onBind(new Intent()));
        }
        if (Boolean.getBoolean("juer.firstRunDone")) {
            PreferencesUtils.saveBooleanPreferences("isFirst", false);
        }
        // The launcher activity, as the device's home screen starts it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screens = 0; intent != null && screens < 5; screens++) {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(c, intent).setup().get();
            // Runs the screen's timers (the splash) and lets the network replies arrive, until the
            // screen starts another or 8 s of its time pass.
            for (int i = 0; i < 80 && shadowOf(app).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            System.out.println("== " + c.getSimpleName());
            for (String text : Backend.texts(activity)) {
                System.out.println("  " + text);
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
    }
}
