package com.prisanex.belbetia;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Request whose result keeps the response headers next to the decoded body, so callers can read
 * values such as the "pages" header.
 */
public abstract class HeadersBodyRequest extends c1.m_2 {
    private  c1.o_2.b_2 listener;

    public static class ResponseData {
        Map headers;
        String body;
    }

    public HeadersBodyRequest(int method, String url, c1.o_2.b_2 listener, c1.o_2.a_2 errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected c1.o_2 I(c1.k_2 response) {
        String jsonString = null;
        try {
            // Decodes with the charset name taken from the headers. If that name is not supported,
            // it falls back to the platform default charset.
            jsonString = new String(response.b, d1.e_2.f(response.c));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.b);
        }

        ResponseData data = new ResponseData();
        data.headers = response.c;
        data.body = jsonString;

        return c1.o_2.c(data, d1.e_2.e(response));
    }

    protected void deliverResult(ResponseData response){
        listener.a(response);
    }

    @Override
    protected void e(Object response) {
        deliverResult((ResponseData) response);
    }
}
