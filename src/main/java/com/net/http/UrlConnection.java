/*
 * Wraps a java.net.HttpURLConnection as an HttpConnection, applying the request's URL, headers and
 * method in the constructor. Callers may add headers, set redirects and write a body first, then
 * read the response code, message, body or headers, which sends the request if it has not gone
 * yet. Checked exceptions from the connection are rethrown unchanged without being declared.
 * Response headers are read once and cached.
 */
package com.net.http;

import com.client.net.header.HttpHeader;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Map;

public class UrlConnection implements HttpConnection
{
    /**
     * Response headers cached by getHeaders; null until its first call.
     */
    private HashMap<String, String> headers;
    private final HttpURLConnection connection;

    public UrlConnection(final HttpRequest request)
    {
        try
        {
            this.connection = (HttpURLConnection) request.getUrl().openConnection();

            for (HttpHeader header : request.getHeaders())
            {
                this.connection.addRequestProperty(header.getName(), header.getValue());
            }
            try
            {
                this.connection.setRequestMethod(request.getMethod().toString());
            }
            catch (ProtocolException e)
            {
                // Method not supported by HttpURLConnection: send as POST and pass the real method in override headers
                this.connection.setRequestMethod(HttpMethod.POST.toString());
                this.connection.addRequestProperty("X-HTTP-Method-Override", request.getMethod().toString());
                this.connection.addRequestProperty("X-HTTP-Method", request.getMethod().toString());
            }
        }
        catch (Throwable e)
        {
            // rethrow never returns; the throw statement only tells the compiler the constructor
            // cannot finish with the final field unassigned.
            throw rethrow(e);
        }
    }

    @Override
    public void setFollowRedirects(final boolean enabled)
    {
        this.connection.setInstanceFollowRedirects(enabled);
    }

    @Override
    public void addHeader(final String name, final String value)
    {
        this.connection.addRequestProperty(name, value);
    }

    @Override
    public OutputStream getOutputStream()
    {
        try
        {
            this.connection.setDoOutput(true);
            // Streams the body in 4096-byte chunks instead of buffering it to compute
            // Content-Length; this must be set before the stream is opened.
            this.connection.setChunkedStreamingMode(4096);
            return this.connection.getOutputStream();
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    @Override
    public InputStream getResponseBody()
    {
        try
        {
            // For codes of 400 and above getInputStream would throw, so the error stream is
            // returned instead; it can be null when the server sent no body.
            return this.connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST
                ? this.connection.getErrorStream() : this.connection.getInputStream();
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    @Override
    public int getResponseCode()
    {
        try
        {
            return this.connection.getResponseCode();
        }
        catch (Throwable exception)
        {
            throw rethrow(exception);
        }
    }

    @Override
    public String getResponseMessage()
    {
        try
        {
            return this.connection.getResponseMessage();
        }
        catch (Throwable exception)
        {
            throw rethrow(exception);
        }
    }

    @Override
    public void disconnect()
    {
        this.connection.disconnect();
    }

    @Override
    public Map<String, String> getHeaders()
    {
        if (this.headers == null)
        {
            this.headers = readHeaders(this.connection);
        }
        return this.headers;
    }

    @Override
    public String getMethod()
    {
        return this.connection.getRequestMethod();
    }

    private static HashMap<String, String> readHeaders(final HttpURLConnection connection)
    {
        final HashMap<String, String> headers = new HashMap<>();
        int i = 0;
        while (true)
        {
            // Index 0 is usually the status line, whose key is null, so the map gets a null key,
            // e.g. null to "HTTP/1.1 200 OK".
            final String key = connection.getHeaderFieldKey(i);
            final String value = connection.getHeaderField(i);

            // Stops at the first index where both key and value are null; a repeated header name
            // keeps only its last value.
            if (key != null || value != null)
            {
                headers.put(key, value);
                i += 1;
            }
            else
            {
                break;
            }
        }
        return headers;
    }

    // Rethrows any throwable unchanged, including checked exceptions, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
    {
        // The cast is erased at runtime, so the original throwable propagates as is, while callers
        // see T inferred as an unchecked type.
        throw (T) thrown;
    }
}
