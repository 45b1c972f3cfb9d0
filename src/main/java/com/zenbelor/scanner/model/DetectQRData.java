/*
 * Gson model of the reply: each entry of codes_result gives a code's type and its text lines.
 */
package com.zenbelor.scanner.model;

import java.util.List;

/**
 * Baidu QR code recognition reply.
 */
public class DetectQRData extends JsonParcelable {
    public List<Code> codes_result;

    public static class Code {
        public String type;
        public List<String> text;
    }
}
