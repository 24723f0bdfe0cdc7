/*
 * Encrypts and decrypts strings for local storage with AES-128-CBC. The key is derived from the
 * app's package name, so the same app always gets the same key. encrypt puts a random IV in front
 * of the ciphertext and Base64-encodes the result, and decrypt splits that layout back apart.
 * Empty input or any failure yields "".
 */
package com.rallerel.imgo.activity.utils.aes;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC 加密本地保存的数据, 密钥由包名生成; 随机 IV 放在密文前
 */
public class AESUtil {

    /**
     * Uses the first 16 bytes of the SHA-256 of the package name, which gives an AES-128 key;
     * changing the package name makes older stored data undecryptable.
     */
    private static SecretKeySpec key(Context context) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    public static String encrypt(Context context, String text) {
        // Null or empty text returns "" without encrypting, and decrypt maps "" back to "".
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            // A fresh 16-byte IV on each call means encrypting the same text twice gives different
            // output.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(context), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Output layout is the 16 IV bytes followed by the ciphertext; decrypt relies on this
            // exact order.
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            // NO_WRAP keeps the Base64 on one line; decrypt decodes with the same flag.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure returns the same "" as empty input, so callers cannot tell the two apart.
            return "";
        }
    }

    /**
     * 解密失败时返回空字符串
     */
    public static String decrypt(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            // Input shorter than 16 bytes after decoding, or with a wrong key or padding, throws
            // and ends in "".
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 bytes are the IV; the remaining bytes are the ciphertext.
            cipher.init(Cipher.DECRYPT_MODE, key(context), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
