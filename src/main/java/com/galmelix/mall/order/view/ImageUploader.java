/*
 * Uploads local images to object storage one at a time and reports their public URLs. upload first
 * requests temporary credentials with getStsToken and builds an OSS client in the static
 * ossClient. uploadNext then takes the head of the images list and compresses it with Luban.
 * CompressUploadTask puts the compressed file, and on success OssPutCallback drops the head,
 * records its URL and calls uploadNext again. Once the list is empty the listener gets the URL
 * list, then the comma-joined string; the caller's images list is consumed in place.
 */
package com.galmelix.mall.order.view;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.galmelix.mall.fragments.my.bean.ImgResponseBean;
import com.galmelix.mall.api.mine.MineApiManager;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.RxSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 售后图片上传
 */
public class ImageUploader {
    /**
     * Shared by every upload chain started through this class; upload replaces it each time it
     * gets credentials.
     */
    static OSS ossClient;
    private static final String TAG = ImageUploader.class.getSimpleName();

    /**
     * @param context 上下文
     * @param source  source
     * @param sys     sys
     * @param images  图片路径list
     * @param listener 图片上传成功后回调
     */
    public static void upload(final Context context, String source, String sys, final List<String> images,
                              final UploadCallback listener) {


        // The chain only starts inside onSuccess, so no image is touched until credentials arrive.
        MineApiManager.getApiService().getStsToken(source, sys)
                .compose(RxSchedulers.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<ImgResponseBean>>() {
            @Override
            public void onSuccess(BasicResponse<ImgResponseBean> response) {
                // Every credential and storage field below comes from the reply's sts object.
                final ImgResponseBean bean = response.getData();
                final String accessKeyId = bean.getSts().getAccessKeyId();
                final String securityToken = bean.getSts().getSecurityToken();
                final String accessKeySecret = bean.getSts().getAccessKeySecret();
                final String endpoint = bean.getSts().getEndpoint();
                final String expiration = bean.getSts().getExpiration();


                // The provider hands back the same fixed token each time the SDK asks, so an
                // upload only runs while these credentials last.
                final OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
                    @Override
                    public OSSFederationToken getFederationToken() {
                        return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
                    }
                };

                // 15 000 ms connect and socket timeouts, at most 5 concurrent requests and 2
                // retries per failed request.
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000);
                conf.setSocketTimeout(15 * 1000);
                conf.setMaxConcurrentRequest(5);
                conf.setMaxErrorRetry(2);

                ossClient = new OSSClient(context, endpoint, credentialProvider, conf);

                // Fresh per upload call; the same list is handed down the whole recursive chain
                // and collects URLs in upload order.
                final List<String> uploadedUrls = new ArrayList<>();

                uploadNext(context, bean, images, listener, uploadedUrls);
            }
        });
    }

    /**
     * Recursive step: each call handles the current head of images, and the next call is made only
     * from a callback once that head is done.
     */
    public static void uploadNext(final Context context, final ImgResponseBean bean,
                                   final List<String> images, final UploadCallback listener,
                                  final List<String> uploadedUrls) {

        if (ossClient == null) {

            listener.onUploadFailed("OSS初始化失败");

            return;
        }

        // Success exit: onAllUploaded receives the list before onUploaded receives the joined
        // string.
        if (images == null || images.size() == 0) {
            listener.onAllUploaded(uploadedUrls);
            listener.onUploaded(joinUrls(uploadedUrls));
            return;
        }

        if (images.size() > 0) {
            final String url = images.get(0);

            // A null or empty path is removed without adding a URL, so the result can hold fewer
            // entries than the input.
            if (TextUtils.isEmpty(url)) {
                images.remove(0);
                uploadNext(context, bean, images, listener, uploadedUrls);
            } else {
                final File file = new File(url);

                long fileSize = file.length();

                // Luban leaves files under 256 KB as they are, and the filter keeps GIFs and empty
                // paths from being compressed.
                top.zibin.luban.Luban.Builder compressor = top.zibin.luban.Luban.with(context);
                compressor.load(url);
                compressor.ignoreBy(256);
                compressor.filter(new top.zibin.luban.CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                });

                //设置回调
                compressor.setCompressListener(new CompressUploadTask(images, context, bean, listener, uploadedUrls, url));
                //启动压缩
                compressor.launch();
            }
        } else {
            listener.onAllUploaded(uploadedUrls);
            listener.onUploaded(joinUrls(uploadedUrls));
        }
    }

    /**
     * Holds the chain's state across the asynchronous compress and put callbacks; url is the
     * source path of the current head.
     */
    static final class CompressUploadTask implements top.zibin.luban.OnCompressListener {
        final List images;
        final Context context;
        final ImgResponseBean bean;
        final UploadCallback listener;
        final List finalUrls;
        final String url;
        CompressUploadTask(List images, Context context, ImgResponseBean bean, UploadCallback listener, List finalUrls, String url) {
            this.images = images;
            this.context = context;
            this.bean = bean;
            this.listener = listener;
            this.finalUrls = finalUrls;
            this.url = url;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(File file) {
            long fileSize = file.length();
            // If compression yields no file, the head is skipped like an empty path and the chain
            // moves on.
            if (file == null || !file.exists()) {
                images.remove(0);
                uploadNext(context, bean, images, listener, finalUrls);
            } else {
                String fileSuffix = "";
                if (file.isFile()) {
                    fileSuffix = file.getName().substring(file.getName().lastIndexOf("."));
                }
                // Key is the bean path, a slash, the current time in milliseconds, then the suffix
                // after the last dot: path p, time t and file x.jpg give p/t.jpg.
                final String objectKey = bean.getPath() + "/" + System.currentTimeMillis() + fileSuffix;

                // This uploads the compressed file.
                PutObjectRequest put = new PutObjectRequest(bean.getSts().getBucket(), objectKey, file.getPath());
                // No separator is inserted between the access URL and the key.
                final String addurl = bean.getAccessUrl() + objectKey;

                // The put runs asynchronously; the chain continues only from OssPutCallback.
                ossClient.asyncPutObject(put, new OssPutCallback(this, addurl));
            }
        }

        /**
         * A compression error ends the chain as a failed upload.
         */
        @Override
        public void onError(Throwable e) {
            listener.onUploadFailed(e.getMessage());
        }

        class OssPutCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            final CompressUploadTask compressTask;
            final String addUrl;
            OssPutCallback(CompressUploadTask compressTask, String addUrl) {
                this.compressTask = compressTask;
                this.addUrl = addUrl;
            }
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtils.log("ossutils: on onSuccess --  ");
                // The head is removed only after a successful put, so while a put is pending, the
                // head of images is still the file being sent.
                compressTask.images.remove(0);
                compressTask.finalUrls.add(addUrl);

                uploadNext(compressTask.context, compressTask.bean, compressTask.images, compressTask.listener, compressTask.finalUrls);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                LogUtils.log("ossutils: onFailure --  " + (clientException != null ? clientException.getMessage() : null));
                // The two exceptions are checked separately, and neither path calls uploadNext, so
                // a failure ends the chain with the remaining images still in the list.
                if (clientException != null) {
                    // 本地异常如网络异常等
                    compressTask.listener.onUploadFailed(clientException.getMessage());
                }
                if (serviceException != null) {
                    // 服务异常
                    compressTask.listener.onUploadFailed(serviceException.getMessage());
                }
            }
        }
    }

    /**
     * Joins entries with commas and no trailing comma: ["a","b","c"] gives "a,b,c", one entry
     * gives just that entry, and an empty list gives "".
     */
    public static String joinUrls(List list) {
        String joined = "";
        for (int i = 0, len = list.size() ; i < len; i++) {
            if (len == 1) {
                joined += list.get(i);
            } else {
                if (i < len -1)
                    joined += list.get(i) + ",";
                else
                    joined += list.get(i);
            }
        }
        return joined;
    }
}
