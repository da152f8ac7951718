package com.dratevia.android.utility;

/**
 * A password-encrypted text with its IV and salt (both Base64), and its plain text once decrypted.
 */
public class CryptoModel {

    private final String iv;
    private final String salt;
    private String textEncrypted;
    private String textPlain;

    public CryptoModel(String iv, String salt) {
        this.iv = iv;
        this.salt = salt;
    }

    public String getIv() {
        return iv;
    }

    public String getSalt() {
        return salt;
    }

    public String getTextEncrypted() {
        return textEncrypted;
    }

    public void setTextEncrypted(String textEncrypted) {
        this.textEncrypted = textEncrypted;
    }

    public String getTextPlain() {
        return textPlain;
    }

    public void setTextPlain(String textPlain) {
        this.textPlain = textPlain;
    }
}
