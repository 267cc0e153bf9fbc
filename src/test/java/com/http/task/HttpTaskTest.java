package com.http.task;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    private HttpServer server;
    private String base;
    private final BlockingQueue<String> results = new ArrayBlockingQueue<String>(1);

    /** Replies gzipped "METHOD URI BODY" and a second line. */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1;) body.write(b);
            String text = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body + "\nsecond line\n";
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(zipped);
            gz.write(text.getBytes("UTF-8"));
            gz.close();
            ex.sendResponseHeaders(200, zipped.size());
            OutputStream os = ex.getResponseBody();
            os.write(zipped.toByteArray());
            os.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String run(HttpTask task) throws InterruptedException {
        task.setGzipEnabled(true);
        task.execute();
        return results.poll(20, TimeUnit.SECONDS);
    }

    private HttpTask task(String url) {
        return new HttpTask(url, "{\"a\":1}", new HttpTask.ResultListener() {
            public void onSuccess(String json) { results.add("ok:" + json); }
            public void onError(String msg) { results.add("error:" + msg); }
        });
    }

    @Test
    public void postsBodyAndHandsOnFirstLineOfGzippedReply() throws Exception {
        assertEquals("ok:POST /report {\"a\":1}", run(task(base + "/report")));
    }

    @Test
    public void enabledProxyCarriesTheRequest() throws Exception {
        HttpTask task = task("http://crash.example.invalid/report");
        task.setEnabled(true);
        task.setProxyHost("127.0.0.1").setPort(server.getAddress().getPort());
        // the loopback server acts as the proxy, so it sees the absolute URI
        assertEquals("ok:POST http://crash.example.invalid/report {\"a\":1}", run(task));
    }
}
