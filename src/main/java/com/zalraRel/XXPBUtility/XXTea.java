package com.zalraRel.XXPBUtility;

import org.xxtea.XXTEA;

import java.util.Arrays;

/**
 * XXTEA for the update protocol, through the org.xxtea package.
 */
public class XXTea {

    /**
     * Decrypts the first len bytes of data with key. Returns null when they are not valid
     * ciphertext.
     */
    public static byte[] XXTeaDecrypt(byte[] data, int len, byte[] key) {
        return XXTEA.decrypt(Arrays.copyOf(data, len), key);
    }
}
