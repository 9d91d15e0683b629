/*
 * Dialog that shows a new version's number and notes and, on update, downloads the package into
 * the local cache directory through SendActtionTool while the update button shows progress. A
 * failed download restores the button for another try; a finished one closes the dialog and starts
 * the intent DialogTool builds for the saved file. Cancel only closes the dialog.
 */
package com.obnetia.juer.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.R;
import com.obnetia.juer.model.VersionBean;
import com.obnetia.juer.tool.DialogTool;
import com.obnetia.juer.utils.LocalCacheUtil;
import com.obnetia.juer.utils.Utils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * 版本更新提示：显示服务器的更新说明，"立即更新" 下载新安装包并打开安装界面。
 */
public class VersionUpdateDialog extends Dialog implements View.OnClickListener {
    private VersionBean.AndroidBean android;
    private TextView tv_update;

    public VersionUpdateDialog(Context context, int theme, VersionBean.AndroidBean android) {
        super(context, theme);
        // The bean must not be null: its version and notes are read right below, and its url and
        // version again for the download.
        this.android = android;
        setContentView(R.layout.dialog_version_update);
        ((TextView) findViewById(R.id.tv_version_title)).setText("发现新版本 " + android.getVersion());
        ((TextView) findViewById(R.id.tv_version_content)).setText(android.getContent());
        tv_update = (TextView) findViewById(R.id.tv_version_update);
        tv_update.setOnClickListener(this);
        findViewById(R.id.tv_version_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_version_cancel:
                dismiss();
                break;
            case R.id.tv_version_update:
                // The button stays disabled during the download, so a second tap cannot start
                // another one.
                tv_update.setEnabled(false);
                // The file name comes from the version, so version 2.1 is saved as juer_2.1.apk in
                // the cache directory.
                SendActtionTool.downLoader(android.getUrl(), new FileCallBack(LocalCacheUtil.cacheFilePath.getAbsolutePath(), "juer_" + android.getVersion() + ".apk") {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // Progress is treated as a fraction: 0.375 shows as 37%.
                        tv_update.setText("正在下载 " + (int) (progress * 100) + "%");
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        tv_update.setEnabled(true);
                        tv_update.setText("立即更新");
                        Utils.toast("下载失败，请稍后重试");
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        dismiss();
                        // The install intent is built from the saved file's absolute path and
                        // started from the dialog's context.
                        getContext().startActivity(DialogTool.getApkFileIntent(response.getAbsolutePath()));
                    }
                });
                break;
        }
    }
}
