/*
 * Passes the response body's InputStream to the subclass's readStream on the OkHttp callback
 * thread. The body is closed after readStream returns, so the stream has to be read fully inside
 * that call. If readStream throws, the body is closed and the exception is rethrown, while
 * failures are ignored.
 */
package eltelor.android.view.network.callback;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class StreamCallback implements Callback {

    protected abstract void readStream(InputStream stream);

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        try {
            if (response != null) {
                InputStream inputStream = response.body().byteStream();
                if (inputStream != null) {
                    readStream(inputStream);
                }
            }
        } catch (Throwable e) {
            if (response != null) {
                response.body().close();
            }
            throw e;
        }
        if (response != null) {
            response.body().close();
        }
    }
}
