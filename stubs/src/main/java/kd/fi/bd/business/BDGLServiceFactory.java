/* Stand-in for the other module's BDGLServiceFactory: hands out its services. */
package kd.fi.bd.business;

import kd.fi.bd.business.service.CashFlowItemService;
import kd.fi.bd.interfaces.service.ICashFlowItemService;

public final class BDGLServiceFactory {
    private BDGLServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        if (type == ICashFlowItemService.class) {
            return type.cast(new CashFlowItemService());
        }
        throw new IllegalArgumentException("No service " + type.getName());
    }
}
