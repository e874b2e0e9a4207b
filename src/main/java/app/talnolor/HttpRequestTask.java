/*
 * Runs one HTTP request at a time on a worker thread while the calling thread blocks, and returns
 * the response body as a byte array. send stores the method, URL and headers in fields, starts a
 * thread on run, and waits on this object's monitor. run calls fetch and hands back either result
 * or e before notifying. fetch moves query data into the body for POST, follows 301/302/303/307
 * redirects hop by hop through openConnection, openOutputStream and getRedirectUrl, then reads the
 * last response with readResponse. cancel sets killed and starts a thread whose run wakes the
 * waiter, so send ends with the cancel error; closeConnection releases conn, os and is.
 */
package app.talnolor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import de.talnolor.app.MainConfig;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.utils.AppUtils;
import de.talnolor.utils.ByteArrayTools;
import de.talnolor.utils.ConfigVariation;
import de.talnolor.utils.TalnolorTextUtils;
import de.talnolor.utils.StreamUtils;
import de.talnolor.utils.UserAgentUtils;
import de.talnolor.utils.logger.RequestLogger;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import lombok.SneakyThrows;

public class HttpRequestTask implements Runnable, HttpRequester {

    /**
     * Connection of the current hop; replaced on each redirect and cleared by closeConnection
     * after fetch ends.
     */
    public HttpURLConnection conn = null;
    public Context context;

    public OutputStream os = null;
    public InputStream is = null;

    /**
     * Failure from the worker thread's fetch, read by send after it wakes; reset to null at the
     * start of every send.
     */
    public Exception e = null;
    public String url;
    /**
     * Body handed from run to send; send clears it after taking it, so a later call cannot return
     * stale bytes.
     */
    public byte[] result = null;
    /**
     * Only ever set to true in this class, so once cancel has run, every later send fails with the
     * cancel code.
     */
    public boolean killed = false;
    /**
     * The map given to send is used as is, so the User-Agent and Authorization entries that fetch
     * puts here also land in the caller's map.
     */
    public Hashtable<String, String> headers;
    public ByteSink sink;

    public TalnolorDataTypes.HttpMethod httpMethod = TalnolorDataTypes.HttpMethod.POST;

    /**
     * Timeouts in milliseconds passed to HttpURLConnection; a read timeout of 0 lets reads wait
     * without limit.
     */
    public int iConnTimeOut = 30000;
    public int iReadTimeOut = 0;

    public HttpRequestTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    public byte[] request(String url, Hashtable<String, String> headers) {
        // request always uses POST, so any query string in url is moved into the body by fetch.
        return execute(url, headers, TalnolorDataTypes.HttpMethod.POST);
    }

    @Override
    public synchronized void cancel() {
        // Starting run with killed already set makes it notify the thread blocked in send and
        // close the connection; send then reacquires the monitor, sees killed and throws the
        // cancel error. cancel can enter this synchronized method while send waits, because wait
        // releases the monitor.
        killed = true;
        (new Thread(this)).start();
    }

    @Override
    public synchronized boolean isCancelled() {
        return killed;
    }

    // Close the streams and the connection
    public final void closeConnection() {
        // Close streams
        StreamUtils.closeStream(os);
        // Fields are nulled after closing, so a repeated call closes nothing twice and the next
        // fetch starts with no leftover streams.
        os = null;
        StreamUtils.closeStream(is);
        is = null;
        try {
            // Errors from disconnect are swallowed so that closing from a finally block never
            // hides the exception that led there.
            if (conn != null) conn.disconnect();
        } catch (Exception ignored) {
        }
        conn = null;
    }

    public synchronized byte[] execute(String url, Hashtable<String, String> headers, TalnolorDataTypes.HttpMethod httpMethod) {
        // No sink is passed, so the whole body comes back as the return value.
        return send(url, headers, null, httpMethod);
    }

