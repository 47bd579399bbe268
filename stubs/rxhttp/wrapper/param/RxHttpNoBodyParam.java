// Stand-in for RxHttp's generated RxHttpNoBodyParam (not served): a plain GET (see RxHttp).
package rxhttp.wrapper.param;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class RxHttpNoBodyParam extends RxHttp {
    RxHttpNoBodyParam(String url) {
        super(url);
    }

    @Override
    Request.Builder request(HttpUrl url) {
        return new Request.Builder().url(url).get();
    }
}
