package kd.fi.ict.business.handle;

import java.io.Serializable;

/** The outcome of one item of a batch operation. */
public class ProgressResult implements Serializable {
    private final boolean result;
    private final String msg;

    public ProgressResult(boolean result, String msg) {
        this.result = result;
        this.msg = msg;
    }

    public boolean getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
