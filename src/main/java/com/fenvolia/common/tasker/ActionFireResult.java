package com.fenvolia.common.tasker;

/**
 * Outcome of an action's fire: success, or failure with the message Tasker gets as %errmsg.
 */
public class ActionFireResult {
    private final boolean success;
    private final String error;

    public ActionFireResult() {
        this(true);
    }

    public ActionFireResult(String error) {
        this.success = false;
        this.error = error;
    }

    public ActionFireResult(boolean success) {
        this.success = success;
        this.error = null;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
