/*
 * The key, iv and byte mask of an enciphered core jar (classes.jar), as RuntimeImpl reads them
 * from rt_core_secret_key, and the cipher that deciphers the jar into the loadable dex.
 */
package support;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherKeys {
    public static String key;
    public static String iv;
    public static int mask;

    private CipherKeys() {}

    public static Cipher createCipher() throws java.io.IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher;
        } catch (Exception e) {
            throw new java.io.IOException("can not create the core cipher", e);
        }
    }
}
