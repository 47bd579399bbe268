/*
 * Fills a fixed about screen: a top-bar title with a back button, a literal version label, a
 * customer-service QQ line and a service-hours text. It reads every view through findCachedView,
 * using ids from ResIds.
 */
package com.belnevel.tou.screen.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.ResIds;
import com.belnevel.tou.screen.util.CustomerServiceQq;

import java.util.HashMap;

public final class AboutUsActivity extends com.belnevel.tou.screen.base.BaseActivity {
    /**
     * Created on first lookup; it maps a boxed view id to the View that findViewById found.
     */
    private HashMap viewCache;

    @Override // com.belnevel.tou.screen.base.BaseActivity
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    // Looks up a view by id once and caches it.
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A miss, including a stored null, calls findViewById again, so a view that is not there
        // yet is looked up again later; entries are never removed while the activity lives.
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override // com.belnevel.tou.screen.base.BaseActivity
    @SuppressLint({"SetTextI18n"})
    protected void init() {
        ((QMUITopBarLayout) findCachedView(ResIds.resIdLowerG1)).setTitle("关于我们");
        ((QMUITopBarLayout) findCachedView(ResIds.resIdLowerG1)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                // Back goes through onBackPressed, not finish, so the activity's normal back
                // handling applies.
                AboutUsActivity.this.onBackPressed();
            }
        });
        final TextView textView = (TextView) findCachedView(ResIds.resIdLowerJ1);
        // The version is a fixed literal, not read from the package's manifest data.
        textView.setText("V1.1");
        TextView textView2 = (TextView) findCachedView(ResIds.resIdLowerL1);
        // The number is joined to the label from CustomerServiceQq.qqNumber.
        textView2.setText("客服QQ: " + CustomerServiceQq.qqNumber);
        TextView textView3 = (TextView) findCachedView(ResIds.resIdLowerP1);
        textView3.setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");
    }
}
