/*
 * Checks uploads through GeneralTool against the test backend. An upload before login fails, one
 * after login is stored on the server under the key given to onSuccess, and an upload of a missing
 * file fails. Upload records what its callback hears, and each step polls for it with
 * Backend.waitFor.
 */
package com.obnetia.juer.utils;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.obnetia.juer.Backend;
import com.obnetia.juer.NetworkRequests.SendActtionTool;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GeneralToolTest {

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    static class Upload implements SaveCallback {
        /**
         * volatile, so that values written by whichever thread runs the callback are seen by the
         * test thread's polling.
         */
        volatile String key;
        volatile OSSException error;

        public void onProgress(String objectKey, int byteCount, int totalSize) {
        }

        public void onFailure(String objectKey, OSSException e) {
            error = e;
        }

        public void onSuccess(String objectKey) {
            key = objectKey;
        }
    }

    @Test
    public void anUploadNeedsALoginAndIsServedBackUnderTheKeyItReports() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.mp3");
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        Upload refused = new Upload();
        GeneralTool.uploadAudioFile(f.getPath(), refused);
        // Before Backend.login the upload is refused and onFailure sets error.
        Backend.waitFor(() -> refused.error != null);
        Backend.login("u1");
        Upload ok = new Upload();
        GeneralTool.uploadAudioFile(f.getPath(), ok);
        Backend.waitFor(() -> ok.key != null);
        assertTrue(ok.key.endsWith(".mp3"));
        // The key ends with the file's .mp3 extension, and the server holds the same three bytes
        // under it.
        assertArrayEquals(new byte[]{1, 2, 3}, Backend.server().files.get(ok.key));

        Upload missing = new Upload();
        GeneralTool.uploadFile(new File(f.getParent(), "none.jpg").getPath(), missing);
        Backend.waitFor(() -> missing.error != null);
        // the failed upload leaves the client's connections in step: the next request gets its own reply
        try (Response served = SendActtionTool.client().newCall(new Request.Builder().url(Constants.URL_FILES + ok.key).build()).execute()) {
            assertArrayEquals(new byte[]{1, 2, 3}, served.body().bytes());
        }
    }
}
