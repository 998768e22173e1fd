package com.zentaria.dallas_mo.translate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.crypto.Md5;

/**
 * Client of a text translation service, built with that service's app id and security key: each
 * request carries the app id, a salt and its sign, the MD5 of app id + query + salt + key.
 */
public class TransApi {
    private static final String TRANS_API_HOST = "http://api.fanyi.baidu.com/api/trans/vip/translate";

    private String appid;
    private String securityKey;

    public TransApi(String appid, String securityKey) {
        this.appid = appid;
        this.securityKey = securityKey;
    }

    /**
     * Translates query from one language code to another ("auto" detects the source); returns the
     * service's JSON reply ({from, to, trans_result: [{src, dst}]}), or null when it fails.
     */
    public String getTransResult(String query, String from, String to) {
        try {
            String salt = String.valueOf(System.currentTimeMillis());
            String params = "q=" + URLEncoder.encode(query, "UTF-8") + "&from=" + from + "&to=" + to
                    + "&appid=" + appid + "&salt=" + salt + "&sign=" + Md5.md5Hex(appid + query + salt + securityKey);
            HttpURLConnection conn = (HttpURLConnection) new URL(TRANS_API_HOST).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params.getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
