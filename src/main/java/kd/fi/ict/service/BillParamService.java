package kd.fi.ict.service;

import kd.bos.dataentity.utils.StringUtils;
import kd.fi.ict.util.ICTUtils;

public class BillParamService {

    /** The entry threshold of manual reconciliation (module parameter manualentrythreshold); 0 when unset. */
    public static int manualCheckEntryThresholdSize() {
        Object size = ICTUtils.getModuleParam("manualentrythreshold");
        return StringUtils.isBlank(size) ? 0 : Integer.parseInt(size.toString());
    }
}
