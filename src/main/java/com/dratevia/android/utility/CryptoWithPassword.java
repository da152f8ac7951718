/*
 * Decrypts a CryptoModel in place. The key comes from the password and the model's salt, the IV
 * comes from the model, and the plain text is written back into the same object, which is
 * returned.
 */
package com.dratevia.android.utility;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based AES (PBKDF2 key, CBC with PKCS5 padding) for texts handed over by another app.
 */
public class CryptoWithPassword {

    private static final CryptoWithPassword instance = new CryptoWithPassword();

    public static CryptoWithPassword getInstance() {
        return instance;
    }

    public CryptoModel decrypt(String password, CryptoModel model) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(),
                    Base64.decode(model.getSalt(), Base64.DEFAULT), 1000, 128);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(Base64.decode(model.getIv(), Base64.DEFAULT)));
            // Expects the cipher text, salt and IV in Base64, and reads the decrypted bytes as
            // UTF-8.
            model.setTextPlain(new String(cipher.doFinal(Base64.decode(model.getTextEncrypted(), Base64.DEFAULT)), "UTF-8"));
        } catch (Exception e) {
            // On any failure, such as a wrong password, bad padding or bad Base64, the plain text
            // is left as it was. Callers therefore see null or an earlier value rather than an
            // exception.
            AppLog.e("CryptoWithPassword", "decryption failed: " + e);
        }
        return model;
    }
}
