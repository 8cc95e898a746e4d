/*
 * Supplies the fixed secrets EncryptedResourceManager decrypts with: RSA public keys picked by
 * index, and the single IV used with AES-CBC. Whoever encrypts resources must use the matching
 * private key and this same IV, as EncryptedResourceTest does.
 */
package io.dcloud.encryption;

import android.content.Context;

/**
 * The app's keys for its encrypted resources. The private halves of the RSA keys stay with
 * whoever encrypts the resources.
 */
public class KeyProvider {
    /** The RSA public keys by index, base64 X.509. */
    private static final String[] PUBLIC_KEYS = {
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA9kYrg3u3nYb/eBG/RKScPdcwnkxh52XggQuvyYsnrJJmsW7yJs2K"
                    + "9IAK0S+G/7an5XXNnSLKPHmD/fMuSVAU7RMB28n060TvUMx4ZRrnlAoQwSujAj9bpNSQGCtbQL2uiiEIvvrh4FWW+7IqsC+e"
                    + "YDNzWfvQDKj/NgXPm3p7gsYzHIk4c4g8Dgy9mKO2DtEsDr6HmsMsYZHMjsKWth6I6E+yy05LsBLXbExhPkb+HqzHWKfv9TEn"
                    + "jAqQKFNk98XN2bZPyUEXLtV/QTd5HDD2njTFiFXdRXW+TJs8IgczTHxPqDLhpmmuQT27UMLUqnoc/nEAUyr3t6WwpaOmGuDw"
                    + "VwIDAQAB"
    };
    /** The IV of the AES encryption. */
    private static final String AES_IV = "Dd9LVYycXoNTHHi5";

    /** The public key with that index, or null when there is none. */
    public static String getPublicKey(Context context, byte index) {
        // Indexes outside the array give null instead of throwing. For example, index 1 with one
        // key gives null, and so does a negative index, which a byte above 127 would be.
        return index >= 0 && index < PUBLIC_KEYS.length ? PUBLIC_KEYS[index] : null;
    }

    /**
     * Every resource shares this one IV, so every encryptor must take it from here.
     */
    public static String getAesIv() {
        return AES_IV;
    }
}
