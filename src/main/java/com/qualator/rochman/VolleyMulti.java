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
import java.net.URLConnection;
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
                    buildTextPart(dos, entry.getKey(), entry.getValue());
                }
            }

            // file parts, several under one name
            Map<String, ArrayList<DataPart>> data = getByteData();
            if (data != null && data.size() > 0) {
                for (Map.Entry<String, ArrayList<DataPart>> entry : data.entrySet()) {
                    for (DataPart dataPart : entry.getValue()) {
                        buildDataPart(dos, dataPart, entry.getKey());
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

    private void buildTextPart(DataOutputStream dataOutputStream, String parameterName, String parameterValue) throws IOException {
        dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + parameterName + "\"" + lineEnd);
        dataOutputStream.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineEnd);
        dataOutputStream.writeBytes(lineEnd);
        dataOutputStream.write((parameterValue == null ? "" : parameterValue).getBytes("UTF-8"));
        dataOutputStream.writeBytes(lineEnd);
    }

    private void buildDataPart(DataOutputStream dataOutputStream, DataPart dataFile, String inputName) throws IOException {
        dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" +
                inputName + "\"; filename=\"" + dataFile.getFileName() + "\"" + lineEnd);
        dataOutputStream.writeBytes("Content-Type: " + dataFile.getType() + lineEnd);
        dataOutputStream.writeBytes(lineEnd);
        dataOutputStream.write(dataFile.getContent());
        dataOutputStream.writeBytes(lineEnd);
    }

    /**
     * One file: its name as sent to the server and its bytes. The content type follows the name's
     * extension.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        String getFileName() {
            return fileName;
        }

        byte[] getContent() {
            return content == null ? new byte[0] : content;
        }

        String getType() {
            String type = URLConnection.guessContentTypeFromName(fileName);
            return type == null ? "application/octet-stream" : type;
        }
    }
}
