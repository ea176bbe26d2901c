/*
 * Performs a request over HttpURLConnection and returns the status, body and headers as a
 * NetworkResponse, or throws a VolleyError subclass chosen from the status code or the I/O
 * exception. performRequest repeats attempt for as long as it ends in TimeoutError, handing each
 * timeout to the request's retry policy first. The loop stops only with a returned response or an
 * exception, including one thrown by retry. Each attempt opens, configures, sends, reads and
 * disconnects its own connection.
 */
package cn.com.dordevel.util.volley.toolbox;

import cn.com.dordevel.util.volley.AuthFailureError;
import cn.com.dordevel.util.volley.ClientError;
import cn.com.dordevel.util.volley.Network;
import cn.com.dordevel.util.volley.NetworkError;
import cn.com.dordevel.util.volley.NetworkResponse;
import cn.com.dordevel.util.volley.NoConnectionError;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.ServerError;
import cn.com.dordevel.util.volley.TimeoutError;
import cn.com.dordevel.util.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用HttpURLConnection执行请求，超时按请求的重试策略重试
 */
public class HurlNetwork implements Network {

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        while (true) {
            try {
                return attempt(request);
            } catch (TimeoutError e) {
                request.getRetryPolicy().retry(e);
            }
        }
    }

    private NetworkResponse attempt(Request<?> request) throws VolleyError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // The same timeout bounds both connecting and each read; a SocketTimeoutException from
            // either becomes TimeoutError below and leads to another attempt.
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getTimeoutMs());
            connection.setUseCaches(false);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            switch (request.getMethod()) {
                case Request.Method.POST:
                    // POST and PUT may send a body, DELETE sends none, and any other method value
                    // is sent as GET.
                    writeBody(connection, "POST", request);
                    break;
                case Request.Method.PUT:
                    writeBody(connection, "PUT", request);
                    break;
                case Request.Method.DELETE:
                    connection.setRequestMethod("DELETE");
                    break;
                default:
                    connection.setRequestMethod("GET");
                    break;
            }
            int statusCode = connection.getResponseCode();
            // getResponseCode returns -1 when no valid status line was read; this becomes a
            // NetworkError through the IOException catch.
            if (statusCode == -1) {
                throw new IOException("Could not retrieve response code");
            }
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The null key holds the status line rather than a header. For a header sent
                // several times, getHeaderField keeps only the last value.
                if (header.getKey() != null) {
                    headers.put(header.getKey(), connection.getHeaderField(header.getKey()));
                }
            }
            // Error statuses carry their body on the error stream, which can be null; readAll then
            // yields an empty array.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            NetworkResponse response = new NetworkResponse(statusCode, readAll(in), headers);
            // 401 and 403 become AuthFailureError, other 4xx codes ClientError, and 5xx and above
            // ServerError. These are not IOExceptions, so they pass the catches below unchanged
            // while finally still disconnects.
            if (statusCode == 401 || statusCode == 403) {
                throw new AuthFailureError(response);
            } else if (statusCode >= 400 && statusCode < 500) {
                throw new ClientError(response);
            } else if (statusCode >= 500) {
                throw new ServerError(response);
            }
            return response;
        } catch (SocketTimeoutException e) {
            throw new TimeoutError();
        } catch (MalformedURLException e) {
            throw new VolleyError("Bad URL " + request.getUrl(), e);
        } catch (ConnectException e) {
            throw new NoConnectionError(e);
        } catch (UnknownHostException e) {
            throw new NoConnectionError(e);
        } catch (IOException e) {
            throw new NetworkError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** getBody()先于getBodyContentType()调用（MultipartGsonRequest依赖这个顺序） */
    private static void writeBody(HttpURLConnection connection, String method, Request<?> request)
            throws IOException, AuthFailureError {
        connection.setRequestMethod(method);
        byte[] body = request.getBody();
        if (body != null) {
            // setDoOutput and the request method have to be set before getOutputStream. With a
            // null body, neither output nor Content-Type is sent.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", request.getBodyContentType());
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            in.close();
        }
        return bytes.toByteArray();
    }
}
