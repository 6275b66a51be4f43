/*
 * Offers an update through a confirm dialog. If the user agrees, it downloads the file at the
 * given URL with xUtils into the app's cache as update.apk, then starts a view intent on it to
 * install it. A non-cancellable progress dialog covers the download and is closed in onFinished,
 * which runs after success, error or cancel. A failure only shows a toast.
 */
package com.example.taimu.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Asks whether to update, then downloads the apk and hands it to the package installer.
 */
public class DownloadTask {

    private final Activity activity;

    public DownloadTask(Activity activity) {
        this.activity = activity;
    }

    public void showUpdateDialog(final String url) {
        new AlertDialog.Builder(activity)
                .setMessage("发现新版本，是否更新？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        download(url);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void download(String url) {
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage("正在下载…");
        progress.setCancelable(false);
        progress.show();
        // The external cache is used when there is one; the internal cache is used when
        // getExternalCacheDir returns null.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        RequestParams params = new RequestParams(url);
        // The file name is fixed, so each download overwrites the previous file.
        params.setSaveFilePath(new File(dir, "update.apk").getAbsolutePath());
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The package-archive MIME type is what routes this view intent to the installer.
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showMessage("下载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                progress.dismiss();
            }
        });
    }
}
