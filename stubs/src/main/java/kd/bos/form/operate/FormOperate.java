/* Stand-in for the host platform's FormOperate: an operation invoked on a view, with its option. */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;

public class FormOperate {
    private final String operateKey;
    private final LocaleString operateName;
    private final OperateOption option;

    public FormOperate(String operateKey, LocaleString operateName, OperateOption option) {
        this.operateKey = operateKey;
        this.operateName = operateName;
        this.option = option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public LocaleString getOperateName() {
        return operateName;
    }

    public OperateOption getOption() {
        return option;
    }
}
