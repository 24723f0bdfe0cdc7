/*
 * Encrypts raw bytes with an RSA public key given as Base64 X.509 data, using PKCS#1 v1.5 padding,
 * and returns the result as one-line Base64. getPublicKey supplies the built-in key string for
 * callers to pass in.
 */
package com.rallerel.imgo.activity.utils.aes;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用服务器的公钥加密密码 (RSA/ECB/PKCS1Padding, Base64)
 */
public class RSAUtil {
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCJVNmLQ5T2pHAht5YYoVAg5OmdyYxtHnVDMFkr/fABDhDg9cLD+ml2/pmcqpq/kBDZCiQ/1DqPWtkzM4bbzIOF626LQluBQ05W9hc7J/Kz9ayTZSy7CP+kFO2XkW6D7HSRVhlbdGvzZAlC4ADEpfHJM9QzfFN57gwS4d8GO76fXQIDAQAB";

    public static String getPublicKey() {
        return PUBLIC_KEY;
    }

    /**
     * publicKey must be Base64 of an X.509 SubjectPublicKeyInfo. data can be at most the key size
     * in bytes minus 11; longer input throws. All exceptions propagate to the caller.
     */
    public static String encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }
}
