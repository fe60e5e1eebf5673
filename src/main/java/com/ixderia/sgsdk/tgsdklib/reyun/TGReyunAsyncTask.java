/*
 * Sends one Reyun request as a JSON POST with OkHttp and reports the outcome through a callback.
 * The constructor wraps the caller's callback so that both outcomes are handed to
 * TGSDK.runAtUIThread rather than called on OkHttp's thread. execute builds the call from getURL
 * and getData, enqueues it, and sorts the result. A reply body with status 0 is a success. Any
 * other status, an unparsable body or a malformed URL fails without retry. Network errors, and
 * HTTP errors outside 5xx, fail with retry when the request asks for it.
 */
package com.ixderia.sgsdk.tgsdklib.reyun;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class TGReyunAsyncTask {

    /**
     * This is the request whose URL and body are sent. It is null only in the end-marker task that
     * TGReyunHelper queues, and that task is never executed.
     */
    private ITGReyunRESTRequest _request = null;
    private ITGReyunRequestCallback _callback = null;

    public TGReyunAsyncTask(ITGReyunRESTRequest request, final ITGReyunRequestCallback callback) {
        _request = request;
        // This wrapper forwards each result through TGSDK.runAtUIThread, so the caller's callback
        // does not run on OkHttp's worker thread. If the caller's callback is null, both methods
        // do nothing.
        _callback = new ITGReyunRequestCallback() {
            @Override
            public void onSuccess(final TGReyunAsyncTask task, final JSONObject respJson) {
                if (callback != null) {
                    TGSDK.getInstance().runAtUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(task, respJson);
                        }
                    });
                }
            }

            @Override
            public void onFailed(final TGReyunAsyncTask task, final int errCode, final String errMsg, final boolean retry) {
                if (callback != null) {
                    TGSDK.getInstance().runAtUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(task, errCode, errMsg, retry);
                        }
                    });
                }
            }
        };
    }

    public ITGReyunRESTRequest getRequest() {
        return _request;
    }

    public void execute() {
        // A new client is built on every call, and nothing here keeps it between requests.
        final OkHttpClient client = new OkHttpClient();
        String url = _request.getURL();
        String data = _request.getData();

        TGReyunHelper.debug("Reyun " + url + " :\n" + data);
        try {
            URL reyunURL = new URL(url);
            RequestBody body = RequestBody.create(MediaType.parse("application/json;  charset=utf-8"), data);
            Request request = new Request.Builder()
                    .url(reyunURL)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(body)
                    .build();

            // enqueue returns at once, and the branches below run later on an OkHttp thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (_callback != null) {
                        // This is a network-level failure with no HTTP response. The error code is
                        // -1, and whether to retry follows the request's own needRetry.
                        _callback.onFailed(TGReyunAsyncTask.this, -1, e.getLocalizedMessage(), _request.needRetry());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String reyunURL = call.request().url().toString();
                        // string() reads the whole body, which is logged and, on a bad status,
                        // passed on as the error message.
                        String responseBody = response.body().string();

                        TGReyunHelper.debug("Reyun " + reyunURL +" response : " + responseBody);

                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            // The reply counts as a success only when it is a JSON object whose
                            // status is the integer 0, e.g. {"status":0}. A missing or different
                            // status fails with the raw body as the message and no retry.
                            if (jsonObject.has("status") && jsonObject.getInt("status") == 0) {
                                if (_callback != null) {
                                    _callback.onSuccess(TGReyunAsyncTask.this, jsonObject);
                                }
                            } else {
                                if (_callback != null) {
                                    _callback.onFailed(TGReyunAsyncTask.this, -1, responseBody, false);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            // A body that does not parse as JSON fails with code -1 and is not
                            // retried.
                            if (_callback != null) {
                                _callback.onFailed(TGReyunAsyncTask.this, -1, e.getLocalizedMessage(), false);
                            }
                        }
                    } else {
                        int code = response.code();
                        // The body is not read on this path, so the response is closed here before
                        // the failure is reported.
                        response.close();
                        if (_callback != null) {
                            // For example, a 404 on a retryable request is reported with retry
                            // true. A 503, or any code on a request whose needRetry is false, is
                            // reported with retry false.
                            if (_request.needRetry() && (code < 500 || code >= 600)) {
                                // 请求需要重试且错误码不是5**，标记为可重试
                                _callback.onFailed(TGReyunAsyncTask.this, code, "Http Error : " + String.valueOf(code), true);
                            } else {
                                // 当前错误码是5**或者本次请求不需要重试，失败
                                _callback.onFailed(TGReyunAsyncTask.this, code, "Http Error : " + String.valueOf(code), false);
                            }
                        }
                    }
                }
            });

        } catch (MalformedURLException e) {
            e.printStackTrace();

            if (_callback != null) {
                // A malformed URL fails at once on the caller's thread, before any network work,
                // and is never retried. The wrapper still posts this failure through
                // runAtUIThread.
                _callback.onFailed(this, -1, e.getLocalizedMessage(), false);
            }
        }
    }
}
