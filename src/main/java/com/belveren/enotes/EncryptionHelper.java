/*
 * Encrypts note text into a Markdown document with a YAML header and a Base64 block, and decrypts
 * both that format and an older bare block, using AES in CBC mode with PKCS5 padding. In both
 * formats the Base64 payload is the ciphertext followed by its 16-byte IV: concatBytes builds it
 * on the way out and the decrypt methods split it on the way in. The headered format takes its key
 * bytes from Global.passwordHash, the older one from the key string set in the constructor.
 */
package com.belveren.enotes;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionHelper {

    private String key;

    /**
     * Takes the session's password key. When none is set, the stored password is cleared and a
     * fixed fallback string is used; the key field is read only by the legacy decrypt path.
     */
    public EncryptionHelper() {
        key = Global.passwordKey;
        if (key == null) {
            Global.clearPassword();
            key = "0123456789abcdef";
        }
    }

    /**
     * The key bytes are the UTF-8 bytes of the key string; only decryptLegacy uses this.
     */
    private Cipher createDecryptCipher(byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
        return cipher;
    }

    private Cipher createCipher(int mode, byte[] keyBytes, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, skeySpec, ivSpec);
        return cipher;
    }

    private static final byte[] defaultKey = new byte[32];

    public String decryptText(String encryptedText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The marker line decides the format: text containing it goes to the headered decoder, and
        // everything else is treated as the older format.
        return encryptedText.contains("~~~~~~~~~~encrypted\n") ? decryptWithHeader(encryptedText) : decryptLegacy(encryptedText);
    }

    String decryptWithHeader(String encryptedText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        int p1 = encryptedText.indexOf("~~~~~~~~~~encrypted\n");
        // The marker is 20 characters long, so p1+20 is the first Base64 character. The closing
        // fence is searched from one character later, and the text between them is the payload.
        int p2 = encryptedText.indexOf("\n~~~~~~~~~~", p1+21);
        String encodedString = encryptedText.substring(p1+20, p2);
        byte[] payload = Base64.decode(encodedString, Base64.NO_WRAP);

        byte[] keyBytes = Global.passwordHash;
        // Without a password hash, decryption falls back to defaultKey.
        if (keyBytes == null) keyBytes = defaultKey;

        // The last 16 bytes are the IV: for a 48-byte payload, bytes 0 to 31 are ciphertext and
        // bytes 32 to 47 the IV.
        byte[] text = Arrays.copyOfRange(payload, 0, payload.length-16);
        byte[] iv = Arrays.copyOfRange(payload, payload.length-16, payload.length);

        Cipher cipher = createCipher(Cipher.DECRYPT_MODE, keyBytes, iv);

        byte[] decryptedBytes = cipher.doFinal(text);

        return new String(decryptedBytes);
    }

    public String encryptText(String cleanText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // Without a session password there is no key: the all-zero default key stays only for
        // decrypting notes written that way before.
        if (Global.password == null) throw new InvalidKeyException("No password is set. Set one with the Password menu item first.");

        byte[] keyBytes = Global.passwordHash;

        byte[] iv = randomIv();
        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, keyBytes, iv);
        // The text becomes bytes in the platform default charset, the same one new String uses
        // when decrypting.
        byte[] encryptedBytes = cipher.doFinal(cleanText.getBytes());

        String style = "blue";
        String type = "type: encrypted\n";
        String yamlHeader = "---\n" +
                "style: "+style+"\n" +
                "title: Encrypted Document\n" +
                type +
                "...\n";

        // The IV is appended after the ciphertext, matching the split done by both decrypt
        // methods.
        String encodedString = Base64.encodeToString(concatBytes(encryptedBytes, iv),Base64.NO_WRAP);
        // The Base64 block sits inside an HTML comment under the marker line that decryptText
        // looks for. It is closed by a fence starting with a newline, as decryptWithHeader
        // expects.
        return yamlHeader + "\n\n" +
                "<!-- Below is the encrypted text. Please don't modify it. \n\n \n"+
                "~~~~~~~~~~encrypted\n" +
                encodedString +
                "\n~~~~~~~~~~\n\n" +
                "\nEnd of encrypted text. -->";
    }

    byte[] concatBytes(byte[] a, byte[] b) {
        int aLen = a.length;
        int bLen = b.length;
        byte[] c= new byte[aLen+bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }


    String decryptLegacy(String encryptedText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        int p1 = encryptedText.indexOf("~~~~~~~~~~\n");
        int p2 = encryptedText.indexOf("\n~~~~~~~~~~", p1+1);
        // The opening fence here is 11 characters, so p1+11 is the start of the Base64 text.
        String encodedString = encryptedText.substring(p1+11, p2);
        byte[] payload = Base64.decode(encodedString, Base64.NO_WRAP);

        byte[] text = Arrays.copyOfRange(payload, 0, payload.length-16);
        byte[] iv = Arrays.copyOfRange(payload, payload.length-16, payload.length);

        Cipher cipher = createDecryptCipher(iv);
        byte[] decryptedBytes = cipher.doFinal(text);

        return new String(decryptedBytes);
    }

    byte[] randomIv() {
        // Each call draws a fresh 16-byte IV, the AES block size, so encrypting the same text
        // twice gives different output.
        SecureRandom random = new SecureRandom();
        byte iv[] = new byte[16];
        random.nextBytes(iv);
        return iv;
    }
}
