package kd.bos.eye.api.oplog;

/**
 * Kinds of operations written to the operation log.
 */
public enum OpType {
    /**
     * Written to the log by name, so renaming it changes the log text.
     */
    EXECUTE
}
