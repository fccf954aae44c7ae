/*
 * Use with to create an instance, set it with setForce and setApkUrl, then call start last,
 * because start builds the dialog and binds its views. The first button tap runs download, and its
 * OkHttp callback streams the body to update.apk on a background thread. Progress and the outcome
 * are posted to the main thread, where onDownloaded keeps the file and opens the installer, and
 * onDownloadFailed offers a retry.
 */
package com.vellanor.common.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.vellanor.common.base.R;
import com.vellanor.common.widget.NumberProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * App update: a dialog offers the new version; its button downloads the APK with a progress bar
 * into files/update/ and hands it to the package installer. A forced update cannot be dismissed;
 * dismissing an optional one stops its download.
 */
public class UpdateDownloader {

    private static final String APK_MIME = "application/vnd.android.package-archive";

    private final Context context;
    /**
     * The background callbacks post every view change through this handler, because views may only
     * be touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean force;
    private String apkUrl;
    /**
     * Holds the running request, or null when idle or finished; the dismiss listener cancels it.
     */
    private Call call;
    /**
     * Set only after a complete download; once it is set, the button installs instead of
     * downloading again.
     */
    private File apkFile;

    private TextView messageView;
    private NumberProgressBar progressBar;
    private Button updateButton;

    private UpdateDownloader(Context context) {
        this.context = context;
    }

    public static UpdateDownloader with(Context context) {
        return new UpdateDownloader(context);
    }

    public UpdateDownloader setForce(boolean force) {
        this.force = force;
        return this;
    }

    public UpdateDownloader setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public void start() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_update_dialog);
        // For a forced update, neither back nor a tap outside closes the dialog.
        dialog.setCancelable(!force);
        dialog.setCanceledOnTouchOutside(!force);
        dialog.setOnDismissListener(d -> {
            if (call != null) {
                call.cancel();
            }
        });
        messageView = dialog.findViewById(R.id.update_tv);
        progressBar = dialog.findViewById(R.id.update_progress);
        updateButton = dialog.findViewById(R.id.bt_update);
        updateButton.setOnClickListener(v -> {
            if (apkFile != null) {
                install();
            } else {
                download();
            }
        });
        dialog.show();
    }

    private void download() {
        // Disabling the button keeps a second tap from starting another download that writes the
        // same file.
        updateButton.setEnabled(false);
        messageView.setText(R.string.common_update_downloading);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        File dir = new File(context.getFilesDir(), "update");
        final File target = new File(dir, "update.apk");
        call = new OkHttpClient().newCall(new Request.Builder().url(apkUrl).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                mainHandler.post(() -> onDownloadFailed());
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        // A non-2xx status or a missing body takes the same catch path as a
                        // network error, so the user sees the retry state.
                        throw new IOException("HTTP " + response.code());
                    }
                    dir.mkdirs();
                    // contentLength is -1 when the server sends no length, so the bar then stays
                    // at 0 until onDownloaded sets it to 100.
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (total > 0) {
                                // Multiplying before dividing keeps the long arithmetic exact:
                                // 4096 of 8192 bytes gives 409600 / 8192 = 50.
                                final int percent = (int) (done * 100 / total);
                                mainHandler.post(() -> progressBar.setProgress(percent));
                            }
                        }
                    }
                    // Posted after the output stream has closed, so the installer gets a fully
                    // written file.
                    mainHandler.post(() -> onDownloaded(target));
                } catch (IOException e) {
                    mainHandler.post(() -> onDownloadFailed());
                }
            }
        });
    }

    private void onDownloaded(File file) {
        // Clearing call keeps a later dismiss from cancelling a request that has already ended.
        call = null;
        apkFile = file;
        progressBar.setProgress(100);
        messageView.setText(R.string.common_update_done);
        updateButton.setText(R.string.common_update_install);
        updateButton.setEnabled(true);
        // Opens the installer at once; the button now reads install, so the user can open it
        // again.
        install();
    }

    private void onDownloadFailed() {
        call = null;
        messageView.setText(R.string.common_update_failed);
        updateButton.setText(R.string.common_update_retry);
        updateButton.setEnabled(true);
    }

    private void install() {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile)
                : Uri.fromFile(apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
