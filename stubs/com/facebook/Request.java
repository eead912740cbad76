/*
 * Stand-in for the Facebook SDK's Graph request: no Facebook service is reached; FacebookStandIn's
 * in-memory graph answers, on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    final Session session;
    final String graphPath;
    final Bundle parameters;
    final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /** The requests are answered later on the main looper, never inside this call. */
    public static void executeBatchAsync(final Request... requests) {
        // Nothing is returned here; the SDK's executeBatchAsync returns the RequestAsyncTask
        // running the batch.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Request request : requests) {
                Response response = FacebookStandIn.answer(request);
                if (request.callback != null) {
                    request.callback.onCompleted(response);
                }
            }
        });
    }
}
