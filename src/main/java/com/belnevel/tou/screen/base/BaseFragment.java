/*
 * Expects to be hosted by a BaseActivity: onAttach keeps the host as both context and activity.
 * The loading methods forward to the host, so pages and their activity share one loading dialog.
 */
package com.belnevel.tou.screen.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the pages: inflates getLayoutId() and calls initViews() from onViewCreated, before the
 * page is started, so pages may register activity-result launchers there.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected BaseActivity mActivity;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // A host that is not a BaseActivity fails here with a ClassCastException.
        mActivity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public void showLoading(String msg) {
        // BaseActivity.showLoading dismisses any earlier dialog first, so only one is shown at a
        // time across the host and its pages.
        mActivity.showLoading(msg);
    }

    public void dismissLoading() {
        mActivity.dismissLoading();
    }
}
