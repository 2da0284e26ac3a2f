package kd.bos.eye.api;

import com.sun.net.httpserver.HttpHandler;

/**
 * A handler that names the paths it serves and the instance that serves them.
 */
public interface EyeExtendedHandlerHolder {

    /**
     * Implementations here list each path both with and without a trailing slash.
     */
    String[] getPaths();

    /**
     * Implementations here return one static instance, not a new handler per call.
     */
    HttpHandler getHandler();
}
