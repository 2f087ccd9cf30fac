/*
 * Base fragment that inflates the subclass's layout into rootView. Once the host activity is
 * created, it calls initView, initListener and initData in that order, so listeners bind to views
 * already looked up and data loads last. The loading helpers show a 2000 ms timed indicator or
 * hide it through AmazonUtils.
 */
package com.zentalia.amazonmusic_library.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zentalia.amazonmusic_library.utils.AmazonUtils;

public abstract class BaseFragment extends Fragment {
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();
    protected abstract void initData();
    protected abstract void initListener();

    protected void showTimedLoading(String msg) {
        AmazonUtils.showTimedLoading(getActivity(), 2000L, msg);
    }

    protected void hideLoading() {
        AmazonUtils.toggleLoading(getActivity(), false, "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListener();
        initData();
    }
}
