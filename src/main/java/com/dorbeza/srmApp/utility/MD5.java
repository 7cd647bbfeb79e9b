/*
 * Hashes a string with MD5 and returns the digest as uppercase hexadecimal.
 */
package com.dorbeza.srmApp.utility;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    public static String HashedString(String inputString) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset.
        byte[] in_byte = inputString.getBytes();
        digest.update(in_byte , 0, in_byte.length);
        byte[] result = digest.digest();
        // Signum 1 keeps the number non-negative, and %032X pads with leading zeros, so the result
        // is always 32 characters.
        BigInteger bigInt = new BigInteger(1,result);
        return String.format("%1$032X", bigInt);
    }
}
