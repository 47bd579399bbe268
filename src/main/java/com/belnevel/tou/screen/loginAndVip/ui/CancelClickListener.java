package com.belnevel.tou.screen.loginAndVip.ui;

import com.qmuiteam.qmui.widget.dialog.b_2;
import com.qmuiteam.qmui.widget.dialog.c_2;

final class CancelClickListener implements c_2.b_2 {
   public static final CancelClickListener INSTANCE = new CancelClickListener();

   @Override
   public final void a(b_2 dialog, int index) {
      dialog.dismiss();
   }
}
