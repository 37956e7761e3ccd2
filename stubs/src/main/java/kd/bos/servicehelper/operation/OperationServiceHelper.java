/* Stand-in for the host platform's OperationServiceHelper: checks the rows exist; operation effects live elsewhere. */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import host.DataStore;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;

public final class OperationServiceHelper {
    private OperationServiceHelper() {
    }

    /** Rows missing from the store fail with one validation error each; the others succeed. */
    public static OperationResult executeOperate(String operation, String entity, Object[] pks, OperateOption option) {
        // The operation and option are ignored here and nothing runs; only presence in the store
        // decides each pk, unlike the platform, which executes the named operation.
        OperationResult result = new OperationResult();
        for (Object pk : pks) {
            if (DataStore.get(entity, pk) != null) {
                result.getSuccessPkIds().add(pk);
                continue;
            }
            OperateErrorInfo error = new OperateErrorInfo("DataNotExist", ErrorLevel.Error, pk);
            error.setMessage(String.format("The data (%s, id %s) does not exist; it may have been deleted.", entity, pk));
            result.addErrorInfo(error);
        }
        List<OperateErrorInfo> errors = result.getAllErrorInfo();
        if (!errors.isEmpty()) {
            ValidateResult missing = new ValidateResult();
            errors.forEach(missing::addErrorInfo);
            result.getValidateResult().addValidateError(missing);
            result.setMessage(errors.get(0).getMessage());
        }
        result.setSuccess(errors.isEmpty());
        result.setBillCount(pks.length);
        return result;
    }

    /** The given objects are the data: the operation succeeds for them. */
    public static OperationResult executeOperate(String operation, String entity, DynamicObject[] objects, OperateOption option) {
        // Every object succeeds here, and no operation is run.
        OperationResult result = new OperationResult();
        List<Object> ids = new ArrayList<>();
        for (DynamicObject o : objects) {
            ids.add(o.getPkValue());
        }
        result.setSuccessPkIds(ids);
        result.setBillCount(objects.length);
        result.setSuccess(true);
        return result;
    }
}
