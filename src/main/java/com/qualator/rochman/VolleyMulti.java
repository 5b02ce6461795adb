package com.qualator.rochman;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

/**
 * POSTs a multipart/form-data body: first the text fields from getParams(), then every file of
 * getByteData(), each list's files one after the other under the same field name (e.g. "pic[]").
 * The answer is parsed as a JSON object; a body that is not one reaches the error listener as a
 * ParseError.
 */
public class VolleyMulti extends Request<JSONObject> {

    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private Response.Listener<JSONObject> mListener;

    public VolleyMulti(int method, String url,
                       Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            // text fields
            Map<String, String> params = getParams();
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    VolleyMultipartRequest.buildTextPart(dos, boundary, entry.getKey(), entry.getValue());
                }
            }

            // file parts, several under one name
            Map<String, ArrayList<DataPart>> data = getByteData();
            if (data != null && data.size() > 0) {
                for (Map.Entry<String, ArrayList<DataPart>> entry : data.entrySet()) {
                    for (DataPart dataPart : entry.getValue()) {
                        VolleyMultipartRequest.buildDataPart(dos, boundary, dataPart, entry.getKey());
                    }
                }
            }

            // closing boundary
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The files to send, keyed by form field name. None by default.
     */
    protected Map<String, ArrayList<DataPart>> getByteData() {
        return null;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * One file, as VolleyMultipartRequest sends it.
     */
    public static class DataPart extends VolleyMultipartRequest.DataPart {
        public DataPart(String fileName, byte[] content) {
            super(fileName, content);
        }
    }
}
