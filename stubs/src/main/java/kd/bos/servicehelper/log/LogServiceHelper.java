/* Stand-in for the host platform's LogServiceHelper: operation logs are stored as bos_log rows. */
package kd.bos.servicehelper.log;

import java.util.List;

import host.DataStore;
import host.Metadata;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.log.api.AppLogInfo;

public final class LogServiceHelper {
    private LogServiceHelper() {
    }

    public static void addBatchLog(List<AppLogInfo> logs) {
        for (AppLogInfo info : logs) {
            DynamicObject log = new DynamicObject(Metadata.entity("bos_log"));
            log.set("opname", info.getOpName());
            log.set("opdescription", info.getOpDescription());
            log.set("org", info.getOrgID());
            log.set("bizobj", info.getBizObjID());
            log.set("user", info.getUserID());
            log.set("optime", info.getOpTime());
            DataStore.add("bos_log", log);
        }
    }
}
