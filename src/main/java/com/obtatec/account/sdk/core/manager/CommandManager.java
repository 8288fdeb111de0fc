/*
 * Runs each account request on its own new thread, and no request is cancelled or retried.
 * request() posts the parameter object through post() and turns server or transport failures into
 * r and info in a Bundle. The login paths then call saveLogin() to write the store and the
 * application's session state before sendMessage() delivers the result. The screen's handler is
 * looked up only once the reply is ready, so a screen that paused and removed its handler misses
 * it. One-key registration does not use these threads and goes through AccountService.
 */
package com.obtatec.account.sdk.core.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obtatec.account.sdk.core.AccountService;
import com.obtatec.account.sdk.core.AccountStatus;
import com.obtatec.account.sdk.core.GNAccountSDKApplication;
import com.obtatec.account.sdk.core.db.DaoFactory;
import com.obtatec.account.sdk.core.db.accountinfo.AccountInfoMainDao;
import com.obtatec.account.sdk.core.db.accountinfo.vo.PlayerInfoRowEntity;
import com.obtatec.account.sdk.core.emun.CurrentLoginAccount;
import com.obtatec.account.sdk.core.utils.PassKeyUtil;
import com.obtatec.account.sdk.core.utils.ResourceUtil;
import com.obtatec.account.sdk.core.vo.httpParVo.BaseHttpParVo;
import com.obtatec.account.sdk.core.vo.httpParVo.GetOneKeyRegisterResultHttpParVo;
import com.obtatec.account.sdk.core.vo.httpParVo.RefreshGVCHttpParVo;
import com.obtatec.account.sdk.core.vo.httpParVo.base64Verify.GSPLoginHttpParVo;
import com.obtatec.account.sdk.core.vo.httpParVo.macVerify.GSPAutoLoginHttpParVo;
import com.obtatec.account.sdk.core.vo.httpParVo.macVerify.GetTokenHttpParVo;
import com.obtatec.account.sdk.itf.utils.LogUtil;
import com.obtatec.account.sdk.itf.vo.AccountInfoMainRowEntity;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends the screens' requests off the main thread and answers each with one Message to the
 * handler registered under the screen's name (HandlerManager); a reply with no handler is dropped.
 * Replies: login and auto-login 110, or 10 and 20; token 120 or 10; verification code 180 or 80.
 * A failure carries r (when the server gave one) and info.
 */
public class CommandManager {
    private static final String TAG = "CommandManager";
    /**
     * In milliseconds, and applied separately to connecting and to each read, so a slow reply can
     * take longer than 15 seconds in total.
     */
    private static final int TIMEOUT = 15000;

