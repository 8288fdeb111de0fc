/*
 * A no-argument callback for a back action; no view is passed.
 */
package com.obtatec.account.sdk.core.inferface;

public interface BackOnClickListener {
    void onClick();
}
