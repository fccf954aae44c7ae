package com.vellanor.common.net.common;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;
import com.vellanor.common.net.exception.ServerResponseException;
import com.vellanor.common.utils.ToastUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Observer of a request: onSuccess for each value, a failed BasicResponse or an error is toasted,
 * and onFinish runs once at the end (null on completion, the error otherwise).
 */
public abstract class DefaultObserver<T> implements Observer<T> {
    private Disposable disposable;
    private boolean finished;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(T t) {
        // A server failure arrives as a normal value and is turned into an error here, so
        // onSuccess only sees successful answers.
        if (t instanceof BasicResponse && !((BasicResponse) t).isSuccess()) {
            BasicResponse response = (BasicResponse) t;
            // The subscription is disposed first, so no further values or completion follow this
            // error.
            disposable.dispose();
            onError(new ServerResponseException(response.getCode(), response.getMsg()));
            return;
        }
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ServerResponseException) {
            ToastUtils.show(e.getMessage());
        } else if (e instanceof JsonParseException || e instanceof MalformedJsonException) {
            ToastUtils.show("数据解析错误");
        } else if (e instanceof SocketTimeoutException) {
            ToastUtils.show("网络连接超时");
        } else if (e instanceof HttpException) {
            ToastUtils.show("服务器异常");
        } else if (e instanceof IOException) {
            ToastUtils.show("网络连接失败");
        } else {
            ToastUtils.show("未知错误");
        }
        // The finished flag lets onFinish run once, even if both onError and onComplete are
        // reached.
        finish(e);
    }

    @Override
    public void onComplete() {
        finish(null);
    }

    public abstract void onSuccess(T t);

    /** Runs once when the request ends; e is null when it completed normally. */
    public void onFinish(Throwable e) {
    }

    private void finish(Throwable e) {
        if (!finished) {
            finished = true;
            onFinish(e);
        }
    }
}
