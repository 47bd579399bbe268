/*
 * Shows three VIP plans, loads their prices from the server, lets the user pick one, pays through
 * WeChat Pay and then reports the order to the server. init selects the first slot and calls
 * loadVipPrices, whose reply fills the price views; vipBtnClick switches the plan or starts
 * payment. After payment, WechatPayRequestListener and WechatPayCallbackRunnable call updateVip,
 * whose callbacks share retryCount through the static accessors and finish in onVipOpenSuccess.
 * curVipType must equal a product name from the server for a price to be found.
 */
package com.belnevel.tou.screen.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.belnevel.tou.screen.App;
import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.ResIds;
import com.belnevel.tou.screen.activity.PrivacyActivity;
import com.belnevel.tou.screen.base.BaseActivity;
import com.belnevel.tou.screen.ad.AppConfig;
import com.belnevel.tou.screen.loginAndVip.model.ApiModel;
import com.belnevel.tou.screen.loginAndVip.model.User;
import com.belnevel.tou.screen.loginAndVip.model.VipConfigModel;
import com.belnevel.tou.screen.loginAndVip.model.VipGoodsModel;
import com.belnevel.tou.screen.loginAndVip.wechatpay.WechatModel;
import com.belnevel.tou.screen.loginAndVip.wechatpay.WechatPayTools;
import com.belnevel.tou.screen.util.UserSession;
import com.belnevel.tou.screen.util.VipTypeUtil;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class VipActivity extends BaseActivity {
    /**
     * Name of the selected plan. init sets it to the first slot's name, vipBtnClick changes it,
     * and it is compared with product names from the server.
     */
    private String curVipType;
    /**
     * Products from the price query; the price views are filled only when it holds exactly three.
     */
    private final ArrayList<VipGoodsModel> vipList = new ArrayList<>();
    /**
     * Update retries left after a failure, shared by both update callbacks. It is reset to 3
     * before each payment, so one order gets up to four update attempts.
     */
    private int retryCount = 3;
    /**
     * Id-to-view map, created lazily by findCachedView.
     */
    private HashMap viewCache;

    /**
     * These static accessors let the package-level callbacks and runnables read and change this
     * activity's private state and call its private methods.
     */
    public static final String getCurVipType(VipActivity activity) {
        return activity.curVipType;
    }

    public static final int getRetryCount(VipActivity activity) {
        return activity.retryCount;
    }

    public static final void setRetryCount(VipActivity activity, int retryCount) {
        activity.retryCount = retryCount;
    }

    public static final void accessDismissLoading(VipActivity activity) {
        activity.dismissLoading();
    }

    public static final void accessUpdateVip(VipActivity activity, String orderNo) {
        activity.updateVip(orderNo);
    }

    public static final void accessShowErrorTip(VipActivity activity, View view, String msg) {
        activity.showErrorTip(view, msg);
    }

    public static final void accessOnVipOpenSuccess(VipActivity activity, User user) {
        activity.onVipOpenSuccess(user);
    }

    /**
     * Builds millis_random_channel. The random part lies in 1000..9999; for example, Math.random()
     * of 0.5 gives (4.5 + 1) * 1000 = 5500.
     */
    private final String generateOrderNo() {
        int randomNum = (int) ((Math.random() * 9 + 1) * 1000);
        // The channel part comes from the R.string.channel resource.
        return System.currentTimeMillis() + "_" + randomNum + "_" + getString(R.string.channel);
    }

    /**
     * Reads the package name back through PackageManager; if the lookup throws, it prints the
     * stack trace and returns null.
     */
    private final String getAppPackageName() {
        try {
            PackageInfo packageInfo = App.getContext().getPackageManager().getPackageInfo(
                    App.getContext().getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取当前选中会员的价格
     */
    private final String getVipPrice() {
        // Linear search by name that returns the first match's price, or null when no product is
        // named curVipType; vipBtnClick reports null as a load failure.
        for (int i = 0, size = vipList.size(); i < size; i++) {
            VipGoodsModel vipGoodsModel = vipList.get(i);
            if (curVipType.equals(vipGoodsModel.getProductName())) {
                return vipGoodsModel.getProductPrice();
            }
        }
        return null;
    }

    /**
     * Posts the price query and handles the reply on the main thread. A 200 reply with three
     * products fills the views; an empty list, any other count, or a request error opens the
     * failure dialog.
     */
    private final void loadVipPrices() {
        showLoading("请稍后...");
        RxHttpFormParam info = RxHttp.postForm("api/queryVipPriceByKey");
        info.add("key", "");

        ((ObservableLife<VipConfigModel>) info.asClass(VipConfigModel.class).to(RxLife.toMain(this))).subscribe(
                new Consumer<VipConfigModel>() {
                    @Override
                    public final void accept(VipConfigModel apiModel) {
                        if (apiModel.getCode() == 200) {
                            Collection<? extends VipGoodsModel> tmpList = apiModel.getObj();
                            if (!tmpList.isEmpty()) {
                                vipList.addAll(tmpList);
                                // The three view slots need exactly three products, so any other
                                // count is treated as a load failure.
                                if (vipList.size() == 3) {
                                    refreshPriceViews();
                                } else {
                                    showLoadFailedDialog();
                                }
                            } else {
                                showLoadFailedDialog();
                            }

                            dismissLoading();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable it) {
                        dismissLoading();
                        showLoadFailedDialog();
                    }
                });

    }

    /**
     * Sends the session user's username and password, the plan code from VipTypeUtil and the order
     * number. Both callbacks keep the same order number, so every retry resends the order that was
     * paid.
     */
    private final void updateVip(final String orderNo) {
        RxHttpFormParam info = RxHttp.postForm("api/updateVip");
        info.add("appid", "YOUR_APP_ID");
        User curUser = UserSession.getInstance().getUser();
        info.add("username", curUser.getUsername());
        curUser = UserSession.getInstance().getUser();
        info.add("psw", curUser.getPassword());
        info.add("vipType", VipTypeUtil.vipTypeCode(this.curVipType));
        info.add("orderNo", orderNo);

        ((ObservableLife<ApiModel>) info.asClass(ApiModel.class).to(RxLife.toMain(this)))
                .subscribe(new UpdateVipSuccessCallback<>(this, orderNo),
                        new UpdateVipErrorCallback<>(this, orderNo));
    }

    /**
     * The dialog cannot be cancelled, so the user must either leave the screen or reload the
     * prices.
     */
    private final void showLoadFailedDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setTitle("提示");
        builder.setMessage("会员数据加载失败");
        builder.setCancelable(false);
        builder.addAction("退出", new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                finish();
            }
        });
        // Retry dismisses the dialog and runs the whole price load again, including the loading
        // indicator.
        builder.addAction(0, "重试", 0, new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                loadVipPrices();
            }
        });
        QMUIDialog dialog = builder.create(R.style.QMUI_Dialog);
        dialog.show();
    }

    /**
     * priceCent is passed as the amount string. The goods name is the selected slot's name text
     * joined to the app name with a dash.
     */
    private final void startWechatPay(int priceCent) {
        String orderNo = generateOrderNo();
        if (TextUtils.isEmpty(orderNo)) {
            Toast toast = Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT);
            toast.show();
            this.finish();
        } else {
            WechatModel wechatModel = null;
            String amount;
            StringBuilder builder;
            String goodName;
            // The hashCode switch narrows the choice and the equals check confirms it, so a plan
            // name that matches no case leaves wechatModel null.
            switch (this.curVipType.hashCode()) {
                //年度
                case 744280752:
                    if (this.curVipType.equals("年度会员")) {
                        amount = String.valueOf(priceCent);
                        builder = (new StringBuilder())
                                .append(((TextView) findCachedView(ResIds.name2)).getText())
                                .append('-');

                        goodName = builder.append(getString(R.string.app_name)).toString();
                        wechatModel = new WechatModel(orderNo, amount, goodName, getAppPackageName(),
                                "https://www.baidu.com/");

                    }
                    break;
                //永久
                case 845234763:
                    if (this.curVipType.equals("永久会员")) {
                        amount = String.valueOf(priceCent);
                        builder = (new StringBuilder())
                                .append(((TextView) findCachedView(ResIds.name1)).getText())
                                .append('-');

                        goodName = builder.append(getString(R.string.app_name)).toString();
                        wechatModel = new WechatModel(orderNo, amount, goodName, getAppPackageName(),
                                "https://www.baidu.com/");

                    }
                    break;
                //月度
                case 809701788:
                    if (this.curVipType.equals("月度会员")) {
                        amount = String.valueOf(priceCent);
                        builder = (new StringBuilder())
                                .append(((TextView) findCachedView(ResIds.name3)).getText())
                                .append('-');

                        goodName = builder.append(getString(R.string.app_name)).toString();
                        wechatModel = new WechatModel(orderNo, amount, goodName, getAppPackageName(),
                                "https://www.baidu.com/");

                    }
            }

            // A null model means curVipType named none of the three plans, so the screen closes
            // instead of paying.
            if (wechatModel == null) {
                Toast toast = Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT);
                toast.show();
                this.finish();
            } else {
                showLoading("正在支付，请稍后...");
                // Resets the retry budget so each payment starts with three update retries.
                this.retryCount = 3;
                // The listener keeps this order number so the later updateVip call reports the
                // same order that was paid.
                WechatPayTools.wechatPayUnifyOrder(this, "", "", "", wechatModel,
                        new WechatPayRequestListener(this, orderNo));
            }
        }
    }

    /**
     * Stores the user as the session user, turns off nonVipMode and closes with RESULT_OK.
     */
    private final void onVipOpenSuccess(User user) {
        Toast toast = Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT);
        toast.show();
        UserSession.getInstance().saveUser(user);
        AppConfig.nonVipMode = false;
        this.setResult(RESULT_OK);
        this.finish();
    }

    @SuppressLint({"SetTextI18n"})
    private final void refreshPriceViews() {
        int i = 0;

        // Fills each slot from the product with the matching name: 永久会员 goes to slot 1, 年度会员 to
        // slot 2 and 月度会员 to slot 3. Products with a null or other name are skipped, and prices
        // get a ¥ prefix.
        for (int size = vipList.size(); i < size; ++i) {
            VipGoodsModel vip = vipList.get(i);
            String productName = vip.getProductName();
            if (productName != null) {
                switch (productName.hashCode()) {
                    //年度
                    case 744280752:
                        if (productName.equals("年度会员")) {
                            ((TextView) findCachedView(ResIds.name2)).setText(vip.getProductName());
                            ((TextView) findCachedView(ResIds.price2)).setText("¥" + vip.getProductPrice());
                            ((TextView) findCachedView(ResIds.originalPrice2))
                                    .setText("¥" + vip.getProductOriginalPrice());
                        }
                        break;
                    //永久
                    case 845234763:
                        if (productName.equals("永久会员")) {
                            ((TextView) findCachedView(ResIds.name1)).setText(vip.getProductName());
                            ((TextView) findCachedView(ResIds.price1)).setText("¥" + vip.getProductPrice());
                            ((TextView) findCachedView(ResIds.originalPrice1))
                                    .setText("¥" + vip.getProductOriginalPrice());
                        }
                        break;
                    //月度
                    case 809701788:
                        if (productName.equals("月度会员")) {
                            ((TextView) findCachedView(ResIds.name3)).setText(vip.getProductName());
                            ((TextView) findCachedView(ResIds.price3)).setText("¥" + vip.getProductPrice());
                            ((TextView) findCachedView(ResIds.originalPrice3))
                                    .setText("¥" + vip.getProductOriginalPrice());
                        }
                }
            }
        }

        // Copies the selected plan's displayed price onto the open button; for example, price1
        // showing ¥98 gives "¥98  开通VIP".
        TextView openVip = (TextView) findCachedView(ResIds.openVip);
        switch (this.curVipType.hashCode()) {
            //永久
            case 845234763:
                if (this.curVipType.equals("永久会员")) {
                    openVip.setText(((TextView) findCachedView(ResIds.price1)).getText() + "  开通VIP");
                }
                break;
            //年度
            case 744280752:
                if (this.curVipType.equals("年度会员")) {
                    openVip.setText(((TextView) findCachedView(ResIds.price2)).getText() + "  开通VIP");
                }
                break;
            //月度
            case 809701788:
                if (this.curVipType.equals("月度会员")) {
                    openVip.setText(((TextView) findCachedView(ResIds.price3)).getText() + "  开通VIP");
                }
                break;
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    /**
     * Returns the cached view or falls back to findViewById and stores the result. A null result
     * is stored too but reads back as a miss, so a missing view is searched for again on each
     * call.
     */
    public View findCachedView(int index) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) viewCache.get(index);
        if (view == null) {
            view = this.findViewById(index);
            this.viewCache.put(index, view);
        }
        return view;
    }

    /**
     * Hides the top bar background, wires its back button to finish, selects slot 1, strikes
     * through the original prices and then starts the price load.
     */
    @Override
    @SuppressLint({"SetTextI18n"})
    protected void init() {
        ((QMUITopBarLayout) this.findCachedView(ResIds.topBar)).setBackgroundAlpha(0);
        ((QMUITopBarLayout) this.findCachedView(ResIds.topBar)).addLeftImageButton(
                R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        finish();
                    }
                });

        // Must agree with the slot marked selected on the next line, since payment and the button
        // label both read curVipType.
        curVipType = "永久会员";
        findCachedView(ResIds.vipLayout1).setSelected(true);
        TextView originalPrice1 = (TextView) findCachedView(ResIds.originalPrice1);
        // ORs in the strike-through flag so the existing paint flags are kept.
        originalPrice1.setPaintFlags(
                originalPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView originalPrice2 = (TextView) findCachedView(ResIds.originalPrice2);
        originalPrice2.setPaintFlags(
                originalPrice2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView originalPrice3 = (TextView) findCachedView(ResIds.originalPrice3);
        originalPrice3.setPaintFlags(
                originalPrice3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        loadVipPrices();
    }

    @SuppressLint({"SetTextI18n"})
    public final void vipBtnClick(View view) {
        View vipLayout1 = findCachedView(ResIds.vipLayout1);
        View vipLayout2 = findCachedView(ResIds.vipLayout2);
        View vipLayout3 = findCachedView(ResIds.vipLayout3);
        TextView openVip = (TextView) findCachedView(ResIds.openVip);
        if (view == vipLayout1) {
            curVipType = "永久会员";
            openVip.setText(((TextView) findCachedView(ResIds.price1)).getText() + "  开通VIP");
            vipLayout1.setSelected(true);
            vipLayout2.setSelected(false);
            vipLayout3.setSelected(false);
            // Slot 1 has its own checked and normal images (check1 and normal1), while slots 2 and
            // 3 share theirs.
            vipLayout1.setBackgroundResource(R.mipmap.login_vip_price_check1);
            vipLayout2.setBackgroundResource(R.mipmap.login_vip_price_normal);
            vipLayout3.setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view == vipLayout2) {
            curVipType = "年度会员";
            openVip.setText(((TextView) findCachedView(ResIds.price2)).getText() + "  开通VIP");
            vipLayout1.setSelected(false);
            vipLayout2.setSelected(true);
            vipLayout3.setSelected(false);
            vipLayout1.setBackgroundResource(R.mipmap.login_vip_price_normal1);
            vipLayout2.setBackgroundResource(R.mipmap.login_vip_price_check);
            vipLayout3.setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view == vipLayout3) {
            curVipType = "月度会员";
            openVip.setText(((TextView) findCachedView(ResIds.price3)).getText() + "  开通VIP");
            vipLayout1.setSelected(false);
            vipLayout2.setSelected(false);
            vipLayout3.setSelected(true);
            vipLayout1.setBackgroundResource(R.mipmap.login_vip_price_normal1);
            vipLayout2.setBackgroundResource(R.mipmap.login_vip_price_normal);
            vipLayout3.setBackgroundResource(R.mipmap.login_vip_price_check);
        } else if (view == openVip) {
            UserSession userSession = UserSession.getInstance();
            // A user who is already VIP gets a tip instead of a second payment.
            if (userSession.isVip()) {
                showTip((QMUITopBarLayout) this
                        .findCachedView(ResIds.topBar), "您已经是会员了");
            } else {
                String price = getVipPrice();
                // A null or empty price means the chosen plan was not among the loaded products.
                boolean isEmpty = price == null || price.length() == 0;
                if (isEmpty) {
                    showErrorTip((QMUITopBarLayout) this
                            .findCachedView(ResIds.topBar), "会员数据加载失败");
                } else {
                    // Multiplies by 100 to get cents; for example, price "30" gives 3000. The
                    // price string must be a whole number for parseInt.
                    this.startWechatPay(Integer.parseInt(price) * 100);
                }
            }
        } else if (view == findCachedView(ResIds.tipMsg)) {
            PrivacyActivity.companion.start(this, 2);
        }

    }
}
