package com.pelvaro.pda.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加解密工具类（请求报文 requestStr / 响应报文 responseStr）
 * DESede/CBC/PKCS5Padding，UTF-8，密文为不换行的Base64文本
 */
public class DES3 {
    // 密钥（24字节）
    private final static String secretKey = "pelvaro@pda#express$2016";
    // 向量（8字节）
    private final static String iv = "01234567";
    // 加解密统一使用的编码方式
    private final static Charset encoding = Charset.forName("UTF-8");

    private static Cipher getCipher(int mode) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes(encoding));
        SecretKey deskey = SecretKeyFactory.getInstance("desede").generateSecret(spec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        cipher.init(mode, deskey, new IvParameterSpec(iv.getBytes(encoding)));
        return cipher;
    }

    /**
     * 3DES加密
     *
     * @param plainText 普通文本
     * @return 密文（Base64）
     */
    public static String encode(String plainText) throws Exception {
        byte[] encryptData = getCipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(encoding));
        return java.util.Base64.getEncoder().encodeToString(encryptData);
    }

    /**
     * 3DES解密
     *
     * @param encryptText 密文（Base64）
     * @return 普通文本
     */
    public static String decode(String encryptText) throws Exception {
        byte[] decryptData = getCipher(Cipher.DECRYPT_MODE).doFinal(java.util.Base64.getMimeDecoder().decode(encryptText));
        return new String(decryptData, encoding);
    }
}
