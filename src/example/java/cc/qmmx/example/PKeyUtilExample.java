/*
 * Prints verification strings for a password and for the same password with one character
 * appended, so the two can be compared. It then builds a hex string by XOR-ing a fixed key text
 * with the password bytes and passes it to decryptPrivateKeyByPassword with that password.
 */
package cc.qmmx.example;

import org.junit.Test;

import one.unico.util.PKeyUtil;

/**
 * Makes password verification strings and decrypts a private key with PKeyUtil (native library
 * "index"). The password comes from -Dpassword (default "secret").
 * Run: mvn -q test -Dtest=PKeyUtilExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class PKeyUtilExample {

    @Test
    public void run() throws Exception {
        String password = System.getProperty("password", "secret");
        System.out.println("verification of \"" + password + "\": " + PKeyUtil.createPasswordVerification(password));
        System.out.println("verification of \"" + password + "x\": " + PKeyUtil.createPasswordVerification(password + "x"));

        String key = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASC";
        byte[] plain = key.getBytes("UTF-8");
        byte[] pw = password.getBytes("UTF-8");
        StringBuilder encrypted = new StringBuilder();
        for (int i = 0; i < plain.length; i++) {
            // Each key byte is XOR-ed with the password byte at i modulo the password length, so
            // the password repeats over the key. The & 0xff turns the sign-extended int into
            // 0..255 so %02x always gives two digits; byte -1 prints ff. An empty -Dpassword makes
            // pw.length 0, and the modulo throws ArithmeticException.
            encrypted.append(String.format("%02x", (plain[i] ^ pw[i % pw.length]) & 0xff));
        }
        System.out.println("private key " + key + " encrypted with the password: " + encrypted);
        System.out.println("decrypted: " + PKeyUtil.decryptPrivateKeyByPassword(password, encrypted.toString()));
    }
}
