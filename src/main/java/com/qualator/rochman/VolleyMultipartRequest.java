/*
 * Builds a Volley request whose body is multipart/form-data, assembled in memory, and hands the
 * raw NetworkResponse to a listener. getBody asks getParams and the overridable getByteData for
 * content. It writes each item as one part through the static buildTextPart and buildDataPart
 * helpers, then adds the closing delimiter. VolleyMulti reuses those two helpers with its own
 * boundary. DataPart holds a file's name and bytes and works out its content type from the name.
 */
package com.qualator.rochman;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

/**
 * POSTs a multipart/form-data body: first the text fields from getParams(), then one file part
 * per entry of getByteData() under the entry's key. The listener gets the raw NetworkResponse.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String twoHyphens = "--";
    private static final String lineEnd = "\r\n";
    /**
     * Set once, when the request object is built. The same value goes into the Content-Type header
     * and into every part delimiter, so both must read this field; it is "apiclient-" followed by
     * the current millisecond count.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        // Volley sends this as the Content-Type, and the receiver splits the body on the boundary
        // named here.
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            // text fields
            Map<String, String> params = getParams();
            // Volley's getParams returns null by default, so a request that does not override it
            // writes no text parts.
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    buildTextPart(dos, boundary, entry.getKey(), entry.getValue());
                }
            }

            // file parts
            Map<String, DataPart> data = getByteData();
            // A null or empty map writes no file parts. With no text fields either, the whole body
            // is just the closing line "--" + boundary + "--\r\n".
            if (data != null && data.size() > 0) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    buildDataPart(dos, boundary, entry.getValue(), entry.getKey());
                }
            }

            // closing boundary
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            return bos.toByteArray();
        } catch (IOException e) {
            // An IOException is only printed here, so getBody ends up returning null instead of
            // throwing.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The files to send, keyed by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The body is not parsed; the listener gets the response as received, along with the cache
        // entry built from its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * Writes one text part: a delimiter line, a Content-Disposition line with the field name, a
     * text/plain UTF-8 type line, a blank line, the value, then CRLF. The header lines go through
     * writeBytes, which writes each char as one byte, so only the value itself is UTF-8 encoded.
     */
    static void buildTextPart(DataOutputStream dataOutputStream, String boundary, String parameterName, String parameterValue) throws IOException {
        dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + parameterName + "\"" + lineEnd);
        dataOutputStream.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineEnd);
        dataOutputStream.writeBytes(lineEnd);
        // A null value is sent as an empty part, not as the text "null".
        dataOutputStream.write((parameterValue == null ? "" : parameterValue).getBytes("UTF-8"));
        dataOutputStream.writeBytes(lineEnd);
    }

    /**
     * Same layout as buildTextPart, with a filename in the disposition line and a type from
     * DataPart.getType. The content is copied unchanged.
     */
    static void buildDataPart(DataOutputStream dataOutputStream, String boundary, DataPart dataFile, String inputName) throws IOException {
        dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" +
                inputName + "\"; filename=\"" + dataFile.getFileName() + "\"" + lineEnd);
        dataOutputStream.writeBytes("Content-Type: " + dataFile.getType() + lineEnd);
        dataOutputStream.writeBytes(lineEnd);
        // getContent turns null content into an empty array, so the part is still written, with an
        // empty payload.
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
            // When the name's extension is not known to URLConnection, for example "notes.xyz",
            // the part is sent as application/octet-stream.
            return type == null ? "application/octet-stream" : type;
        }
    }
}
