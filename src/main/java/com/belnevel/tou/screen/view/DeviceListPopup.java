/*
 * Shows App's current device list as tappable rows and keeps it current while open. On show it
 * swaps in its own App device listener, and on dismiss it puts the earlier one back. The wrapper
 * redraws the rows and also forwards every update to the listener it replaced, so whoever listened
 * before keeps getting updates. onShow and onDismiss must come in pairs, or App keeps pointing at
 * the wrapper after the popup is gone.
 */
package com.belnevel.tou.screen.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevel.tou.screen.App;
import com.belnevel.tou.screen.R;
import com.cytavan.lib.screening.listener.DeviceListListener;
import com.cytavan.lib.screening.model.Device;
import com.lxj.xpopup.core.BasePopupView;

import java.util.List;

/**
 * The TVs found by discovery; picking one connects it (App.selectDevice) and closes the list.
 * While shown it follows App's device updates and hands them on to the listener that was set.
 */
public class DeviceListPopup extends BasePopupView {
    private LinearLayout deviceRows;
    private TextView emptyText;
    /**
     * App's listener at show time, restored on dismiss; null between a dismiss and the next show.
     */
    private DeviceListListener previousListener;

    public DeviceListPopup(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_device_list;
    }

    @Override
    protected void onCreate() {
        deviceRows = findViewById(R.id.ll_devices);
        emptyText = findViewById(R.id.tv_empty);
    }

    @Override
    protected void onShow() {
        refreshDevices();
        final App app = App.getContext();
        previousListener = app.deviceListener;
        // Copied into a final local so the wrapper keeps forwarding to the listener it replaced,
        // even after onDismiss has cleared the field.
        final DeviceListListener chained = previousListener;
        app.setDeviceListener(new DeviceListListener() {
            @Override
            public void onDevicesUpdated(List<Device> list) {
                // post runs the redraw on this view's UI thread, while the chained listener is
                // called directly on whatever thread delivered the update.
                post(() -> refreshDevices());
                if (chained != null) {
                    chained.onDevicesUpdated(list);
                }
            }
        });
    }

    @Override
    protected void onDismiss() {
        App.getContext().setDeviceListener(previousListener);
        previousListener = null;
    }

    /** Re-reads App's device list into the rows. */
    public void refreshDevices() {
        // Null until onCreate has found the views; a call before that does nothing.
        if (deviceRows == null) {
            return;
        }
        deviceRows.removeAllViews();
        List<Device> devices = App.getContext().devices;
        // An empty list shows only the empty text; otherwise there is one row per device, in App's
        // list order.
        emptyText.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
        for (final Device device : devices) {
            TextView row = (TextView) inflate(getContext(), R.layout.item_device, null);
            row.setText(device.getName());
            row.setOnClickListener(v -> {
                App.getContext().selectDevice(device);
                dismiss();
            });
            deviceRows.addView(row);
        }
    }
}
