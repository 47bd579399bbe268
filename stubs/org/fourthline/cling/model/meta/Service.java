// Stand-in for Cling (org.fourthline.cling, not served): a UPnP service type, as ActionInvocation's bound names it. Type only.
package org.fourthline.cling.model.meta;

public abstract class Service<D, S extends Service> {
}
