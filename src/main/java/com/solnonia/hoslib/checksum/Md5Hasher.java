/*
 * Returns the lowercase hex MD5 of s's bytes followed by the decimal digits of odo, or null if the
 * platform has no MD5.
 */
package com.solnonia.hoslib.checksum;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher
{
    public String md5Hex(String s, int odo)
    {
        String result = null;
        try
        {
            MessageDigest m = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text can hash differently
            // on different platforms.
            m.update(s.getBytes());
            byte[] digest = m.digest(Integer.toString(odo).getBytes());
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < digest.length; i++)
            {
                // Adding 0x100 and then dropping the first digit pads each byte to two hex digits,
                // e.g. 0x0A gives "10a", then "0a".
                hexString.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }
            result = hexString.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
