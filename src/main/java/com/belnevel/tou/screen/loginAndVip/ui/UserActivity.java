/*
 * Shows the signed-in user's profile and membership state from the UserSession singleton and
 * handles the screen's actions. init sets up the top bar, registers a result launcher for
 * VipActivity and fills both sections. The launcher's callback repopulates only the membership
 * section. userBtnClick sends clicks to change password, membership purchase, logout or account
 * deletion. Logout and a successful delete both clear the session, post a UserEvent on the default
 * EventBus, toast and finish. Every view lookup goes through findCachedViewById, which memoizes
 * findViewById results.
 */
package com.belnevel.tou.screen.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.RxLife;
import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.ResIds;
import com.belnevel.tou.screen.base.BaseActivity;
import com.belnevel.tou.screen.util.UserSession;
import com.belnevel.tou.screen.util.VipTypeUtil;
import com.belnevel.tou.screen.loginAndVip.model.AdConfigModel;
import com.belnevel.tou.screen.loginAndVip.model.User;
import com.belnevel.tou.screen.loginAndVip.model.UserEvent;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import io.reactivex.rxjava3.functions.Consumer;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import org.greenrobot.eventbus.EventBus;

public final class UserActivity extends BaseActivity {
   /**
    * Set only in init; userBtnClick checks it for null before launching VipActivity.
    */
   private androidx.activity.result.ActivityResultLauncher<Intent> launcher;
   /**
    * Map from view id to the found View, created lazily on the first findCachedViewById call.
    */
   private HashMap viewCache;

   /**
    * Posts the current user's username, appid and password as a form to api/delAccount while a
    * loading indicator shows. Both the success and error consumers dismiss the loading indicator,
    * so it is taken down after either a reply or a failure.
    */
   private final void deleteAccount() {
      this.showLoading("");
      RxHttpFormParam request = RxHttp.postForm("api/delAccount");
      UserSession cli = UserSession.getInstance();
      User user = cli.getUser();
      request.add("username", user.getUsername());
      request.add("appid", "YOUR_APP_ID");
      cli = UserSession.getInstance();
      user = cli.getUser();
      request.add("password", user.getPassword());
      // RxLife.toMain delivers the reply on the main thread and ties it to this activity's
      // lifecycle, so the consumers can touch views directly.
      request.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<AdConfigModel>() {
         @Override
         public final void accept(AdConfigModel apiModel) {
            UserActivity.this.dismissLoading();
            // Only a code equal to AdConfigModel.SUCCESSCODE counts as deleted; any other code
            // shows the same retry tip as a request error, anchored to the top bar.
            if (apiModel.getCode() == AdConfigModel.SUCCESSCODE) {
               UserSession.getInstance().logout();
               EventBus.getDefault().post(new UserEvent());
               Toast.makeText(UserActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
               UserActivity.this.finish();
            } else {
               UserActivity.this.showTip(UserActivity.this.findCachedViewById(ResIds.topBar), "注销失败，请重试");
            }

         }
      }, new Consumer<Throwable>() {
         @Override
         public final void accept(Throwable it) {
            UserActivity.this.dismissLoading();
            UserActivity.this.showTip(UserActivity.this.findCachedViewById(ResIds.topBar), "注销失败，请重试");
         }
      });
   }

