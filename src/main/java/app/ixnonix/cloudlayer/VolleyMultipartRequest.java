/*
 * Writes a request's form fields into a multipart/form-data body by hand. The server's reply goes
 * unparsed to one listener: status, headers and bytes. Subclasses supply the fields by overriding
 * getParams, as Control_User does. getBody then writes one text part per field and closes the body
 * with the final boundary.
 */
package app.ixnonix.cloudlayer;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A request that sends getParams() as multipart/form-data fields and hands the raw
 * NetworkResponse to its listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * Fixed once per request object; the same value must appear in the content type and in every
     * separator of the body.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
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
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                // Each field becomes --boundary, a Content-Disposition line with its name, a blank
                // line, then the value; no filename or content type is written, so only text
                // fields go out.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // An unset value (e.g. a missing preference) goes as an empty field.
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    bos.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                            + value + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            // The closing delimiter, the boundary followed by two dashes, ends the body; with no
            // params it is the whole body.
            bos.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // write(byte[]) declares IOException, so any such error is turned into the one checked
            // type getBody may throw.
            throw new AuthFailureError(e.getMessage());
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole NetworkResponse is passed on untouched, with a cache entry built from its
        // headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }
}
