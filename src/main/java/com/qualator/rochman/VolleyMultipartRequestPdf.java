package com.qualator.rochman;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

/**
 * The same request as VolleyMultipartRequest, used for PDFs and other raw files; its DataPart is
 * VolleyMultipartRequest.DataPart.
 */
public class VolleyMultipartRequestPdf extends VolleyMultipartRequest {

    public VolleyMultipartRequestPdf(int method, String url,
                                     Response.Listener<NetworkResponse> listener,
                                     Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
