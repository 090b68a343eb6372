/*
 * Turns a Base64 string from the server back into UTF-8 text by Triple-DES decryption under the
 * class's fixed key; each call builds its own Cipher, so no cipher state is shared between
 * threads.
 */
package com.quaratec.base.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Description: 3DES 解码工具类，用于服务器下发的加密媒体地址。
 * 方案：DESede/ECB/PKCS5Padding，24 字节密钥 SECRET_KEY，密文为 Base64，明文为 UTF-8。
 * 服务器以同一方案和密钥编码。
 */
public class Des3Utils {
    private Des3Utils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 与服务器约定的密钥（24 字节）
     */
    public static final String SECRET_KEY = "MiFanStandInDes3Key2024!";

    private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 解码 Base64 密文，返回明文；密文或密钥不对时抛出异常
     */
    public static String decode(String encryptText) throws Exception {
        // DESedeKeySpec uses the first 24 key bytes and throws InvalidKeyException if fewer are
        // given.
        DESedeKeySpec spec = new DESedeKeySpec(SECRET_KEY.getBytes(UTF8));
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("desede").generateSecret(spec));
        // Base64.DEFAULT accepts line breaks in the input; a wrong key or damaged text typically
        // fails here with BadPaddingException.
        byte[] plain = cipher.doFinal(Base64.decode(encryptText, Base64.DEFAULT));
        return new String(plain, UTF8);
    }
}
