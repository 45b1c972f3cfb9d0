package com.zenbelor.scanner.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the replies of an OpenAI-compatible chat-completions endpoint.
 */
public class SSEStreamParser {

    public interface SSECallback {
        void onContentChunk(String chunk);

        void onComplete();

        void onError(String error);
    }

    /**
     * Hands each choices[0].delta.content of the stream's data lines to the callback; completes at
     * [DONE] or at the end of the stream, and stops at an error body.
     */
    public static void parseSSEStream(InputStream in, SSECallback callback) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            // Skips blank separator lines, comment lines and other SSE fields.
            if (!line.startsWith("data:")) {
                continue;
            }
            // 5 is the length of "data:". trim drops the optional space after it.
            String data = line.substring(5).trim();
            // Checked before parsing because [DONE] isn't JSON.
            if (data.equals("[DONE]")) {
                break;
            }
            try {
                JSONObject json = new JSONObject(data);
                // An error body ends parsing without onComplete. Its message, or the raw data,
                // goes to onError.
                JSONObject error = json.optJSONObject("error");
                if (error != null) {
                    callback.onError(error.optString("message", data));
                    return;
                }
                JSONArray choices = json.optJSONArray("choices");
                // A chunk with no choices or no delta yields nothing. An empty choices array
                // throws and is reported as unparsable.
                JSONObject delta = choices == null ? null : choices.getJSONObject(0).optJSONObject("delta");
                // isNull is checked first because optString turns a JSON null into the text
                // "null". A role-only chunk therefore counts as empty.
                String content = delta == null || delta.isNull("content") ? "" : delta.optString("content");
                if (!content.isEmpty()) {
                    callback.onContentChunk(content);
                }
            } catch (JSONException e) {
                callback.onError("无法解析的数据: " + data);
                return;
            }
        }
        // Reached at [DONE] or at the end of input. Error paths return first, so a stream gets at
        // most one of onComplete and onError.
        callback.onComplete();
    }

    /**
     * Returns choices[0].message.content of a non-streamed reply, or null when it has none.
     */
    public static String parseTypeDetectionResponse(String json) {
        try {
            JSONObject message = new JSONObject(json).getJSONArray("choices").getJSONObject(0).getJSONObject("message");
            // A JSON null content must not read as the text "null". A missing key or empty choices
            // returns null through the catch.
            return message.isNull("content") ? null : message.getString("content");
        } catch (JSONException e) {
            return null;
        }
    }
}
