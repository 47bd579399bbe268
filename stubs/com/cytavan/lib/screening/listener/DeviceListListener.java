// Stand-in for the cytavan casting SDK (not served): discovery reports the whole list of TVs found so far.
package com.cytavan.lib.screening.listener;

import com.cytavan.lib.screening.model.Device;

import java.util.List;

public interface DeviceListListener {
    void onDevicesUpdated(List<Device> list);
}
