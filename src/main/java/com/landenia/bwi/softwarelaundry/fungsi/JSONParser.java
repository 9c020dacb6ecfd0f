package com.landenia.bwi.softwarelaundry.fungsi;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends a GET or POST request with form parameters and parses the reply as a JSON object.
 * Returns an empty object on any failure, so a caller reading "sukses" gets a JSONException.
 */
public class JSONParser {
    private static final int TIMEOUT_MS = 10000;

    public JSONParser() {
    }

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder query = new StringBuilder();
            if (params != null) {
                for (NameValuePair p : params) {
                    if (query.length() > 0) query.append('&');
                    query.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                }
            }
            boolean post = "POST".equalsIgnoreCase(method);
            String target = url;
            if (!post && query.length() > 0) {
                target += (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            } else {
                conn.setRequestMethod("GET");
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
