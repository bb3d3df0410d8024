/*
 * Runs each test against a JDK HttpServer on 127.0.0.1. Its one handler, at /pay, answers "0" to a
 * form-encoded POST whose body is exactly productId=100&purchaseToken=t1, and "1" to anything
 * else. The tests check that Http.post returns that body, and that a path with no handler makes it
 * throw IOException.
 */
package com.dalnovik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The delivery call's POST, against a server on this machine. */
public class HttpTest {
  private HttpServer server;
  private String url;

  @Before
  public void startServer() throws IOException {
    // Port 0 lets the system pick a free port, so url is built from the bound address once the
    // server has started.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/pay", exchange -> {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      boolean form = "POST".equals(exchange.getRequestMethod())
          && "application/x-www-form-urlencoded"
              .equals(exchange.getRequestHeaders().getFirst("Content-Type"));
      byte[] answer = (form && body.equals("productId=100&purchaseToken=t1") ? "0" : "1")
          .getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, answer.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(answer);
      }
    });
    server.start();
    url = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  @Test
  public void postsTheFormAndReturnsTheBody() throws IOException {
    assertEquals("0", Http.post(url + "/pay", "productId=100&purchaseToken=t1"));
    // Without purchaseToken the body no longer matches exactly, so the handler answers "1".
    assertEquals("1", Http.post(url + "/pay", "productId=100"));
  }

  @Test
  public void failureThrows() {
    // No context matches /missing, so the server answers 404.
    assertThrows(IOException.class, () -> Http.post(url + "/missing", "productId=100"));
  }
}
