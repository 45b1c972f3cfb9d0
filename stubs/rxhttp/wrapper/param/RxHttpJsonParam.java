// Stand-in for the RxHttp request library: a POST whose parameters are sent as one JSON object
// body (Content-Type application/json; charset=utf-8).
package rxhttp.wrapper.param;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RxHttpJsonParam extends RxHttp {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    RxHttpJsonParam(String url) {
        super(url, true);
    }

    public RxHttpJsonParam addAll(String jsonObject) {
        JsonParser.parseString(jsonObject).getAsJsonObject().entrySet()
                .forEach(member -> params.put(member.getKey(), member.getValue()));
        return this;
    }

    @Override
    RequestBody body() {
        JsonObject json = new JsonObject();
        // JSON members from addAll go in unchanged, so nested nulls and number text are kept.
        params.forEach((key, value) ->
                json.add(key, value instanceof JsonElement element ? element : GSON.toJsonTree(value)));
        return RequestBody.create(json.toString(), JSON);
    }
}
