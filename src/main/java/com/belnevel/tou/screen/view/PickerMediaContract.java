package com.belnevel.tou.screen.view;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.belnevel.tou.screen.activity.PickerMediaActivity;
import com.belnevel.tou.screen.entity.MediaModel;
import com.belnevel.tou.screen.entity.PickerMediaParameter;
import com.belnevel.tou.screen.entity.PickerMediaResult;

import java.util.ArrayList;

/**
 * Opens PickerMediaActivity with the parameter under "PickerMediaOptions" and the already picked
 * items under "PickerMedia". The activity answers result code 1000 with the picked list under
 * "PickerMediaOptions"; the caller's requestCode is carried over from the input.
 */
public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResult> {
    public static final int RESULT_PICKED = 1000;
    private int requestCode;

    @Override
    public Intent createIntent(Context context, PickerMediaParameter input) {
        requestCode = input.getRequestCode();
        Intent intent = new Intent(context, PickerMediaActivity.class);
        intent.putExtra("PickerMediaOptions", input);
        intent.putParcelableArrayListExtra("PickerMedia", input.getPickerData());
        return intent;
    }

    @Override
    public PickerMediaResult parseResult(int resultCode, Intent intent) {
        ArrayList<MediaModel> list = null;
        if (resultCode == RESULT_PICKED && intent != null) {
            list = intent.getParcelableArrayListExtra("PickerMediaOptions");
        }
        return new PickerMediaResult(list != null, requestCode, list);
    }
}
