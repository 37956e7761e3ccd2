/*
 * Writes one operation log entry for the current user, stamped with the current time, through the
 * platform's batch log service as a one-element batch.
 */
package kd.fi.ict.util;

import java.util.Collections;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.log.api.AppLogInfo;
import kd.bos.servicehelper.log.LogServiceHelper;

public class AppLogHelper {

    public static void addBatchLog(String desc, String opName, long orgId, String entity) {
        AppLogInfo log = new AppLogInfo();
        log.setOpName(opName);
        log.setOpDescription(desc);
        log.setOrgID(orgId);
        log.setBizObjID(entity);
        log.setUserID(RequestContext.get().getCurrUserId());
        log.setOpTime(new Date());
        LogServiceHelper.addBatchLog(Collections.singletonList(log));
    }
}
