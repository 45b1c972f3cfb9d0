/*
 * Builds the Tencent Cloud TC3-HMAC-SHA256 headers for a JSON POST. getSignHeader hashes a fixed
 * canonical request together with the payload. It signs that with a key derived through a chain of
 * HMACs over the UTC date, the service and the terminator, and returns the headers the request
 * carries. The helpers hmac, sha256Hex and hex do the digests and the lower-case hex encoding.
 */
package com.zenbelor.scanner;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs Tencent Cloud API 3.0 requests to ocr.tencentcloudapi.com with TC3-HMAC-SHA256.
 */
public class SignCalculator {

    static final String SECRET_ID = "YOUR_TENCENT_SECRET_ID";
    static final String SECRET_KEY = "YOUR_TENCENT_SECRET_KEY";
    private static final String SERVICE = "ocr";
    private static final String HOST = "ocr.tencentcloudapi.com";
    private static final String CONTENT_TYPE = "application/json; charset=utf-8";
    private static final String ALGORITHM = "TC3-HMAC-SHA256";

    /**
     * Returns the headers of a POST of payload to the action, signed at the current second.
     */
    public static TreeMap<String, String> getSignHeader(String payload, String region, String action, String version) {
        // One second-precision timestamp feeds X-TC-Timestamp, the string to sign and the UTC
        // date, so all three agree.
        long timestamp = System.currentTimeMillis() / 1000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = format.format(new Date(timestamp * 1000));
        try {
            String signedHeaders = "content-type;host";
            // The canonical request is the method, the path "/", an empty query, the two canonical
            // headers with a closing blank line, the signed header names and the payload hash. The
            // headers actually sent must equal these for the signature to match.
            String canonicalRequest = "POST\n/\n\n" + "content-type:" + CONTENT_TYPE + "\nhost:" + HOST + "\n\n"
                    + signedHeaders + "\n" + sha256Hex(payload);
            String scope = date + "/" + SERVICE + "/tc3_request";
            String stringToSign = ALGORITHM + "\n" + timestamp + "\n" + scope + "\n" + sha256Hex(canonicalRequest);
            // The signing key is derived by HMAC-ing the date with "TC3" plus the key, then the
            // service, then "tc3_request". The scope string names the same date, service and
            // terminator.
            byte[] secretDate = hmac(("TC3" + SECRET_KEY).getBytes(StandardCharsets.UTF_8), date);
            byte[] secretSigning = hmac(hmac(secretDate, SERVICE), "tc3_request");
            String signature = hex(hmac(secretSigning, stringToSign));

            TreeMap<String, String> headers = new TreeMap<>();
            headers.put("Authorization", ALGORITHM + " Credential=" + SECRET_ID + "/" + scope
                    + ", SignedHeaders=" + signedHeaders + ", Signature=" + signature);
            headers.put("Content-Type", CONTENT_TYPE);
            headers.put("Host", HOST);
            headers.put("X-TC-Action", action);
            headers.put("X-TC-Timestamp", String.valueOf(timestamp));
            headers.put("X-TC-Version", version);
            headers.put("X-TC-Region", region);
            return headers;
        } catch (GeneralSecurityException e) {
            // Checked crypto failures become unchecked, so callers handle no
            // GeneralSecurityException.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(byte[] key, String msg) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(msg.getBytes(StandardCharsets.UTF_8));
    }

    private static String sha256Hex(String s) throws GeneralSecurityException {
        return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x pads each byte to two lower-case digits, so a byte of -1 becomes "ff" and 10
            // becomes "0a".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
