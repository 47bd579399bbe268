// Stand-in for the cytavan casting SDK (not served): the answer to one command sent to the TV.
package com.cytavan.lib.screening.listener;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public interface ProjectionListener {
    void onReceived(ActionInvocation<? extends Service<?, ?>> invocation, Object... extra);

    void onFailure(ActionInvocation<? extends Service<?, ?>> invocation, int errorCode, String message);

    void onSuccess(ActionInvocation<? extends Service<?, ?>> invocation);
}
