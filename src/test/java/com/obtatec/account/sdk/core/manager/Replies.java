/*
 * Collects the messages that CommandManager delivers to a named handler, so a test can wait for
 * replies one at a time in the order they arrive; login chains a new Replies, a gspLogin call
 * under the same name and next to return the reply code.
 */
package com.obtatec.account.sdk.core.manager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cc.qmmx.stubs.AccountServer;

import com.obtatec.account.sdk.core.vo.httpParVo.base64Verify.GSPLoginHttpParVo;

import java.util.ArrayList;
import java.util.List;

/** A screen's handler for the tests: registered under a name, it keeps what CommandManager sends. */
public class Replies extends Handler {
    /**
     * Filled on the main looper by handleMessage and drained from the front by next.
     */
    final List<Message> messages = new ArrayList<Message>();

    public Replies(String name) {
        // Bound to the main looper so that the idle calls in next are what deliver its messages.
        super(Looper.getMainLooper());
        AccountServer.start();
        HandlerManager.addHandler(name, this);
    }

    @Override
    public void handleMessage(Message msg) {
        // A copy is kept because the Looper recycles the message passed in once handling returns.
        messages.add(Message.obtain(msg));
    }

    /** Runs the main looper until the next message arrives (at most a minute) and returns it. */
    public Message next() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (messages.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives replies posted from background threads time to reach the queue
            // before the next idle.
            Thread.sleep(10);
        }
        if (messages.isEmpty()) {
            fail("no reply");
        }
        // Removing the head means a second call waits for a later reply rather than returning the
        // same one again.
        return messages.remove(0);
    }

    /** Logs in through gspLogin; returns the reply's what. */
    public static int login(String tn, String password) throws InterruptedException {
        Replies replies = new Replies("login");
        CommandManager.gspLogin("login", new GSPLoginHttpParVo("APP1", null, "vtext", "", password, tn, "c1"));
        return replies.next().what;
    }
}
