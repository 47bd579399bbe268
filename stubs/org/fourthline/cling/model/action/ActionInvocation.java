// Stand-in for Cling (org.fourthline.cling, not served): the type of an action call, as the casting SDK's callbacks name it. Type only.
package org.fourthline.cling.model.action;

import org.fourthline.cling.model.meta.Service;

public class ActionInvocation<S extends Service> {
}