    @SneakyThrows
    public synchronized byte[] send(String url, Hashtable<String, String> headers, ByteSink sink, TalnolorDataTypes.HttpMethod httpMethod) {

        // Both checks run before any thread starts, so an offline device or an already cancelled
        // task fails at once with no network traffic.
        if (!AppUtils.isDeviceOnline(context))
            throw new NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_DEVICE_OFFLINE.value(),
                    "offline",
                    url);
        if (killed)
            throw new NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_KILLME.value(),
                    "cancel",
                    url);

        this.httpMethod = httpMethod;
        this.url = url;
        this.headers = headers == null ? new Hashtable<>() : headers;
        // sink is reset to null whatever the caller passed, so readResponse takes its in-memory
        // path.
        this.sink = null;
        this.e = null;
        (new Thread(this)).start();
        try {
            // Releases the monitor until run or a cancel thread calls notify; the fields read
            // below were written by that thread before it notified while holding the same monitor.
            wait();
        } catch (Exception ignored) {
        }
        if (killed)
            throw new NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_KILLME.value(),
                    "cancel",
                    url);
        // NetworkException and IllegalArgumentException reach the caller unchanged; any other
        // exception is wrapped in an IllegalArgumentException, so callers see only these two
        // kinds.
        if (e != null) {
            if (e instanceof NetworkException) throw (NetworkException) e;
            if (e instanceof IllegalArgumentException)
                throw (IllegalArgumentException) e;
            throw new IllegalArgumentException(e);
        }
        if (result != null) {
            byte[] res = result;
            result = null;
            return res;
        }
        // Without a result and without a sink there is no body to report, which is turned into the
        // unknown-state error.
        if (this.sink == null) {
            throw new NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_UNKNOWN.value(),
                    "unknown state",
                    url);
        }
        this.sink = null;

        return null;
    }

    public byte[] fetch(String url) throws NetworkException {

        String originalUrl = url;
        String sNewURL = null;
        if (AppUtils.isDebug()) Log.e(LogTags.newBuilder("URL ").append(Thread.currentThread().getId())
                .toString(), url);

        String postData = null;
        MainConfig config = MainConfig.instance;

        boolean firstRequest = true;
        int ppos = url.indexOf('?');

        if (httpMethod == TalnolorDataTypes.HttpMethod.POST && ppos > 0) {
            // Split the URL so that postData holds the data appended to the URL
            postData = url.substring(ppos + 1);
            url = url.substring(0, ppos);
        }

        long start = System.currentTimeMillis();
        String requestId = start + "_" + Thread.currentThread().getId();

        // A body starting with '<' is left whole and not split into key=value pairs.
        if (!TextUtils.isEmpty(postData) && !postData.startsWith("<")) {
            // GETPARAMS lists, comma separated, the parameter names that go back into the query
            // string. With GETPARAMS "a, c" and postData "a=1&b=2&c=3", the URL gains "?a=1&c=3"
            // and postData becomes "b=2"; a pair without '=' is matched by its whole text.
            String getParams = config.properties.getString("GETPARAMS", null);
            if (getParams != null) {
                Vector<String> req = new Vector<>();
                for (String item : ByteArrayTools.toArray(getParams, ",")) {
                    req.addElement(item.trim());
                }
                String[] postk = ByteArrayTools.toArray(postData, "&");
                StringBuilder newPostData = new StringBuilder();
                StringBuilder newGetData = new StringBuilder();
                for (String s : postk) {
                    if (!TextUtils.isEmpty(s.trim())) {
                        int p = s.indexOf('=');
                        String parameterKey = p >= 0 ? s.substring(0, p) : s;
                        if (req.contains(parameterKey)) {
                            newGetData.append(s).append('&');
                        } else {
                            newPostData.append(s).append('&');
                        }
                    }
                }
                // setLength drops the trailing '&' appended after each pair; if every pair moved
                // to the URL the body becomes null, so openOutputStream writes nothing.
                if (newPostData.length() > 0) {
                    newPostData.setLength(newPostData.length() - 1);
                    postData = newPostData.toString();
                } else {
                    postData = null;
                }
                if (newGetData.length() > 0) {
                    newGetData.setLength(newGetData.length() - 1);
                    url += "?" + newGetData.toString();
                }
            }
        }

        try {
            // Each pass is one hop: getRedirectUrl returns the next Location or null, and null
            // ends the loop with conn still open on the final response. The same method and
            // postData are sent on every hop.
            while (url != null) {

                // Set on every hop because the same headers map is applied to each new connection.
                headers.put("User-Agent", UserAgentUtils.getUserAgent(context));

                // basic auth
                String baseAuthUrl = config.properties.getString("BASE_AUTH_URL", null);
                // Matched against the current hop's URL, so a redirect to another host carries
                // no credentials.
                if (!TextUtils.isEmpty(baseAuthUrl)
                        && url.contains(baseAuthUrl)
                        && config.properties.getString("BASE_AUTH_USER", null) != null
                        && config.properties.getString("BASE_AUTH_PW", null) != null) {
                    String user = config.properties.getString("BASE_AUTH_USER", null);
                    String pw = config.properties.getString("BASE_AUTH_PW", null);
                    String userCredentials = ConfigVariation.output(user) + ":" + ConfigVariation.output(pw);
                    String encodedCredentials = Base64.encodeToString(userCredentials.getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", "Basic " + encodedCredentials);
                } else if (!firstRequest) {
                    // On a later hop whose URL does not match BASE_AUTH_URL, an Authorization set
                    // for an earlier hop is removed; on the first hop a caller-supplied
                    // Authorization is kept.
                    headers.remove("Authorization");
                }

                // Only the first hop is logged, with the URL as split above; the response is
                // logged once after the loop.
                if (firstRequest) {

                    Map<String, List<String>> headerFields = new HashMap<>();
                    for (Entry<String, String> h : headers.entrySet()) {
                        // Keep credentials out of the request log
                        String value = "Authorization".equals(h.getKey()) ? "***" : h.getValue();
                        headerFields.put(h.getKey(), Collections.singletonList(value));
                    }
                    RequestLogger.getInstance().logRequest(
                            context, start, requestId, url,
                            postData,
                            TalnolorTextUtils.nullToEmpty(httpMethod.toString()),
                            headerFields
                    );
                }

                firstRequest = false;

                // Open connection with URL
                openConnection(url);

                // Cancelled?
                if (killed) {
                    // Checked after the connection object is made and before headers and body are
                    // written, so a cancel during a redirect chain stops before the next request
                    // goes out.
                    String msg = "cancel";
                    throw new NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_KILLME.value(), msg, originalUrl);
                }
                // Applies headers and writes the body; the request is on the wire at the latest
                // when getRedirectUrl asks for the status code.
                os = openOutputStream(postData);
                sNewURL = getRedirectUrl();
                url = sNewURL;
            }
            // Reads from the connection of the last hop, which getRedirectUrl left open.
            byte[] responseData = readResponse();
            RequestLogger.getInstance().logResponse(context, requestId, responseData, conn.getHeaderFields());
            return responseData;
        } finally {
            // Runs on success, failure and cancel alike, so no hop's connection is left open.
            closeConnection();
        }

    }

    public final void openConnection(String url)
            throws NetworkException {

        try {
            // Any failure here, including an unsupported method name or a non-HTTP connection, is
            // reported as ERROR_CONN_OPEN with the current hop's URL.
            conn = (HttpURLConnection) ConnectionFactory.openConnection(context, url);
            conn.setRequestMethod(httpMethod.toString());
            conn.setConnectTimeout(iConnTimeOut);
            conn.setReadTimeout(iReadTimeOut);
        } catch (Exception e) {
            String msg = e.toString();
            throw new NetworkException(
                    TalnolorDataTypes.NetworkStatuscodes.ERROR_CONN_OPEN.value(),
                    msg,
                    url);
        }

    }

    @SneakyThrows
    public final byte[] readResponse() {

        try {
            try {
                // Any status outside 200 to 299 becomes a NetworkException whose code is the HTTP
                // status itself, e.g. 404 with its reason phrase. The error body goes into the is
                // field, which the finally below closes; its bytes are discarded.
                if (conn.getResponseCode() / 100 != 2) {

                    int responseCode = conn.getResponseCode();
                    String responseMessage = conn.getResponseMessage();
                    String url = this.url;
                    readErrorStream();
                    throw new NetworkException(responseCode, responseMessage, url);
                }

                // Open download stream (input stream)
                is = conn.getInputStream();

            } catch (NetworkException e) {  // is thrown only by check of response status code
                // Rethrown here so the generic Exception handler below does not rewrap the status
                // error as a stream error.
                throw e;
            } catch (FileNotFoundException e) {
                // If getInputStream throws FileNotFoundException, the error stream is read as the
                // body instead.
                try {
                    is = conn.getErrorStream();
                } catch (Exception e2) {
                    throw new NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_STREAM_OPEN.value(),
                            e.toString(), url);
                }
            } catch (Exception e) {
                throw new NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_STREAM_OPEN.value(),
                        e.toString(), url);
            }

            if (sink == null) {
                int iDownloadSize;
                try {
                    // getContentLength gives -1 when the server sends no length, which sends the
                    // read to the unknown-size branch below.
                    iDownloadSize = conn.getContentLength();

                    // Ignore the content length for GZIP streams
                    if (is instanceof GZIPInputStream) {
                        // For a GZIP stream the header length counts compressed bytes, not the
                        // decoded ones read here, so the size is treated as unknown.
                        iDownloadSize = 0;
                    }

                } catch (Exception e) {
                    throw new NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_STREAM_LENGTH.value(),
                            e.toString(), url);
                }

                if (iDownloadSize > 0) {
                    byte[] result;
                    try {
                        result = new byte[iDownloadSize];
                        int pos = 0;
                        int ret;
                        // read may return fewer bytes than asked, so it loops until the array is
                        // full or the stream ends; a length of 5000 might arrive as 1024 and then
                        // 3976 bytes.
                        while (pos < iDownloadSize && (ret = is.read(result, pos, iDownloadSize - pos)) != -1) {
                            pos += ret;
                        }

                        // Fewer bytes than Content-Length means the body was cut short.
                        if (pos != iDownloadSize) {
                            String msg = "Wrong download length: got "
                                    + pos
                                    + ", expected " + iDownloadSize;
                            throw new NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_STREAM_LENGTH_WRONG, msg, url);
                        }
                    } catch (OutOfMemoryError e) {
                        String msg = e.toString();
                        throw new NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_OUT_OF_MEMORY, msg, url);

                    } catch (Exception e) {
                        throw new NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_STREAM_LENGTH_READ.value(),
                                e.toString(), url);
                    }

                    return result;
                } else { // download size unknown
                    // Reads 1024 bytes at a time until end of stream; an empty body yields a
                    // zero-length array, not null.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {
                        byte[] buffer = new byte[1024];
                        int size;

                        while ((size = is.read(buffer)) != -1) {
                            baos.write(buffer, 0, size);
                        }
                        byte[] result = baos.toByteArray();
                        baos.close();
                        return result;
                    } catch (OutOfMemoryError e) {
                        String msg = e.toString();
                        throw new NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_OUT_OF_MEMORY, msg, url);
                    } catch (Exception e) {
                        throw new NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_STREAM_READ.value(),
                                e.toString(), url);
                    }
                }
            }

            // Sink path: bytes go to the sink one at a time, and null is returned since the body
            // is not kept.
            try {
                byte[] buffer = new byte[1024];
                int size;
                while ((size = is.read(buffer)) != -1) {
                    for (int i = 0; i < size; i++) {
                        sink.write(buffer[i]);
                    }
                }
            } catch (IllegalArgumentException e) {
                if (AppUtils.isDebug())
                    e.printStackTrace();

                // IllegalArgumentException from the sink passes through unchanged; other runtime
                // errors become IllegalArgumentException with the same message but lose their
                // type.
                throw e;
            } catch (RuntimeException e) {
                String msg = e.getMessage();
                throw new IllegalArgumentException(msg);
            } catch (OutOfMemoryError e) {
                if (AppUtils.isDebug())
                    e.printStackTrace();

                String msg = e.toString();
                throw new NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_OUT_OF_MEMORY, msg, url);
            } catch (Exception e) {
                if (AppUtils.isDebug())
                    e.printStackTrace();

                throw new NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_STREAM_READ.value(),
                        e.toString(), url);
            }

            return null;
        } finally {
            // Close streams
            StreamUtils.closeStream(is);
            is = null;
        }
    }

    /**
     * Collects the error body into a byte array, or returns null if it cannot; any exception,
     * including a null error stream, is swallowed so the status error thrown by readResponse is
     * what the caller sees. The stream is left in is for the caller to close.
     */
    public final byte[] readErrorStream() {
        byte[] result = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            is = conn.getErrorStream();

            byte[] buf = new byte[1024];
            int sz;

            while ((sz = is.read(buf)) != -1) {
                bos.write(buf, 0, sz);
            }
            result = bos.toByteArray();
        } catch (Exception ignored) {
        } finally {
            StreamUtils.closeStream(bos);
        }

        return result;
    }

    public final String getRedirectUrl() throws NetworkException {
        String newUrl;
        int responseCode;

        try {
            // Asking for the response code sends the request if it is not sent yet, so connection
            // and TLS failures surface here.
            responseCode = conn.getResponseCode();
        } catch (Exception e) {
            // A failure whose message mentions "certificate" gets ERROR_CERTIFICATE; every other
            // Exception gets ERROR_RESPONSE.
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("certificate")) {
                throw new NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_CERTIFICATE.value(),
                        e.toString(), url);
            }
            throw new NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_RESPONSE.value(),
                    e.toString(), url);
        } catch (Throwable e) {
            // Errors outside Exception are also turned into a NetworkException with the response
            // code.
            throw new NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_RESPONSE,
                    e.toString(), url);
        }

        try {
            newUrl = null;

            // Only 301, 302, 303 and 307 redirect; any other code, 308 included, returns null and
            // makes this the final response.
            switch (responseCode) {
                case HttpURLConnection.HTTP_MOVED_PERM: // 301
                case HttpURLConnection.HTTP_SEE_OTHER: // 303
                case 307:
                case HttpURLConnection.HTTP_MOVED_TEMP: // 302
                    newUrl = conn.getHeaderField("Location");

                    if (newUrl == null) {
                        String msg = "redirect is null";
                        throw new NetworkException(
                                TalnolorDataTypes.NetworkStatuscodes.ERROR_FOLLOW_REDIRECT.value(),
                                msg,
                                url);
                    }
                    if (newUrl.startsWith("/")) {
                        // Resolve a relative redirect against the current URL
                        newUrl = new URL(conn.getURL(), newUrl).toString();
                    }

                    // This hop's connection is disconnected before the next openConnection
                    // replaces conn.
                    conn.disconnect();
                    break;

            }
        } catch (Exception e) {
            throw new NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_FOLLOW_REDIRECT.value(),
                    e.toString(), url);
        }

        return newUrl;
    }

    public final OutputStream openOutputStream(String postData)
            throws NetworkException {

        try {
            // Headers are applied on every hop, since each redirect opens a new connection with no
            // properties.
            for (Entry<String, String> h : headers.entrySet()) {

                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            // A caller-supplied Content-Type is kept; otherwise text/plain in UTF-8 is set.
            if (conn.getRequestProperties() != null && !conn.getRequestProperties().containsKey("Content-Type"))
                conn.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
        } catch (Exception e) {
            throw new NetworkException(
                    TalnolorDataTypes.NetworkStatuscodes.ERROR_PROPERTIES.value(),
                    e.toString(), url);
        }
        try {
            // With no body nothing is written and doOutput stays unset, so the request goes out
            // without a body.
            if (!TextUtils.isEmpty(postData)) {
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Send request data
                os = conn.getOutputStream();
                byte[] os_buf;
                try {
                    os_buf = postData.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    os_buf = ByteArrayTools.codeStringToByteArray(postData);
                }
                os.write(os_buf);
            }
        } catch (SSLException e) {
            if (AppUtils.isDebug())
                e.printStackTrace();

            throw new NetworkException(
                    TalnolorDataTypes.NetworkStatuscodes.ERROR_CERTIFICATE.value(),
                    e.toString(), url);
        } catch (Exception e) {
            if (AppUtils.isDebug())
                e.printStackTrace();

            throw new NetworkException(
                    TalnolorDataTypes.NetworkStatuscodes.ERROR_POSTING_DATA.value(),
                    e.toString(), url);
        }
        // Null when there was no body; otherwise the same stream is held in the os field, which
        // closeConnection closes.
        return os;
    }

    @Override
    public void run() {
        // Reached from cancel: the thread waiting in send is woken and the connection is closed on
        // this extra thread.
        if (killed) {
            synchronized (this) {
                notify();
            }
            closeConnection();
            return;
        }
        try {
            // fetch runs outside the monitor, so cancel can enter while the request is in
            // progress.
            result = fetch(url);
        } catch (Exception ex) {
            e = ex;
        }
        // notify runs under the monitor after result or e is set, as send's wait requires.
        synchronized (this) {
            notify();
        }
    }
}
