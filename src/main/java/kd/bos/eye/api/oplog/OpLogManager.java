package kd.bos.eye.api.oplog;

/**
 * Hands out the operation logger shared by the handlers.
 */
public class OpLogManager {

    /**
     * Made once at class load and shared; OpLogger holds no state.
     */
    private static final OpLogger LOGGER = new OpLogger();

    public static OpLogger getLogger() {
        return LOGGER;
    }
}
