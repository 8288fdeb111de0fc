/*
 * Base for requests signed with HMAC-SHA1. The constructor loads u and the decoded pk from the
 * application singleton. prepare runs the header and body hooks, then signs the target URL with pk
 * and adds the Authorization header. A subclass constructor runs after this one, so when it sets u
 * or pk the signature uses its values. getExtraInfo lets a subclass append text to the header.
 */
package com.obtatec.account.sdk.core.vo.httpParVo.macVerify;

import android.util.Base64;

import com.obtatec.account.sdk.core.GNAccountSDKApplication;
import com.obtatec.account.sdk.core.utils.PassKeyUtil;
import com.obtatec.account.sdk.core.vo.httpParVo.BaseHttpParVo;
import com.google.gson.annotations.Expose;

import java.net.URL;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Requests verified by a MAC over the request line, keyed with the user's pass key. u and pk
 * default to the logged-in user.
 */
public abstract class BaseMacVerifyHttpParVo extends BaseHttpParVo {
    private static final long serialVersionUID = -6217745094523046123L;
    @Expose
    protected String a;
    @Expose
    protected String u;
    @Expose
    protected String pk;
    protected String sdid;
    protected String ver;

    public BaseMacVerifyHttpParVo() {
        GNAccountSDKApplication app = GNAccountSDKApplication.getInstance();
        u = app.getUser_id();
        pk = PassKeyUtil.decodePasskey(app.getPass_key());
    }

    protected String getExtraInfo() {
        return "";
    }

    public String getA() {
        return a;
    }

    /**
     * Adds Authorization: MAC id, ts, nonce and the Base64 HMAC-SHA1 of
     * "ts\nnonce\nPOST\npath\nhost\nport\n\n", followed by getExtraInfo(). Without a pass key
     * there is no header.
     */
    @Override
    public void prepare() throws Exception {
        super.prepare();
        if (pk == null) {
            return;
        }
        URL url = new URL(getUrl());
        // Milliseconds are divided down to whole seconds.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = UUID.randomUUID().toString();
        // A URL with no explicit port uses the scheme default, so an https address is signed with
        // port 443.
        int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        String text = ts + "\n" + nonce + "\nPOST\n" + url.getPath() + "\n" + url.getHost() + "\n" + port + "\n\n";
        Mac mac = Mac.getInstance("HmacSHA1");
        // The key is the pass key's UTF-8 bytes. The result is Base64 without line breaks so it
        // fits inside one header value.
        mac.init(new SecretKeySpec(pk.getBytes("UTF-8"), "HmacSHA1"));
        String sign = Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        headerParams.put("Authorization", "MAC id=\"" + u + "\",ts=\"" + ts + "\",nonce=\"" + nonce
                + "\",mac=\"" + sign + "\"" + getExtraInfo());
    }
}
