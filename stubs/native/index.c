/*
 * Stand-in for the native library "index" that one.unico.util.PKeyUtil loads.
 * createPasswordVerification: the FNV-1a 64 digest of the password's bytes, as 16 hex digits.
 * decryptPrivateKeyByPassword: hex-decodes the key and XORs it with the password's bytes
 * (repeated); the same operation encrypts.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL Java_one_unico_util_PKeyUtil_createPasswordVerification(
        JNIEnv *env, jclass cls, jstring password) {
    const unsigned char *p;
    unsigned long long hash = 14695981039346656037ULL;
    char out[17];
    if (password == NULL) return NULL;
    p = (const unsigned char *) (*env)->GetStringUTFChars(env, password, NULL);
    for (const unsigned char *c = p; *c; c++) {
        hash = (hash ^ *c) * 1099511628211ULL;
    }
    (*env)->ReleaseStringUTFChars(env, password, (const char *) p);
    snprintf(out, sizeof out, "%016llx", hash);
    return (*env)->NewStringUTF(env, out);
}

static int hexval(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return 0;
}

JNIEXPORT jstring JNICALL Java_one_unico_util_PKeyUtil_decryptPrivateKeyByPassword(
        JNIEnv *env, jclass cls, jstring password, jstring str) {
    const char *p, *h;
    size_t plen, n, i;
    char *out;
    jstring result;
    if (password == NULL || str == NULL) return NULL;
    p = (*env)->GetStringUTFChars(env, password, NULL);
    h = (*env)->GetStringUTFChars(env, str, NULL);
    plen = strlen(p);
    n = strlen(h) / 2;
    out = malloc(n + 1);
    for (i = 0; i < n; i++) {
        out[i] = (char) (hexval(h[2 * i]) << 4 | hexval(h[2 * i + 1]));
        if (plen > 0) out[i] ^= p[i % plen];
    }
    out[n] = 0;
    (*env)->ReleaseStringUTFChars(env, password, p);
    (*env)->ReleaseStringUTFChars(env, str, h);
    result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
