package com.belnevel.tou.screen.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.EditText;

import com.belnevel.tou.screen.R;

/**
 * Edit box holding a media item's base name (without extension); confirm hands the new base name
 * to the listener, cancel just closes.
 */
public class RenameDialog extends Dialog {

    public interface OnClickBottomListener {
        void onPositiveClick(String newName);
    }

    public RenameDialog(Activity activity, String baseName, OnClickBottomListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rename);
        EditText editText = findViewById(R.id.et_name);
        editText.setText(baseName);
        editText.setSelection(baseName.length());
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            listener.onPositiveClick(editText.getText().toString().trim());
        });
    }
}
