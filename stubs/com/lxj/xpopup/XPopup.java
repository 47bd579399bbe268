// Stand-in for XPopup (com.lxj.xpopup; not served): the builder options the app sets, applied to a custom popup.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup {
    public static class Builder {
        private Boolean dismissOnBackPressed;
        private Boolean dismissOnTouchOutside;

        public Builder(Context context) {
        }

        public Builder dismissOnBackPressed(Boolean value) {
            dismissOnBackPressed = value;
            return this;
        }

        public Builder dismissOnTouchOutside(Boolean value) {
            dismissOnTouchOutside = value;
            return this;
        }

        /**
         * Only these two options reach the popup here; the library's builder hands the popup its
         * whole option set.
         */
        public BasePopupView asCustom(BasePopupView popup) {
            if (dismissOnBackPressed != null) {
                popup.dismissOnBackPressed = dismissOnBackPressed;
            }
            if (dismissOnTouchOutside != null) {
                popup.dismissOnTouchOutside = dismissOnTouchOutside;
            }
            return popup;
        }
    }
}