    /**
     * The tn saved is the one the user sent in the request, not one from the reply.
     */
    public static void gspLogin(final String activityName, final GSPLoginHttpParVo vo) {
        new Thread() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                // On failure request() has already put info, and r when present, into this bundle,
                // so the 10 message carries them.
                JSONObject reply = request(vo, bundle);
                // saveLogin runs on this worker thread, so the store and the session state are
                // updated before the screen receives 110.
                if (reply != null && saveLogin(reply, vo.getA(), vo.getTn(), vo.isHost(), bundle)) {
                    sendMessage(activityName, 110, bundle);
                } else {
                    sendMessage(activityName, 10, bundle);
                }
            }
        }.start();
    }

    public static void gspAutoLogin(final String activityName, final GSPAutoLoginHttpParVo vo) {
        new Thread() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                JSONObject reply = request(vo, bundle);
                // An auto-login sends no number, so the stored tn comes from the reply and is null
                // when the reply has none.
                if (reply != null && saveLogin(reply, vo.getA(), reply.optString("tn", null), vo.isHost(), bundle)) {
                    sendMessage(activityName, 110, bundle);
                } else {
                    // Failure here is 20 rather than 10, so a screen can tell a failed auto-login
                    // from a failed password login.
                    sendMessage(activityName, 20, bundle);
                }
            }
        }.start();
    }

    public static void getToken(final String activityName, final GetTokenHttpParVo vo) {
        new Thread() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                JSONObject reply = request(vo, bundle);
                // A token request writes nothing to the store or the session; the token only goes
                // to the screen.
                if (reply != null) {
                    // The token is a JSON value and goes as JSON text into accountStatus.
                    Object token = reply.opt("token");
                    // A string token is quoted so it stays a JSON string, for example abc becomes
                    // "abc". Objects and numbers keep their JSON form, and a missing token becomes
                    // the text null.
                    bundle.putString("token", token instanceof String ? JSONObject.quote((String) token)
                            : String.valueOf(token));
                    sendMessage(activityName, 120, bundle);
                } else {
                    sendMessage(activityName, 10, bundle);
                }
            }
        }.start();
    }

    public static void refreshGVC(final String activityName, final RefreshGVCHttpParVo vo) {
        new Thread() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                JSONObject reply = request(vo, bundle);
                if (reply != null) {
                    // optString gives an empty string for a missing vid or vda, so 180 is still
                    // sent in that case.
                    bundle.putString("vid", reply.optString("vid"));
                    bundle.putString("vda", reply.optString("vda"));
                    sendMessage(activityName, 180, bundle);
                } else {
                    sendMessage(activityName, 80, bundle);
                }
            }
        }.start();
    }

    /**
     * Hands the registration to AccountService, which sends the SMS from the SIM in simSlotId and
     * answers with 101, then 100 or 0.
     */
    public static void oneKeyRegister(String activityName, int simSlotId, GetOneKeyRegisterResultHttpParVo vo) {
        // Returns as soon as the service start is requested; the reply messages come from
        // AccountService, not from this class.
        Context context = GNAccountSDKApplication.getInstance().getContext();
        Intent intent = new Intent(context, AccountService.class);
        intent.putExtra("task", AccountService.TASK_ONE_KEY_REGISTER);
        intent.putExtra("activityName", activityName);
        intent.putExtra("simSlotId", simSlotId);
        intent.putExtra("httpParVo", vo);
        context.startService(intent);
    }

    public static void sendMessage(String activityName, int what, Bundle bundle) {
        // Called from worker threads; the message is then handled on the handler's own thread,
        // where the screen reads the bundle.
        Handler handler = HandlerManager.getHandler(activityName);
        // A missing handler usually means the screen has paused; the reply is lost, not queued for
        // later.
        if (handler == null) {
            LogUtil.i(TAG, "no handler for " + activityName + ", message " + what + " dropped");
            return;
        }
        // obtainMessage takes a pooled Message already targeted at this handler.
        Message msg = handler.obtainMessage(what);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * POSTs the request's @Expose fields as JSON, or getFileData() when that is not null, with
     * the request's headers, and returns the JSON reply. Any transport error or a status other
     * than 200 throws.
     */
    public static JSONObject post(BaseHttpParVo vo) throws Exception {
        // prepare() is called before getFileData, the serialization and getHeaderParams, so
        // whatever it changes is in the body and headers sent.
        vo.prepare();
        // A file body is sent as-is in place of the JSON, still under the JSON content type unless
        // a request header of that name replaces it.
        byte[] body = vo.getFileData();
        if (body == null) {
            // Fields without @Expose stay out of the body, and the JSON goes out as UTF-8 bytes.
            body = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(vo).getBytes("UTF-8");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(vo.getUrl()).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("Content-Type", "application/json");
            // Set after Content-Type, so a header of the same name from the request replaces that
            // value.
            for (Map.Entry<String, String> header : vo.getHeaderParams().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Every status other than 200, including other 2xx codes such as 201, is an error, and
            // its body is never read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the whole reply into memory in 4096-byte chunks until the end of the stream.
            for (int n; (n = in.read(buffer)) != -1;) {
                text.write(buffer, 0, n);
            }
            in.close();
            // A body that is not a JSON object throws JSONException, which request() handles like
            // a network error.
            return new JSONObject(text.toString("UTF-8"));
        } finally {
            // Runs on success and on every exception thrown after the connection was opened.
            conn.disconnect();
        }
    }

    /**
     * Returns the reply when r is 0 or absent. Otherwise returns null with r and info in the
     * bundle: wrong credentials (1011) give the account-or-password text, a request for a
     * verification code (vmt, passed on with vty) the auth-code text, other codes their
     * gn_account_error_ text, and transport errors the unusual text.
     */
    private static JSONObject request(BaseHttpParVo vo, Bundle bundle) {
        JSONObject reply;
        try {
            // Every exception from post, whether network, HTTP status or JSON parsing, ends here
            // with the unusual text and no r.
            reply = post(vo);
        } catch (Exception e) {
            LogUtil.e(e);
            bundle.putString("info", getString("gn_account_unusual"));
            return null;
        }
        // A missing r counts as success, and so does an r that is not a number, since optInt then
        // returns the fallback 0.
        int r = reply.optInt("r", 0);
        if (r == 0) {
            return reply;
        }
        bundle.putInt("r", r);
        // vmt and vty are passed on only with a failing r, and vty only when vmt is present as
        // well.
        if (reply.has("vmt")) {
            bundle.putString("vmt", reply.optString("vmt"));
            if (reply.has("vty")) {
                bundle.putString("vty", reply.optString("vty"));
            }
        }
        String info;
        // The order of checks picks the text: 1011 wins even when vmt is present. For example, r
        // 1011 with vmt shows the account-or-password text but still carries vmt. An r of 2001
        // without vmt shows gn_account_error_2001 if that string exists.
        if (r == 1011) {
            info = "gn_account_error_account_or_pwd";
        } else if (reply.has("vmt")) {
            info = "gn_account_error_auth_code";
        } else if (ResourceUtil.getStringId("gn_account_error_" + r) != 0) {
            info = "gn_account_error_" + r;
        } else {
            info = "gn_account_unusual";
        }
        bundle.putString("info", getString(info));
        return null;
    }

    /**
     * Stores the host row (host 1 when the request asked for the phone's main account), the
     * player row of app a and the application's login state. A reply without u or pk puts the
     * unusual text into the bundle and returns false.
     */
    private static boolean saveLogin(JSONObject reply, String a, String tn, boolean host, Bundle bundle) {
        String u;
        String pk;
        try {
            // getString throws JSONException for a missing key, and nothing is written before both
            // u and pk are read, so a failed reply leaves the store untouched.
            u = reply.getString("u");
            // Only the encoded form of pk is kept, both in the host row and in the session.
            pk = PassKeyUtil.encodePasskey(reply.getString("pk"));
        } catch (JSONException e) {
            LogUtil.e(e);
            bundle.putString("info", getString("gn_account_unusual"));
            return false;
        }
        // Optional, and null when absent; the same name goes into both the host row and the player
        // row.
        String na = reply.optString("na", null);
        AccountInfoMainDao dao = DaoFactory.getAccountInfoMainDao();
        AccountInfoMainRowEntity account = new AccountInfoMainRowEntity();
        account.setU(u);
        account.setTn(tn);
        account.setPk(pk);
        account.setNa(na);
        account.setHost(host ? 1 : 0);
        // The store is written before the session is switched to LOGIN, so a screen woken by 110
        // finds both.
        dao.persistAccountHostInfoToDB(account);
        PlayerInfoRowEntity player = new PlayerInfoRowEntity();
        player.setU(u);
        player.setA(a);
        // pid is null when the reply omits it.
        player.setPid(reply.optString("pid", null));
        player.setNa(na);
        dao.persistAccountPlayerInfoRowEntityToDB(player);
        GNAccountSDKApplication app = GNAccountSDKApplication.getInstance();
        // The session now holds u, the encoded pk and tn; after an auto-login whose reply has no
        // tn, the username becomes null.
        app.setUser_id(u);
        app.setPass_key(pk);
        app.setUsername(tn);
        app.setStatus(AccountStatus.LOGIN);
        app.setmCurrentLoginAccount(CurrentLoginAccount.GIONEE);
        return true;
    }

    private static String getString(String name) {
        // Looks the text up by resource name in the application's context, so it follows the
        // application's locale.
        return GNAccountSDKApplication.getInstance().getContext().getString(ResourceUtil.getStringId(name));
    }
}
