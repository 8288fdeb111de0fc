/*
 * Implements every listener interface of both brands, so one object can be handed to any task or
 * put in the listener map. Each call adds a method:argument string to calls, and tests compare
 * that list whole, so callback order is part of what they check. The data, bundle and bitmap
 * fields keep the latest argument of the calls that take one.
 */
package com.obtatec.account.sdk.itf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.evbeto.account.sdk.itf.listener.ChangeMobileListener;
import com.evbeto.account.sdk.itf.listener.SSUIAccResultListener;
import com.obtatec.account.sdk.itf.listener.AmiAccResultListener;
import com.obtatec.account.sdk.itf.listener.GetInfoListener;
import com.obtatec.account.sdk.itf.listener.IsLoginedListener;
import com.obtatec.account.sdk.itf.listener.RefreshGvcListener;
import com.obtatec.account.sdk.itf.listener.ResultListener;
import com.obtatec.account.sdk.itf.listener.SetUserProfileListener;
import com.obtatec.account.sdk.itf.vo.BiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Every listener of both brands in one: each call is recorded as "method:argument". */
public class Recorder implements ResultListener, GetInfoListener, IsLoginedListener, RefreshGvcListener,
        SetUserProfileListener, AmiAccResultListener, SSUIAccResultListener, ChangeMobileListener {
    /**
     * Never cleared, so a recorder shared across several tasks collects all of their calls in
     * order.
     */
    public final List<String> calls = new ArrayList<String>();
    public Intent data;
    public Bundle bundle;
    public Bitmap bitmap;

    /** Runs a task as a caller does (execute on the main thread) and waits for its callback. */
    public static void run(AsyncTask<String, Void, String> task, String... params) throws Exception {
        // The first idle runs whatever execute posted to the main looper before get blocks. get
        // waits up to a minute for the background part, and the last idle runs onPostExecute and
        // anything it posts, so callbacks made from it are recorded by the time run returns.
        task.execute(params);
        shadowOf(Looper.getMainLooper()).idle();
        task.get(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void onResult(int resultCode, Intent data) {
        calls.add("onResult:" + resultCode);
        // Only the latest result intent is kept.
        this.data = data;
    }

    public void onSuccess(BiInfo biInfo) {
        calls.add("onSuccess:" + biInfo.getU());
    }

    public void onFail(Object error) {
        calls.add("onFail:" + error);
    }

    public void onSucess(String userId) {
        calls.add("onSucess:" + userId);
    }

    /**
     * A Bundle is recorded only as bundle, and the object itself is kept in the bundle field.
     */
    public void onSucess(Bundle gvc) {
        calls.add("onSucess:bundle");
        bundle = gvc;
    }

    public void onError(int errorCode) {
        calls.add("onError:" + errorCode);
    }

    /**
     * String concatenation turns a null argument into the text null, which gives entries such as
     * onError:null.
     */
    public void onError(Object error) {
        calls.add("onError:" + error);
    }

    public void onLogin() {
        calls.add("onLogin");
    }

    public void onUnLogin() {
        calls.add("onUnLogin");
    }

    public void onComplete(Object result) {
        calls.add("onComplete:" + result);
    }

    /**
     * Recorded as bitmap rather than by its text, and the object is kept for assertSame.
     */
    public void onComplete(Bitmap portrait) {
        calls.add("onComplete:bitmap");
        bitmap = portrait;
    }

    public void onChange(String newPhoneNumber) {
        calls.add("onChange:" + newPhoneNumber);
    }
}
