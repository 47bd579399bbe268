// Stand-in for the cytavan casting SDK (not served): the result of ScreenClient.connectDevice. Code 100000 is success.
package com.cytavan.lib.screening.listener;

import com.cytavan.lib.screening.model.Device;

public interface ConnectionCallback {
    void onConnected(Device device, int code);

    void onConnectFailed(Device device, int code, int reason);
}
