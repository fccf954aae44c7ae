package com.galmelix.mall.order.view;

import java.util.List;

/**
 * Results from ImageUploader. On success onAllUploaded fires, then onUploaded.
 */
public interface UploadCallback {

    /**
     * 上传完成
     *
     * @param url 上传成功的图片（返回逗号连接）
     */
    void onUploaded(String url);


    /**
     * 全部上传成功回调
     * @param paths 上传成功的全部图片地址
     */
    void onAllUploaded(List<String> paths);


    /**
     * 上传失败的回调
     *
     * @param msg 失败信息
     */
    void onUploadFailed(String msg);

}
