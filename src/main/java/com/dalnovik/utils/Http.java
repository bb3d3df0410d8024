package com.dalnovik.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {

  /**
   * Posts the form-encoded body to the url and returns the response body; throws when the
   * request fails or the server answers with an error status.
   */
  public static String post(String url, String body) throws IOException {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    try {
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      // Connecting and each read get 10 s apiece. A timeout throws SocketTimeoutException, which
      // is an IOException.
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      OutputStream out = conn.getOutputStream();
      out.write(body.getBytes("UTF-8"));
      // Closing the stream completes the request body before the response is read.
      out.close();
      // This throws for an error status, so an error body is never returned.
      InputStream in = conn.getInputStream();
      ByteArrayOutputStream result = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) != -1; ) {
        result.write(buffer, 0, n);
      }
      in.close();
      return result.toString("UTF-8");
    } finally {
      // The finally block releases the connection even when writing or reading throws.
      conn.disconnect();
    }
  }
}
