package com.obnetia.juer.utils;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.obnetia.juer.NetworkRequests.SendActtionTool;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * Uploads to the file store (Constants.URL_FILES + key). The callback is answered on a worker
 * thread with the key the file is stored under (at once when the file can't be read).
 */
public class GeneralTool {

    /** Uploads a picture. */
    public static void uploadFile(String localPath, SaveCallback callback) {
        upload(localPath, "pic_", callback);
    }

    /** Uploads a recording. */
    public static void uploadAudioFile(String localPath, SaveCallback callback) {
        upload(localPath, "audio_", callback);
    }

    private static void upload(String localPath, String prefix, final SaveCallback callback) {
        File file = new File(localPath);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        final String key = prefix + MediaUtil.getFinalString() + (dot >= 0 ? name.substring(dot) : "");
        // read whole first: a body failing midway would leave the pooled connection out of step
        byte[] bytes;
        try (BufferedSource in = Okio.buffer(Okio.source(file))) {
            bytes = in.readByteArray();
        } catch (IOException e) {
            callback.onFailure(key, new OSSException(e.toString()));
            return;
        }
        Request request = new Request.Builder().url(Constants.URL_FILES + key)
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), bytes)).build();
        SendActtionTool.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(key, new OSSException(e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                if (response.isSuccessful()) {
                    callback.onSuccess(key);
                } else {
                    callback.onFailure(key, new OSSException("HTTP " + response.code()));
                }
            }
        });
    }
}