   /**
    * Asks for confirmation before deleting: the cancel action only dismisses through the shared
    * CancelClickListener, while the confirm action dismisses first and then calls deleteAccount.
    */
   private final void showCancelAccountDialog() {
      com.qmuiteam.qmui.widget.dialog.QMUIDialogBuilder<QMUIDialog.MessageDialogBuilder> builder = new QMUIDialog.MessageDialogBuilder(mContext);
      builder.setTitle("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
      builder.addAction("取消", CancelClickListener.INSTANCE);
      builder.addAction("注销", new QMUIDialogAction.ActionListener() {
         @Override
         public final void onClick(QMUIDialog dialog, int index) {
            dialog.dismiss();
            UserActivity.this.deleteAccount();
         }
      });
      builder.show();
   }

   /**
    * Login type "1" puts the username in both name fields and reveals the change-password row. Any
    * other value, including null because Intrinsics.areEqual is null-safe, shows the nickname and
    * hides that row.
    */
   private final void bindUserInfo() {
      UserSession cli = UserSession.getInstance();
      User user = cli.getUser();
      if (Intrinsics.areEqual("1", user.getLoginType())) {
         TextView usernameView = (TextView)this.findCachedViewById(ResIds.username);
         usernameView.setText(user.getUsername());
         TextView nickView = (TextView)this.findCachedViewById(ResIds.nick);
         nickView.setText(user.getUsername());
         RelativeLayout changePasswordLayout = (RelativeLayout)this.findCachedViewById(ResIds.changePassword);
         changePasswordLayout.setVisibility(View.VISIBLE);
      } else {
         TextView usernameView = (TextView)this.findCachedViewById(ResIds.username);
         usernameView.setText(user.getNickName());
         TextView nickView = (TextView)this.findCachedViewById(ResIds.nick);
         nickView.setText(user.getNickName());
         RelativeLayout changePasswordLayout = (RelativeLayout)this.findCachedViewById(ResIds.changePassword);
         changePasswordLayout.setVisibility(View.GONE);
      }

   }

   /**
    * Fills the membership section from UserSession.isVip and the user's vipType and vipDay. For a
    * member, vipType "0" shows "长期" as the available days. Any other type hides the limit-day row
    * when vipDay is empty; otherwise it shows the row with vipDay as is, so "30" is displayed as
    * 30. A non-member sees the continue-membership button, a plain-user label and 0 days.
    */
   private final void refreshVipInfo() {
      UserSession cli = UserSession.getInstance();
      User user = cli.getUser();
      cli = UserSession.getInstance();
      if (cli.isVip()) {
         TextView continueVipView = (TextView)this.findCachedViewById(ResIds.continueVip);
         continueVipView.setVisibility(View.GONE);
         TextView vipStateView = (TextView)this.findCachedViewById(ResIds.vipState);
         vipStateView.setText("已开通会员");
         TextView vipTypeView = (TextView)this.findCachedViewById(ResIds.vipType);
         String vipType = user.getVipType();
         vipTypeView.setText(VipTypeUtil.vipTypeName(vipType));
         if (Intrinsics.areEqual("0", user.getVipType())) {
            TextView availableDaysView = (TextView)this.findCachedViewById(ResIds.vipAvailableDays);
            availableDaysView.setText("长期");
         } else {
            String vipDay = user.getVipDay();
            if (TextUtils.isEmpty(vipDay)) {
               RelativeLayout limitDayLayout = (RelativeLayout)this.findCachedViewById(ResIds.limitDayLayout);
               limitDayLayout.setVisibility(View.GONE);
            } else {
               RelativeLayout limitDayLayout = (RelativeLayout)this.findCachedViewById(ResIds.limitDayLayout);
               limitDayLayout.setVisibility(View.VISIBLE);
               TextView availableDaysView = (TextView)this.findCachedViewById(ResIds.vipAvailableDays);
               availableDaysView.setText(user.getVipDay());
            }
         }
      } else {
         TextView continueVipView = (TextView)this.findCachedViewById(ResIds.continueVip);
         continueVipView.setVisibility(View.VISIBLE);
         TextView vipStateView = (TextView)this.findCachedViewById(ResIds.vipState);
         vipStateView.setText("未开通会员");
         TextView vipTypeView = (TextView)this.findCachedViewById(ResIds.vipType);
         vipTypeView.setText("普通用户");
         TextView availableDaysView = (TextView)this.findCachedViewById(ResIds.vipAvailableDays);
         availableDaysView.setText("0");
      }

   }

   @Override
   protected int getLayoutId() {
      return R.layout.login_activity_userinfo;
   }

   /**
    * Checks the cache before calling findViewById and stores whatever it finds. A null result is
    * stored too, but because get then returns null, that id is looked up again on the next call.
    */
   public View findCachedViewById(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view;
      if ((view = (View)this.viewCache.get(id)) == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   protected void init() {
      ((QMUITopBarLayout)this.findCachedViewById(ResIds.topBar)).setTitle("个人中心");
      ((QMUITopBarLayout)this.findCachedViewById(ResIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            UserActivity.this.finish();
         }
      });
      // On RESULT_OK only the membership section is refreshed; any other result code leaves the
      // screen unchanged.
      this.launcher = this.registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>() {
         @Override
         public final void onActivityResult(androidx.activity.result.ActivityResult it) {
            if (it.getResultCode() == RESULT_OK) {
               UserActivity.this.refreshVipInfo();
            }

         }
      });
      this.bindUserInfo();
      this.refreshVipInfo();
   }

   /**
    * Compares the clicked view with the four cached views using Intrinsics.areEqual; a view that
    * matches none of them does nothing.
    */
   public final void userBtnClick(View view) {
      if (Intrinsics.areEqual(view, this.findCachedViewById(ResIds.changePassword))) {
         org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new kotlin.Pair[0]);
      } else if (Intrinsics.areEqual(view, this.findCachedViewById(ResIds.continueVip))) {
         androidx.activity.result.ActivityResultLauncher<Intent> launcher = this.launcher;
         if (launcher != null) {
            // Started through the launcher rather than startActivity, so the callback registered
            // in init can refresh the membership info when it returns.
            launcher.launch(new Intent(this, VipActivity.class));
         }
      } else if (Intrinsics.areEqual(view, this.findCachedViewById(ResIds.logout))) {
         // Same steps as a successful deleteAccount, without the server call.
         UserSession.getInstance().logout();
         EventBus.getDefault().post(new UserEvent());
         Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
         this.finish();
      } else if (Intrinsics.areEqual(view, this.findCachedViewById(ResIds.cancelAccount))) {
         this.showCancelAccountDialog();
      }

   }
}
