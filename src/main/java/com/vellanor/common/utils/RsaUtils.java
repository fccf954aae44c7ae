package com.vellanor.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the server's public key.
 */
public class RsaUtils {

    /** Encrypts plain with an X.509 public key given in Base64; the result is Base64. */
    public static String encrypt(String plain, String publicKey) {
        try {
            // publicKey is the Base64 of an X.509 key, without PEM header lines.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            // PKCS#1 v1.5 padding limits plain to the key size minus 11 bytes: 117 UTF-8 bytes for
            // a 1024-bit key.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A bad key or overlong input reaches the caller as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
