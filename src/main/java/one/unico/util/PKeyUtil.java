/*
 * Loads the native library "index" when the class initializes; both methods are implemented in it.
 */
package one.unico.util;

public class PKeyUtil {

    static {
        System.loadLibrary("index");
    }

    /**
     * 根据密码生成校验串（本地实现）
     */
    public static native String createPasswordVerification(String password);

    /**
     * 用密码解密私钥（本地实现）
     */
    public static native String decryptPrivateKeyByPassword(String password, String encryptedKey);
}
