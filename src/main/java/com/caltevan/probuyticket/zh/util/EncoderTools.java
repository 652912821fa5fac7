package com.caltevan.probuyticket.zh.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Message digests as lower-case hex, for the "sha1$salt$hash" passwords.
 */
public class EncoderTools {

    /**
     * Digest of text's UTF-8 bytes with algorithm ("sha1", "md5", or any JCA name), as lower-case
     * hex. encode("sha1", "abc") gives "a9993e364706816aba3e25717850c26c9cd0d89d". An unknown
     * algorithm or a null text gives "".
     */
    public static String encode(String algorithm, String text) {
        if (algorithm == null || text == null) {
            return "";
        }
        String name = algorithm.trim();
        if (name.equalsIgnoreCase("sha1")) {
            name = "SHA-1";
        } else if (name.equalsIgnoreCase("md5")) {
            name = "MD5";
        } else if (name.equalsIgnoreCase("sha256")) {
            name = "SHA-256";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(name);
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
                sb.append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
