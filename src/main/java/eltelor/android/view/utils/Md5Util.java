/*
 * Produces lowercase hexadecimal MD5 digests of a file, a string or a byte array. Each entry point
 * digests its input with MessageDigest and passes the 16-byte result through toHexRange, giving 32
 * characters. It returns "" when the MD5 algorithm is unavailable.
 */
package eltelor.android.view.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    protected static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static void appendHexByte(byte b, StringBuffer sb) {
        // Splits the byte into two nibbles. Masking before shifting drops the sign-extended bits,
        // so byte -85 (0xAB) gives high 10 and low 11, appended as "ab".
        int high = (b & 0xf0) >> 4;
        int low = b & 0x0f;

        sb.append(hexDigits[high]);
        sb.append(hexDigits[low]);
    }

    /**
     * 转化字节数组为16进制字串
     *
     * @param b 字节数组
     * @return 16进制字串
     */
    private static String toHexString(byte[] b) {
        return toHexRange(b, 0, b.length);
    }

    private static String toHexRange(byte[] b, int start, int len) {
        StringBuffer sb = new StringBuffer(len * 2);
        int end = start + len;
        for (int i = start; i < end; i++) {
            appendHexByte(b[i], sb);
        }
        return sb.toString();
    }

    /**
     * 对文件内容进行md5运算，返回md5串
     *
     * @param f 文件
     * @return md5串
     */
    public static String fileMd5(File f) throws IOException {
        String md5 = "";
        MessageDigest messagedigest = null;
        try {
            messagedigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return md5;
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            FileChannel ch = in.getChannel();
            // Maps the whole file read-only and feeds the mapping straight to the digest. An I/O
            // failure propagates as IOException after the finally block closes the stream.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0,
                    f.length()
            );
            messagedigest.update(byteBuffer);
            md5 = toHexString(messagedigest.digest());
        } finally {
            if (in != null) {
                in.close();
            }
        }

        return md5;
    }

    /**
     * 对字符串进行MD5运算，返回MD5串
     *
     * @param s 输入数据
     * @return md5串
     */
    public static String stringMd5(String s) {
        // getBytes uses the platform default charset, so non-ASCII text digests according to that
        // charset.
        return bytesMd5(s.getBytes());
    }


    public static String bytesMd5(byte[] bytes) {
        MessageDigest messagedigest = null;
        try {
            messagedigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        messagedigest.update(bytes);
        String s = toHexString(messagedigest.digest());
        return s;
    }
}
