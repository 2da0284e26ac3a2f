package kd.bos.eye.api.oplog;

import com.sun.net.httpserver.HttpExchange;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Writes one operation-log line per operation: caller address, type, module and text.
 */
public class OpLogger {

    private static final Log LOGGER = LogFactory.getLog(OpLogger.class);

    public void opLog(HttpExchange exchange, OpType opType, String module, String text) {
        // A missing remote address logs an empty caller.
        String caller = exchange.getRemoteAddress() == null ? "" : exchange.getRemoteAddress().getAddress().getHostAddress();
        // Writes one info line per call; null values print as "null".
        LOGGER.info("oplog caller=" + caller + " type=" + opType + " module=" + module + " text=" + text);
    }
}
