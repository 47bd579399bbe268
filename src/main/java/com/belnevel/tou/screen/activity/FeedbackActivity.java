/*
 * Shows a feedback screen where the top bar back button and the submit button both close the
 * activity. Submit first shows a long toast, and no entered text is read or sent anywhere. Views
 * are found through a lazily created id-to-view cache.
 */
package com.belnevel.tou.screen.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.ResIds;
import com.belnevel.tou.screen.base.BaseActivity;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    /**
     * Calls findViewById only on a cache miss. A null result is stored too, but get then returns
     * null, so a missing id is looked up again on every call.
     */
    public View getViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) getViewById(ResIds.topBar)).setTitle("给点建议");
        ((QMUITopBarLayout) getViewById(ResIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FeedbackActivity.this.finish();
            }
        });
        ((TextView) getViewById(ResIds.submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵建议~", Toast.LENGTH_LONG).show();
                FeedbackActivity.this.finish();
            }
        });
    }

}
