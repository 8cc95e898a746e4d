/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.common.adapter.util;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The runtime's crypto helpers, called by method name. Here they run the JDK's RSA and AES.
 */
public class InvokeExecutorHelper {
    public static final InvokeExecutor RSAUtils = new InvokeExecutor(Rsa.class);
    public static final InvokeExecutor AesEncryptionUtil = new InvokeExecutor(Aes.class);

    public static class InvokeExecutor {
        private final Class mClass;

        InvokeExecutor(Class clazz) {
            mClass = clazz;
        }

        /** Runs the named static method; null when it fails, as for data that does not decrypt. */
        public Object invoke(String method, Class[] types, Object... args) {
            try {
                return mClass.getMethod(method, types).invoke(null, args);
            } catch (Exception e) {
                Logger.d("InvokeExecutor", method + " failed: " + (e.getCause() != null ? e.getCause() : e));
                return null;
            }
        }
    }

    public static class Rsa {
        /** A base64 X.509 RSA public key. */
        public static PublicKey loadPublicKey(String key) throws Exception {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
        }

        /** Data that the private half encrypted. */
        public static byte[] decryptDataWithPublicKey(byte[] data, PublicKey key) throws Exception {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        }
    }

    public static class Aes {
        public static String byte2hex(byte[] data) {
            StringBuilder hex = new StringBuilder();
            for (byte b : data) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }

        /** Hex ciphertext to text. */
        public static String decrypt(String hex, String key, String iv) throws Exception {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(decrypt(data, key, iv), StandardCharsets.UTF_8);
        }

        public static byte[] decrypt(byte[] data, String key, String iv) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            Key aesKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(data);
        }
    }
}
