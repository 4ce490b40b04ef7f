/*
 * Subscribes a network Observable with the usual thread setup: work and unsubscription happen on
 * the IO scheduler and results reach the callback on the Android main thread.
 */
package com.bririlor.core.net.handler;

import com.trello.rxlifecycle3.LifecycleProvider;
import com.bririlor.core.net.entity.NetReponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class NetUtil {

    private NetUtil() {}

    private static class SingletonHolder {
        private static final NetUtil INSTANCE = new NetUtil();
    }

    public static NetUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public <T> void getResult(LifecycleProvider bindToLife, Observable<NetReponse<T>> observable, DisposableObserver callback) {
        // When a lifecycle provider is given, the stream is disposed automatically once that
        // component's lifecycle ends; null skips this binding.
        if (bindToLife != null) {
            observable = observable.compose(bindToLife.bindToLifecycle());
        }
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }
}
