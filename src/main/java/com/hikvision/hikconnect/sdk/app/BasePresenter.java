package com.hikvision.hikconnect.sdk.app;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.BaseContract;
import unnamed.UiSchedulers;
import unnamed.WorkSchedulers;

/**
 * Runs a presenter's work off the main thread and hands the results to the main thread until the
 * presenter is destroyed.
 */
public class BasePresenter implements BaseContract.Presenter {

    protected final BaseContract.View mView;
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    public BasePresenter(BaseContract.View view) {
        mView = view;
    }

    public <T> void subscribeAsync(Observable<T> observable, Observer<T> observer) {
        subscriptions.add(observable.subscribeOn(WorkSchedulers.INSTANCE.io())
                .observeOn(UiSchedulers.INSTANCE.mainThread())
                .subscribe(observer::onNext, observer::onError, observer::onComplete));
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
    }
}
