package com.privanor.service;

import com.privanor.aiims.NavigationDrawer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON to the backend and hands back the status code with the body, whatever the status, so
 * callers can branch on a 401 as on a 200.
 */
public class BaseApiHelper {

    public static class ApiResponse {
        public int statusCode;
        public String responseBody;
    }

    public ApiResponse post(String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both values are in milliseconds: 15 s to connect and 10 s per read. A timeout
            // reaches the caller as an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            OutputStream output = connection.getOutputStream();
            // A request that could not be serialized goes out with an empty body.
            if (json != null) {
                output.write(json.getBytes("UTF-8"));
            }
            output.close();

            ApiResponse response = new ApiResponse();
            response.statusCode = connection.getResponseCode();
            // For status 400 and up the body is on the error stream, and getInputStream would
            // throw. The error stream can be null, which leaves the body as "".
            InputStream body = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.responseBody = "";
            if (body != null) {
                response.responseBody = new String(NavigationDrawer.readFully(body), "UTF-8");
                body.close();
            }
            return response;
        } finally {
            // This runs even when the write or the read throws, so the connection is always
            // released.
            connection.disconnect();
        }
    }
}
