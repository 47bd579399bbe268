// Stand-in for RxHttp's generated RxHttpFormParam (not served): a form POST (see RxHttp).
package rxhttp.wrapper.param;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class RxHttpFormParam extends RxHttp {
    private final List<String[]> fields = new ArrayList<>();

    RxHttpFormParam(String url) {
        super(url);
    }

    /** Adds a form field; a null value is sent empty. */
    public RxHttpFormParam add(String key, Object value) {
        fields.add(new String[]{key, value == null ? "" : String.valueOf(value)});
        return this;
    }

    @Override
    Request.Builder request(HttpUrl url) {
        FormBody.Builder body = new FormBody.Builder();
        for (String[] field : fields) {
            body.add(field[0], field[1]);
        }
        return new Request.Builder().url(url).post(body.build());
    }
}
