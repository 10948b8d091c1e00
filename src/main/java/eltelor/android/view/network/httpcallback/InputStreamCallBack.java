/*
 * Adapts OkHttp's Callback so that subclasses see only the response body, as an InputStream passed
 * to handleStream. The body is closed in finally whether handleStream returns or throws, so the
 * stream is usable only during that call. Request failures are ignored, and handleStream never
 * runs for them.
 */
package eltelor.android.view.network.httpcallback;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;

public abstract class InputStreamCallBack implements Callback {
    @Override
    public void onFailure(final Request request, final IOException e) {

    }

    @Override
    public void onResponse(final Response response) throws IOException {

        try {
            if (response != null) {
                final InputStream inputStream = response.body().byteStream();
                if (inputStream != null) {
                    handleStream(inputStream);
                }
            }
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
    }

    /**
     * Must read everything it needs before returning, because the body is closed right afterwards.
     */
    protected abstract void handleStream(InputStream inputStream);
}
