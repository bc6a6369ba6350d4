package com.prisanex.belbetia;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Request whose result keeps the response headers next to the decoded body, so callers can read
 * values such as the "pages" header.
 */
public abstract class HeadersBodyRequest extends Request {
    private  Response.Listener listener;

    public static class ResponseData {
        Map<String, String> headers;
        String body;
    }

    public HeadersBodyRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        String jsonString = null;
        try {
            // Decodes with the charset name taken from the headers. If that name is not supported,
            // it falls back to the platform default charset.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }

        ResponseData data = new ResponseData();
        data.headers = response.headers;
        data.body = jsonString;

        return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void deliverResult(ResponseData response){
        listener.onResponse(response);
    }

    @Override
    protected void deliverResponse(Object response) {
        deliverResult((ResponseData) response);
    }
}
