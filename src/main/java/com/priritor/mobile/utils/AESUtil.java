/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding, carrying ciphertext as
 * Base64 text. Each call builds a new Cipher through initParam from the one key string. encrypt
 * and decrypt turn any failure into an empty string after printing the stack trace.
 */
package com.priritor.mobile.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    public static void logException(String tag, Exception ex) {
        ex.printStackTrace();
    }

    public static byte[] base64Decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }

    /**
     * Base64.DEFAULT wraps lines and adds a trailing newline; decoding with DEFAULT in
     * base64Decode accepts that whitespace again.
     */
    public static String base64Encode(final byte[] bs) {
        return Base64.encodeToString(bs, Base64.DEFAULT);
    }

    public static final Charset utf8Charset = StandardCharsets.UTF_8;
    public static final String secretKey = "YOUR_AES_KEY_16B";
    public static final Integer keySize = 128;
    public static final Integer ivSize = 16;

    /**
     * An empty result means either a failure or an empty plaintext, and callers cannot tell which.
     */
    public static String decrypt(String s) {
        String str = "";
        try {
            byte[] bs = initParam(secretKey, Cipher.DECRYPT_MODE).doFinal(base64Decode(s));
            str = new String(bs, utf8Charset);
        } catch (Exception ex) {
            logException("decrypt", ex);
        }
        return str;
    }

    public static String encrypt(String text) {
        String str = "";
        try {
            byte[] bs = initParam(secretKey, Cipher.ENCRYPT_MODE)
                    .doFinal(text.getBytes(utf8Charset));
            str = base64Encode(bs);
        } catch (Exception ex) {
            logException("encypt", ex);
        }
        return str;
    }

    public static Cipher initParam(String secretKey, int mode) {
        try {
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            KeyGenerator keygen = KeyGenerator.getInstance("AES");
            keygen.init(keySize, random);
            // getBytes() uses the platform default charset, and the same bytes serve as both key
            // and IV, so the key string must encode to exactly 16 bytes: AES/CBC rejects any other
            // IV length, init throws, and the exception is rethrown wrapped in a RuntimeException.
            byte[] keyb = secretKey.getBytes();
            SecretKeySpec key = new SecretKeySpec(keyb, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec spec = new IvParameterSpec(secretKey.getBytes());
            cipher.init(mode, key, spec);
            return cipher;
        }
        catch (Exception ex) {
            throw new RuntimeException("AESUtil:initParam fail!", ex);
        }
    }
}
