// Working replacement of okhttputils' FileCallBack: saves a download's body to dir/name, reporting progress on the main thread.
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileCallBack {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /** Download progress, 0..1 of total bytes; called on the main thread. */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(File response, int id);

    /**
     * Writes the body of a successful response to destFileDir/destFileName (the directory is
     * made if missing) on the calling thread, posting inProgress to the main thread as bytes
     * arrive. The downloader then hands the file to onResponse, or the exception to onError.
     */
    public File saveFile(Response response, final int id) throws IOException {
        Handler main = new Handler(Looper.getMainLooper());
        ResponseBody body = response.body();
        final long total = body.contentLength();
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        // Written under a temporary name, so a failed download leaves nothing under the real one.
        File part = new File(dir, destFileName + ".part");
        InputStream in = body.byteStream();
        FileOutputStream out = new FileOutputStream(part);
        boolean done = false;
        try {
            byte[] buf = new byte[8192];
            long sum = 0;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                final float progress = sum * 1.0f / total;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total, id);
                    }
                });
            }
            out.flush();
            done = true;
        } finally {
            in.close();
            out.close();
            if (!done) {
                part.delete();
            }
        }
        part.renameTo(file);
        return file;
    }
}
