// Stand-in for RxLife's ObservableLife (com.rxjava.rxlife; not served): subscribes the upstream, observes
// on the main thread and disposes it when the LifecycleOwner reaches ON_DESTROY (see RxLife).
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class ObservableLife<T> {
    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        LambdaObserver<T> observer = new LambdaObserver<>(onNext, onError, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        subscribe(observer);
        return observer;
    }

    /** Call on the main thread (the owner's lifecycle is observed there). */
    public void subscribe(Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        upstream.observeOn(Schedulers.from(main::post)).subscribe(new LifeObserver<>(observer, owner));
    }

    private static final class LifeObserver<T> implements Observer<T>, LifecycleEventObserver {
        private final Observer<? super T> downstream;
        private final LifecycleOwner owner;
        private Disposable upstream;
        private boolean destroyed;

        LifeObserver(Observer<? super T> downstream, LifecycleOwner owner) {
            this.downstream = downstream;
            this.owner = owner;
        }

        @Override
        public void onSubscribe(Disposable d) {
            upstream = d;
            owner.getLifecycle().addObserver(this);
            // Disposing the Disposable passed downstream stops the upstream but leaves this
            // observer on the lifecycle until ON_DESTROY, whereas RxLife also removes it on
            // dispose.
            downstream.onSubscribe(d);
        }

        @Override
        public void onNext(T t) {
            if (!destroyed) {
                downstream.onNext(t);
            }
        }

        @Override
        public void onError(Throwable e) {
            owner.getLifecycle().removeObserver(this);
            if (!destroyed) {
                downstream.onError(e);
            }
        }

        @Override
        public void onComplete() {
            owner.getLifecycle().removeObserver(this);
            if (!destroyed) {
                downstream.onComplete();
            }
        }

        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                destroyed = true;
                upstream.dispose();
                source.getLifecycle().removeObserver(this);
            }
        }
    }
}
