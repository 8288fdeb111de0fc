/*
 * Keeps one handler per screen name in a static synchronized map, shared by UI threads that
 * register handlers and worker threads that look them up. Registering under a name already present
 * replaces the old handler.
 */
package com.obtatec.account.sdk.core.manager;

import android.os.Handler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The screens' handlers by screen name. BaseActivity.onResume registers a screen's handler,
 * SDKAccountChangeActivity removes its own in onPause; CommandManager looks the handler up when a
 * reply is ready.
 */
public class HandlerManager {
    private static final Map<String, Handler> HANDLERS = Collections.synchronizedMap(new HashMap<String, Handler>());

    public static void addHandler(String name, Handler handler) {
        HANDLERS.put(name, handler);
    }

    public static Handler getHandler(String name) {
        return HANDLERS.get(name);
    }

    public static void removeHandler(String name) {
        HANDLERS.remove(name);
    }
}
