/*
 * Holds the SDK's fixed endpoints: the SMS gateway number, and the account server's request
 * addresses, each built as the base address plus a fixed path.
 */
package com.obtatec.account.sdk.core.constants;

public class AccountConstants {
    /**
     * The gateway number the one-key registration SMS is sent to.
     */
    public static final String ONE_KEY_REGISTER_SMS_NUMBER = "1069000000";

    /**
     * Addresses on the account server, whose base address is the system property account.server
     * (e.g. http://127.0.0.1:PORT), read when this class is first used. Unset, the addresses have no
     * host and every request fails as a network error.
     */
    public static class URL {
        /**
         * With the property set to a base B, GSP_LOGIN_URL is B followed by /login. Unset, it is
         * just /login, and a property set after class initialization is never seen.
         */
        private static final String BASE = System.getProperty("account.server", "");
        public static final String GSP_LOGIN_URL = BASE + "/login";
        public static final String GSP_AUTO_LOGIN_URL = BASE + "/autologin";
        public static final String GET_TOKEN_URL = BASE + "/token";
        public static final String REFRESH_GVC_URL = BASE + "/gvc";
        public static final String GET_ONE_KEY_REGISTER_RESULT_URL = BASE + "/onekey";
        public static final String SET_USER_PROFILE_URL = BASE + "/profile";
        public static final String UPLOAD_PORTRAIT_URL = BASE + "/portrait";
        public static final String DOWN_SMS_REGISTER_URL = BASE + "/smsregister";
        public static final String FORGET_PASSWORD_URL = BASE + "/forgetpassword";
    }
}
