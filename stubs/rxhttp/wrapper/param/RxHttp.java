// Stand-in for the RxHttp request library: real HTTP through one shared OkHttp client, JSON parsed
// with Gson, results as cold rxjava3 Observables subscribed on Schedulers.io().
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RxHttp {
    static final Gson GSON = new Gson();
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final boolean post;
    final Map<String, Object> params = new LinkedHashMap<>();
    private final Headers.Builder headers = new Headers.Builder();

    RxHttp(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    public static RxHttp get(String url) {
        return new RxHttp(url, false);
    }

    public static RxHttp postForm(String url) {
        return new RxHttp(url, true);
    }

    public static RxHttpJsonParam postJson(String url) {
        return new RxHttpJsonParam(url);
    }

    public RxHttp add(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public RxHttp addHeader(String key, String value) {
        headers.add(key, value);
        return this;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.fromCallable(() -> GSON.fromJson(execute(), type)).subscribeOn(Schedulers.io());
    }

    public Observable<String> asString() {
        return Observable.fromCallable(this::execute).subscribeOn(Schedulers.io());
    }

    /** The POST body; a form body here, a JSON body in RxHttpJsonParam. */
    RequestBody body() {
        FormBody.Builder form = new FormBody.Builder();
        params.forEach((key, value) -> form.add(key, String.valueOf(value)));
        return form.build();
    }

    private String execute() throws IOException {
        Request.Builder request = new Request.Builder().headers(headers.build());
        if (post) {
            request.url(url).post(body());
        } else {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            params.forEach((key, value) -> query.addQueryParameter(key, String.valueOf(value)));
            request.url(query.build());
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
