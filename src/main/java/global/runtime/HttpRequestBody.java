/*
 * OkHttp request body that writes an HttpRequestRunnable's prepared byte array with its media
 * type. The length is the array length, so the whole body stays in memory and can be written more
 * than once on retries.
 */
package global.runtime;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public final class HttpRequestBody extends RequestBody
{

    public final HttpRequestRunnable content;

    public HttpRequestBody(HttpRequestRunnable data)
    {
        this.content = data;
    }

    @Override
    public final MediaType contentType()
    {
        return this.content.contentType;
    }

    @Override
    public final long contentLength()
    {
        return this.content.payload.length;
    }

    @Override
    public final void writeTo(BufferedSink bufferedSink) throws IOException
    {
        bufferedSink.write(this.content.payload);
    }
}
