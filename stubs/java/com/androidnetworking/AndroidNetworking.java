// Small replacement for Fast Android Networking (com.amitshekhar.android:android-networking, not
// served): only the multipart upload that UploadImage makes. OkHttp sends the POST on its own
// thread; progress is counted as the body's bytes are written, and every callback runs on the
// main thread.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public final class AndroidNetworking {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static MultiPartBuilder upload(String url) {
        return new MultiPartBuilder(url);
    }

    public static class MultiPartBuilder {
        private final String url;
        private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        private Object tag;

        MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            // Every file goes as application/octet-stream; Fast Android Networking derives the
            // part's type from the file name.
            body.addFormDataPart(key, file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            body.addFormDataPart(key, value);
            return this;
        }

        public MultiPartBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /** OkHttp runs every call at once; the priority is accepted for the callers' sake. */
        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, body.build(), tag);
        }
    }

    public static class ANRequest {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final String url;
        private final MultipartBody body;
        private final Object tag;
        private UploadProgressListener progressListener;

        ANRequest(String url, MultipartBody body, Object tag) {
            this.url = url;
            this.body = body;
            this.tag = tag;
        }

        public ANRequest setUploadProgressListener(UploadProgressListener listener) {
            this.progressListener = listener;
            return this;
        }

        public void getAsString(final StringRequestListener listener) {
            Request request = new Request.Builder().url(url).tag(tag).post(new CountingBody()).build();
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // The detail is the exception's text, where Fast Android Networking gives
                    // connectionError for a failed connection.
                    main.post(() -> listener.onError(new ANError(String.valueOf(e), e)));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String text = response.body().string();
                    if (response.isSuccessful()) {
                        main.post(() -> listener.onResponse(text));
                    } else {
                        // A non-2xx answer puts the code and body into the detail text; the
                        // library instead sets the error code and body and gives the detail
                        // responseFromServerError.
                        main.post(() -> listener.onError(new ANError("HTTP " + response.code() + ": " + text, null)));
                    }
                }
            });
        }

        /** The multipart body, reporting the bytes written so far to the progress listener. */
        private class CountingBody extends RequestBody {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        final long sent = written;
                        if (progressListener != null) {
                            main.post(() -> progressListener.onProgress(sent, total));
                        }
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        }
    }
}
