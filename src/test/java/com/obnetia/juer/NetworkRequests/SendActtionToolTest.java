/*
 * Exercises the request helper against an in-process test server: plain requests, cancellation by
 * tag, the session cookie kept in the preferences, and file downloads. A class-level setup starts
 * the server once and adds routes that log a user in or out, answer the logged-in user's id, and
 * send a truncated body. Each request test passes a Recorder as the listener, waits until its last
 * recorded call is a finish, and compares the whole call sequence as one string. The download test
 * instead polls the fields of a FileCallBack subclass.
 */
package com.obnetia.juer.NetworkRequests;

import android.os.Looper;

import com.obnetia.juer.Backend;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.tool.UrlTool;
import com.zhy.http.okhttp.callback.FileCallBack;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SendActtionToolTest {

    /**
     * Runs once for the class, so the extra routes exist before any test sends a request.
     */
    @BeforeClass
    public static void server() {
        Backend.start();
        Backend.server().route("test/login", req -> {
            // Logs the session in as catalog user u1 and answers no data; the cookie test relies
            // on the session this sets.
            req.login(req.server.catalog.user("u1"));
            return null;
        });
        Backend.server().route("test/logout", req -> {
            req.logout();
            return null;
        });
        // Answers the logged-in user's id; without a login the helper reports a failure with the
        // login prompt, as two tests expect.
        Backend.server().route("test/me", req -> req.user().id);
        // A download whose body ends before its announced length.
        Backend.server().http.createContext("/test/short", ex -> {
            // Announces 100000 bytes but writes only 10 and closes, so the client sees the body
            // end early and the download must fail.
            ex.sendResponseHeaders(200, 100000);
            ex.getResponseBody().write(new byte[10]);
            ex.close();
        });
    }

    /** Records the callbacks in order, as "name:value", checking each comes on the main thread. */
    static class Recorder implements CommonListener {
        /**
         * Callback records in arrival order; done() and the assertions read it.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Last value given to onSuccess, kept so a test can inspect the parsed reply.
         */
        Object value;

        void add(String s) {
            // Fails from inside the callback if it was not delivered on the main looper's thread.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            calls.add(s);
        }

        public void onSuccess(Object action, Object value) {
            this.value = value;
            add("success");
        }

        public void onFaile(Object action, Object value) {
            add("faile:" + value);
        }

        public void onException(Object action, Object value) {
            // Records only whether the value is a String, not its text, so the assertion does not
            // depend on the exact exception message.
            add("exception:" + (value instanceof String));
        }

        public void onStart(Object action) {
            add("start:" + action);
        }

        public void onFinish(Object action) {
            add("finish:" + action);
        }

        /**
         * True once something is recorded and the latest entry is a finish; this is the condition
         * the tests wait on.
         */
        boolean done() {
            return calls.size() > 0 && calls.get(calls.size() - 1).startsWith("finish");
        }
    }

    /**
     * Sends a GET tagged with this test instance as Action_User and blocks until the Recorder has
     * seen its finish, so callers read the complete sequence.
     */
    private Recorder get(String url) {
        Recorder r = new Recorder();
        SendActtionTool.get(url, this, ServiceAction.Action_User, r);
        Backend.waitFor(r::done);
        return r;
    }

    @Test
    public void answersStartThenOneResultThenFinish() throws Exception {
        Recorder ok = new Recorder();
        // The parameter map holds a null value for x, and the request must still succeed.
        SendActtionTool.get(Constants.URL_HOMEPAGE, this, ServiceAction.Action_FirstPage, ok, UrlTool.getMapParams("type", "2", "x", null));
        Backend.waitFor(ok::done);
        assertEquals("[start:Action_FirstPage, success, finish:Action_FirstPage]", ok.calls.toString());
        // The success value is the reply as a JSONObject, whose status is 1 for the homepage.
        assertEquals(1, ((JSONObject) ok.value).getInt("status"));

        // Three failure kinds: a logged-out test/me call ends in onFaile with the login prompt,
        // while an unreachable port and an unknown route each end in onException; every case still
        // ends with finish.
        assertEquals("[start:Action_User, faile:请先登录, finish:Action_User]", get(Constants.HOST + "test/me").calls.toString());
        assertEquals("[start:Action_User, exception:true, finish:Action_User]", get("http://localhost:1/").calls.toString());
        assertEquals("[start:Action_User, exception:true, finish:Action_User]", get(Constants.HOST + "no/such/route").calls.toString());
    }

    @Test
    public void cancelledRequestsAnswerNothingMore() {
        // A fresh tag object, so cancelTag reaches only this request and not the ones tagged with
        // the test instance.
        Object tag = new Object();
        Recorder cancelled = new Recorder();
        SendActtionTool.post(Constants.UserParams.URL_Check_VERSION, tag, ServiceAction.Action_UpdateMovePics, cancelled);
        // Cancelled right after sending, before any response can arrive.
        SendActtionTool.cancelTag(tag);
        // The server answers in order, so once this one is answered the first would have been.
        get(Constants.UserParams.URL_Check_VERSION);
        Backend.waitFor(() -> true);
        // The cancelled request shows its start and nothing after, not even a finish.
        assertEquals("[start:Action_UpdateMovePics]", cancelled.calls.toString());
    }

    @Test
    public void theSessionCookieIsKeptInThePreferencesUntilLogout() {
        get(Constants.HOST + "test/login");
        // Logging in stores a session cookie under the cookies preference key; sid= marks it.
        assertTrue(PreferencesUtils.getPreferences("cookies").contains("sid="));
        Recorder me = get(Constants.HOST + "test/me");
        assertEquals("success", me.calls.get(1));
        get(Constants.HOST + "test/logout");
        // After logout the stored cookie string no longer holds sid=, and the next test/me call
        // fails again with the login prompt.
        assertFalse(PreferencesUtils.getPreferences("cookies").contains("sid="));
        assertEquals("faile:请先登录", get(Constants.HOST + "test/me").calls.get(1));
    }

    /**
     * Keeps the outcome of a download in fields the test polls: the written file, the error, and
     * the last progress fraction.
     */
    static class Download extends FileCallBack {
        File file;
        Exception error;
        float progress;

        Download(File dir, String name) {
            super(dir.getPath(), name);
        }

        public void inProgress(float progress, long total, int id) {
            this.progress = progress;
        }

        public void onError(Call call, Exception e, int id) {
            error = e;
        }

        public void onResponse(File response, int id) {
            file = response;
        }
    }

    @Test
    public void downloadsIntoTheFileAndLeavesNoPartOfAFailedOne() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
        Download ok = new Download(dir, "w.png");
        SendActtionTool.downLoader(Constants.URL_FILES + "weibo.png", ok);
        Backend.waitFor(() -> ok.file != null);
        // The written bytes must equal the server's stored copy of weibo.png, and the file must be
        // exactly dir/w.png.
        assertArrayEquals(Backend.server().files.get("weibo.png"), Files.readAllBytes(ok.file.toPath()));
        assertEquals(new File(dir, "w.png"), ok.file);
        // Progress is polled separately and reaches 1 for a complete download.
        Backend.waitFor(() -> ok.progress == 1f);

        // Three failing inputs, a body shorter than announced, a missing file and a null URL; each
        // must call onError and leave no file named bad in the directory.
        for (String url : new String[]{Constants.HOST + "test/short", Constants.URL_FILES + "none.png", null}) {
            Download bad = new Download(dir, "bad");
            SendActtionTool.downLoader(url, bad);
            Backend.waitFor(() -> bad.error != null);
            assertFalse(new File(dir, "bad").exists());
        }
    }
}
