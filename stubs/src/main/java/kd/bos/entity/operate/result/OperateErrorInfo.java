/* Stand-in for the host platform's OperateErrorInfo: one error of an operation, for one row. */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo {
    private final ErrorLevel level;
    private String message;
    private String title;

    public OperateErrorInfo(String errorCode, ErrorLevel level, Object pk) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ErrorLevel getLevel() {
        return level;
    }
}
