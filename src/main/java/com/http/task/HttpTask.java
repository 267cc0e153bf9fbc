/*
 * Sends one HTTP POST with a string body on its own thread, then reports the first line of the
 * response, or the error message, through a ResultListener. Set url, body, listener, proxy and
 * gzip through the constructor or setters before execute. run reads those fields on the new thread
 * without synchronization, and the listener callbacks run on that thread as well.
 */
package com.http.task;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpTask implements Runnable {
    private String url;
    private String body;
    private ResultListener listener;
    private boolean proxyEnabled = false;
    private boolean gzipEnabled = false;

    public String TAG = HttpTask.class.getSimpleName();

    public interface ResultListener {
        void onSuccess(String json);
        void onError(String msg);
    }

    public HttpTask setPort(int port) {
        this.port = port;
        return this;
    }

    /**
     * Used only after setEnabled(true) has turned the proxy on. The port defaults to 8080.
     */
    private String proxyHost = "proxy.cmcc";
    private int port = 8080;

    public HttpTask setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
        return this;
    }

    public HttpTask() {

    }

    private GZIPInputStream wrapGzip(InputStream is) throws IOException {
        return new GZIPInputStream(is);
    }

    private void post() throws IOException {
        URL requestUrl = new URL(url);

        HttpURLConnection conn;
        // With the proxy on, the connection goes through an HTTP proxy at proxyHost and port.
        // Otherwise it connects directly.
        if (proxyEnabled) {
            conn = (HttpURLConnection) requestUrl.openConnection(new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(proxyHost, port)));
        } else {
            conn = (HttpURLConnection) requestUrl.openConnection();
        }

        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");
        conn.setUseCaches(false);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");
        // Both timeouts are 50000 ms, that is 50 seconds: one for connecting and one for each
        // read.
        conn.setConnectTimeout(50000);
        conn.setReadTimeout(50000);
        conn.connect();
        OutputStream os = conn.getOutputStream();
        os.write(body.getBytes());
        os.flush();
        os.close();
        BufferedReader in;
        InputStream is;

        is = conn.getInputStream();
        // With gzip on, a response that is not gzip makes the GZIPInputStream constructor throw,
        // and run then reports it to onError.
        if (gzipEnabled) {
            is = wrapGzip(is);
        }
        in = new BufferedReader(new InputStreamReader(is));
        // only the first line of the response is passed on
        String line = in.readLine();
        Log.e(TAG, "line:" + line);
        in.close();
        conn.disconnect();
        // An empty response makes readLine return null, and that null is passed to onSuccess as
        // is.
        if (listener != null) {
            listener.onSuccess(line);
        }
    }

    /**
     * Turns the HTTP proxy on or off. It takes effect only for a run that starts afterwards.
     */
    public void setEnabled(boolean enabled) {
        this.proxyEnabled = enabled;
    }

    public void setGzipEnabled(boolean gzipEnabled) {
        this.gzipEnabled = gzipEnabled;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public HttpTask(String url, String body, ResultListener listener) {
        this.url = url;
        this.body = body;
        this.listener = listener;
    }

    /**
     * Each call starts a new thread running run, so calling this twice sends the request twice.
     */
    public void execute() {
        new Thread(this).start();
    }

    public boolean getEnabled() {
        return proxyEnabled;
    }

    public boolean getGzipEnabled() {
        return gzipEnabled;
    }

    @Override
    public void run() {
        // Any exception, including one caused by a null url or body, ends in onError with its
        // message, which may itself be null.
        try {
            post();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            }
            e.printStackTrace();
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
