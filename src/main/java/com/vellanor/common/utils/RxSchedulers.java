/*
 * ObservableTransformers for compose: one subscribes upstream on the io scheduler and observes on
 * the main thread, and the other also disposes the subscription when a LifecycleOwner is
 * destroyed.
 */
package com.vellanor.common.utils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Transformers that run the work on the io threads and deliver on the main thread.
 */
public class RxSchedulers {

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** As applySchedulers(), and disposed when the owner is destroyed. */
    public static <T> ObservableTransformer<T, T> applySchedulers(LifecycleOwner owner) {
        return upstream -> {
            Lifecycle lifecycle = owner.getLifecycle();
            // A one-slot array lets doFinally reach the observer that doOnSubscribe creates later,
            // because lambdas may only capture effectively final locals.
            LifecycleEventObserver[] watcher = new LifecycleEventObserver[1];
            return upstream.compose(RxSchedulers.<T>applySchedulers())
                    .doOnSubscribe(d -> {
                        // A subscription made after the owner is destroyed is disposed at once,
                        // since no ON_DESTROY event will follow.
                        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                            d.dispose();
                            return;
                        }
                        watcher[0] = (source, event) -> {
                            if (event == Lifecycle.Event.ON_DESTROY) {
                                d.dispose();
                            }
                        };
                        lifecycle.addObserver(watcher[0]);
                    })
                    .doFinally(() -> {
                        // doFinally runs on completion, error or dispose, and removing the
                        // observer stops the lifecycle from holding this subscription.
                        if (watcher[0] != null) {
                            lifecycle.removeObserver(watcher[0]);
                        }
                    });
        };
    }
}
