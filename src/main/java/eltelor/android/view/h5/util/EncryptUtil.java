/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding and carries the ciphertext as uppercase
 * hex text, with a matching decrypt path that parses the hex back to bytes. Each operation has one
 * overload using the class's own key and IV and one taking them from the caller. Every call builds
 * its own Cipher, so no cipher state carries over between calls.
 */
package eltelor.android.view.h5.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil
{
    private static final byte[] aesKey = new byte[] {};
    private static final byte[] aesIv = new byte[] {};

    public static String encrypt(String clear) throws Exception
    {
        SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
        String result = null;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(aesIv));
        // Padding rounds the output up to whole 16-byte blocks, so a 5-byte message becomes 16
        // bytes and 32 hex characters. Text becomes bytes in the platform default charset, and
        // decrypt must use the same charset to rebuild the string.
        result = bytesToHex(cipher.doFinal(clear.getBytes()));
        return result;
    }

    public static String encrypt(String clear, byte[] key, byte[] iv) throws Exception
    {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        String result = null;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        result = bytesToHex(cipher.doFinal(clear.getBytes()));
        return result;
    }
    
    public static String decrypt(String cipher) throws Exception
    {
        String result;
        // Null input yields null here; the overload that takes a key has no such check and fails
        // inside hexToBytes.
        if (cipher == null)
        {
            result = null;
        }
        else
        {
            byte[] byteMi = hexToBytes(cipher);
            SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
            Cipher cipher2 = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher2.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(aesIv));
            // A wrong key or IV, or altered ciphertext, usually surfaces here as a padding
            // exception.
            byte[] decryptedBytes = cipher2.doFinal(byteMi);
            result = new String(decryptedBytes);
        }
        return result;
    }

    public static String decrypt(String cipher, byte[] key, byte[] iv) throws Exception
    {
        byte[] byteMi = hexToBytes(cipher);
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher2 = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher2.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        byte[] decryptedBytes = cipher2.doFinal(byteMi);
        return new String(decryptedBytes);
    }
    
    public static String toHex(String txt)
    {
        return bytesToHex(txt.getBytes());
    }

    public static byte[] hexToBytes(String hex)
    {
        int stringLen = hex.length();
        byte[] bytes = new byte[stringLen / 2];
        for (int i = 0; i < stringLen / 2; i++)
        {
            // Reads two characters per byte, drops an odd trailing character, and throws
            // NumberFormatException on non-hex characters.
            String thisByte = hex.substring(i * 2, i * 2 + 2);
            int value = Integer.valueOf(thisByte, 16);
            // Parsed values run from 0 to 255, so the cast wraps the upper half: "FF" gives 255
            // and stores -1.
            bytes[i] = (byte) value;
        }
        return bytes;
    }

    public static String bytesToHex(byte[] buf)
    {
        String result;
        if (buf == null)
        {
            result = "";
        }
        else
        {
            StringBuffer buffer = new StringBuffer(buf.length * 2);
            for (int i = 0; i < buf.length; i++)
            {
                appendHexByte(buffer, buf[i]);
            }
            result = buffer.toString();
        }
        return result;
    }
    
    private static void appendHexByte(StringBuffer buffer, byte value)
    {
        // Masking both nibbles to 0-15 clears the sign bits, so byte -1 yields "FF" and 0x3C
        // yields "3C".
        buffer.append(hexDigits.charAt((value >> 4) & 0xf)).append(hexDigits.charAt(value & 0xf));
    }

    private static final String hexDigits = "0123456789ABCDEF";
    
    public static byte[] generateKey(byte[] Seed) throws Exception
    {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom random = SecureRandom.getInstance("");

        random.setSeed(Seed);
        // Seeding happens before init so that the generator draws from this source; the returned
        // 256-bit key is 32 bytes.
        kgen.init(256, random);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }
}
