/*
 * Base for presenters: it holds a Context for reading string resources and offers applySchedulers,
 * which runs an Observable's work on the IO scheduler and delivers its results on the Android main
 * thread.
 */
package com.zentalia.amazonmusic_library.callback;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BasePresenter {
    private Context context;

    public BasePresenter(Context context) {
        this.context = context;
    }

    protected <T> Observable<T> applySchedulers(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    protected String getStringRes(int resid) {
        return context.getResources().getString(resid);
    }
}
