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

    public EncryptionHelper() {
        key = Global.passwordKey;
        if (key == null) {
            Global.clearPassword();
            key = "0123456789abcdef";
        }
    }

    private Cipher createDecryptCipher(byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        IvParameterSpec dsq = new IvParameterSpec(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher m = Cipher.getInstance("AES/CBC/PKCS5Padding");
        m.init(Cipher.DECRYPT_MODE, skeySpec, dsq);
        return m;
    }

    private Cipher createCipher(int mode, byte[] xkey, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        IvParameterSpec dsq = new IvParameterSpec(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(xkey, "AES");
        Cipher m = Cipher.getInstance("AES/CBC/PKCS5Padding");
        m.init(mode, skeySpec, dsq);
        return m;
    }

    private static final byte[] defaultIv = new byte[32];

    public String decryptText(String moonText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return moonText.contains("~~~~~~~~~~encrypted\n") ? decryptWithHeader(moonText) : decryptLegacy(moonText);
    }

    String decryptWithHeader(String moonText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        int p1 = moonText.indexOf("~~~~~~~~~~encrypted\n");
        int p2 = moonText.indexOf("\n~~~~~~~~~~", p1+21);
        String encodedString = moonText.substring(p1+20, p2);
        byte[] kineticThings = Base64.decode(encodedString, Base64.NO_WRAP);

        byte[] curlyThings = Global.passwordHash;
        if (curlyThings == null) curlyThings = defaultIv;

        byte[] text = Arrays.copyOfRange(kineticThings, 0, kineticThings.length-16);
        byte[] iv = Arrays.copyOfRange(kineticThings, kineticThings.length-16, kineticThings.length);

        Cipher n = createCipher(Cipher.DECRYPT_MODE, curlyThings, iv);

        byte[] decryptedBytes = n.doFinal(text);

        return new String(decryptedBytes);
    }

    public String encryptText(String cleanText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // Without a session password there is no key: the all-zero default key stays only for
        // decrypting notes written that way before.
        if (Global.password == null) throw new InvalidKeyException("No password is set. Set one with the Password menu item first.");

        byte[] curlyThings = Global.passwordHash;

        byte[] iv = randomIv();
        Cipher n = createCipher(Cipher.ENCRYPT_MODE, curlyThings, iv);
        byte[] encryptedBytes = n.doFinal(cleanText.getBytes());

        String style = "blue";
        String type = "type: encrypted\n";
        String yamlHeader = "---\n" +
                "style: "+style+"\n" +
                "title: Encrypted Document\n" +
                type +
                "...\n";

        String encodedString = Base64.encodeToString(concatBytes(encryptedBytes, iv),Base64.NO_WRAP);
        String result = yamlHeader + "\n\n" +
                "<!-- Below is the encrypted text. Please don't modify it. \n\n \n"+
                "~~~~~~~~~~encrypted\n" +
                encodedString +
                "\n~~~~~~~~~~\n\n" +
                "\nEnd of encrypted text. -->";
        return result;
    }

    byte[] concatBytes(byte[] a, byte[] b) {
        int aLen = a.length;
        int bLen = b.length;
        byte[] c= new byte[aLen+bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }


    String decryptLegacy(String moonText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        int p1 = moonText.indexOf("~~~~~~~~~~\n");
        int p2 = moonText.indexOf("\n~~~~~~~~~~", p1+1);
        String encodedString = moonText.substring(p1+11, p2);
        byte[] kineticThings = Base64.decode(encodedString, Base64.NO_WRAP);

        byte[] text = Arrays.copyOfRange(kineticThings, 0, kineticThings.length-16);
        byte[] iv = Arrays.copyOfRange(kineticThings, kineticThings.length-16, kineticThings.length);

        Cipher m = createDecryptCipher(iv);
        byte[] decryptedBytes = m.doFinal(text);

        return new String(decryptedBytes);
    }

    byte[] randomIv() {
        SecureRandom random = new SecureRandom();
        byte iv[] = new byte[16];
        random.nextBytes(iv);
        return iv;
    }
}
