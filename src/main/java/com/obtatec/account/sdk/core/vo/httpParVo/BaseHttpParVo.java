/*
 * Base for request objects. A subclass names its endpoint in getUrl and fills headerParams in its
 * prepare hooks, and prepare always runs the header hook before the body hook. The host flag
 * travels with the request to the code that handles its result.
 */
package com.obtatec.account.sdk.core.vo.httpParVo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Common parent of the request classes. CommandManager.post sends the request's @Expose fields as
 * JSON, or getFileData() as the body when that is not null, with headerParams as headers.
 */
public abstract class BaseHttpParVo implements Serializable {
    private static final long serialVersionUID = 4025136283170398041L;
    /**
     * Each instance has its own map; subclasses and their prepare steps add to it before the
     * request is sent.
     */
    protected Map<String, String> headerParams = new HashMap<String, String>();
    // Whether the account is stored as the phone's main account (host 1) on success.
    private boolean host;

    public abstract String getUrl();

    public void prepareHeaderPar() {
    }

    public void prepareBodyPar() {
    }

    /**
     * Runs the header and body steps; called once by the sender.
     */
    public void prepare() throws Exception {
        prepareHeaderPar();
        prepareBodyPar();
    }

    public byte[] getFileData() {
        return null;
    }

    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    public boolean isHost() {
        return host;
    }

    public void setHost(boolean host) {
        this.host = host;
    }
}
