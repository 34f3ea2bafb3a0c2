/*
 * Wraps HttpURLConnection for three kinds of request: a GET and a form POST, which both end in
 * readBody to turn the answer's bytes into a UTF-8 string, and a HEAD probe that reads only the
 * status code. Each public method opens its own connection, sets its timeouts and the User-Agent
 * header from AppConstants, and catches every exception by printing the trace, so callers must
 * test for null or false rather than catch anything.
 */
package com.garnolia.yourtiming;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTTP calls; each one gives null or false on any failure instead of throwing.
 */
class HttpUtils {

    /**
     * Returns the body of a GET request, or null.
     */
    static String get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The connect may wait 10 s and each read 20 s; a slower server ends in the catch and
            // gives null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestProperty(AppConstants.strUser_Agent, AppConstants.str_user_agent);
            return readBody(connection);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the map as an url-encoded form and returns the body of the answer, or null.
     */
    static String post(String url, Map<String, String> form) {
        try {
            // Fields are joined as encoded key, equation mark, encoded value, with the separator
            // added only before the second and later pairs; an empty map sends an empty body.
            StringBuilder data = new StringBuilder();
            for (Map.Entry<String, String> field : form.entrySet()) {
                if (data.length() > 0)
                    data.append(AppConstants.strAmpercentMark);
                data.append(UrlEncoder.encodeURIComponent(field.getKey())).append(AppConstants.strEquationMark).append(UrlEncoder.encodeURIComponent(field.getValue()));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod(AppConstants.strPOST);
            connection.setRequestProperty(AppConstants.strUser_Agent, AppConstants.str_user_agent_post);
            // setDoOutput has to come before getOutputStream, and the body is written and closed
            // before readBody asks for the answer.
            connection.setDoOutput(true);
            OutputStream output = connection.getOutputStream();
            output.write(data.toString().getBytes(StandardCharsets.UTF_8));
            output.close();
            return readBody(connection);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True only when a HEAD request is answered with 200.
     */
    static boolean isPageOK(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            // No read timeout is set, since only the status line is read; any final code other
            // than 200, even another 2xx, gives false.
            connection.setRequestMethod(AppConstants.strHEAD);
            connection.setRequestProperty(AppConstants.strUser_Agent, AppConstants.str_user_agent);
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the whole answer into memory in 8 KB chunks until read returns -1; getInputStream
     * throws for 4xx and 5xx answers, which the callers turn into null.
     */
    private static String readBody(HttpURLConnection connection) throws Exception {
        InputStream input = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] data = new byte[8 * 1024];
        int count;
        while ((count = input.read(data)) != -1)
            body.write(data, 0, count);
        input.close();
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }
}
