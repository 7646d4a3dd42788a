/*
 * Streams an HTTP response body into memory and turns the outcome into callbacks: onSuccess after
 * the whole body is read, onFailure with the status code on any read or transport error, and
 * onProgress after each chunk. handleResponse reads the status, calls readResponse, and
 * readResponse calls dispatchProgress after every read. Every outcome is packed into an
 * android.os.Message with a 'what' code (0 success, 1 failure, 2 progress) and handed straight to
 * handleMessage on the calling thread, with no Handler or looper involved. Subclasses implement
 * onSuccess and onFailure and may override onProgress.
 */
package cn.jpush.im.android.common.http;

import android.os.Message;

import cn.jpush.im.android.e.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public abstract class HttpDownloadHandler implements HttpResponseHandler {
    /**
     * Looked up by position in readResponse, handleMessage and getContentLength, so the order of
     * the slots filled by the static block must stay as it is.
     */
    private static final String[] strings;

    /**
     * No-op by default; receives the bytes read so far and the length from readResponse, which is
     * 1 when the server gave no usable length.
     */
    public void onProgress(long progress, long size) {
    }

    // Decodes the obfuscated string table.
    static {
        // Each pass XORs every char of the current input with one of five keys chosen by its
        // position modulo 5, interns the result into the current slot, then the state switch below
        // picks the next slot.
        String[] decoded = new String[6];
        String encoded = "";
        int state = -1;
        int slot = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int pending;
            if (length <= 1) {
                pos = 0;
                pending = length;
            } else {
                pos = 0;
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int keyIndex = pos;
                    while (true) {
                        char ch = chars[pos];
                        int key;
                        switch (keyIndex % 5) {
                            case 0:
                                key = 21;
                                break;
                            case 1:
                                key = 28;
                                break;
                            case 2:
                                key = 12;
                                break;
                            case 3:
                                key = 87;
                                break;
                            default:
                                key = 109;
                                break;
                        }
                        chars[pos] = (char) (ch ^ key);
                        keyIndex++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyIndex;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    // State -1 fills slot 0, each later state fills the next slot, and state 4
                    // fills slot 5, publishes the array and leaves the loop, so all six slots are
                    // set once the class is initialised.
                    switch (state) {
                        case 0:
                            decoded[slot] = value;
                            encoded = "";
                            state = 1;
                            slot = 2;
                            continue decode;
                        case 1:
                            decoded[slot] = value;
                            encoded = "";
                            state = 2;
                            slot = 3;
                            continue decode;
                        case 2:
                            decoded[slot] = value;
                            encoded = "";
                            state = 3;
                            slot = 4;
                            continue decode;
                        case 3:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 5;
                            state = 4;
                            continue decode;
                        case 4:
                            decoded[slot] = value;
                            strings = decoded;
                            break decode;
                        default:
                            decoded[slot] = value;
                            encoded = "";
                            state = 0;
                            slot = 1;
                            continue decode;
                    }
                }
                pending = 1;
            }
        }
    }

    public abstract void onSuccess();

    public abstract void onFailure(int statusCode);

    @Override
    public final void onError(int statusCode, Map<String, List<String>> headers, Throwable error) {
        // The array has four entries with a null body, so it passes the length check of the
        // failure branch in handleMessage; the headers and the Throwable are carried but not
        // passed to onFailure.
        handleMessage(Message.obtain(null, 1, new Object[]{Integer.valueOf(statusCode), headers, null, error}));
    }

    @Override
    public final void handleResponse(HttpURLConnection conn) throws IOException {
        int code;
        try {
            // If the first call throws IOException it is called once more; a second IOException
            // propagates out of handleResponse.
            code = conn.getResponseCode();
        } catch (IOException e) {
            code = conn.getResponseCode();
        }
        byte[] responseBody = null;
        try {
            responseBody = readResponse(conn);
        } catch (IOException e) {
            // A read failure, including an OutOfMemoryError turned into IOException by
            // readResponse, becomes onFailure(code); returning here keeps onSuccess from firing as
            // well.
            onError(code, conn.getHeaderFields(), e);
            return;
        }
        // Three entries, matching the success branch's check; only completion is reported, and the
        // body itself is not handed to onSuccess.
        handleMessage(Message.obtain(null, 0, new Object[]{Integer.valueOf(code), conn.getHeaderFields(), responseBody}));
    }

    /**
     * Returns null for a null connection; otherwise it copies the stream in chunks of up to 4096
     * bytes and reports progress after each chunk.
     */
    byte[] readResponse(HttpURLConnection conn) throws IOException {
        byte[] body = null;
        if (conn != null) {
            InputStream bufferedInputStream = new BufferedInputStream(conn.getInputStream());
            long contentLength = getContentLength(conn);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int total = 0;
                while (true) {
                    int read = bufferedInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    total += read;
                    byteArrayOutputStream.write(buffer, 0, read);
                    long reportedLength = contentLength;
                    // With no usable Content-Length (-1) the reported length becomes 1, so
                    // progress arrives as, say, 4096 of 1; with a 10000-byte header it may arrive
                    // as 4096, 8192, 10000 of 10000.
                    if (contentLength <= 0) {
                        reportedLength = 1;
                    }
                    dispatchProgress(total, reportedLength);
                }
                body = byteArrayOutputStream.toByteArray();
                return body;
            } catch (OutOfMemoryError e) {
                // A body too large for memory is turned into IOException so handleResponse can
                // report it through onFailure.
                System.gc();
                throw new IOException(strings[5]);
            } finally {
                // Runs on success, on the converted error and on other IO errors, so both streams
                // are closed on every path.
                byteArrayOutputStream.close();
                bufferedInputStream.close();
            }
        }
        return body;
    }

    private void handleMessage(Message msg) {
        // Codes 0, 1 and 2 come only from handleResponse, onError and dispatchProgress; other
        // codes are ignored.
        switch (msg.what) {
            case 0:
                Object[] successArgs = (Object[]) msg.obj;
                // A missing or short payload is logged and dropped without calling any callback.
                if (successArgs == null || successArgs.length < 3) {
                    Logger.warn(strings[3], strings[1]);
                    return;
                } else {
                    ((Integer) successArgs[0]).intValue();
                    onSuccess();
                    return;
                }
            case 1:
                Object[] failureArgs = (Object[]) msg.obj;
                if (failureArgs == null || failureArgs.length < 4) {
                    Logger.warn(strings[3], strings[2]);
                    return;
                } else {
                    int statusCode = ((Integer) failureArgs[0]).intValue();
                    onFailure(statusCode);
                    return;
                }
            case 2:
                Object[] progressArgs = (Object[]) msg.obj;
                if (progressArgs == null || progressArgs.length < 2) {
                    Logger.warn(strings[3], strings[0]);
                    return;
                } else {
                    onProgress(((Long) progressArgs[0]).longValue(), ((Long) progressArgs[1]).longValue());
                    return;
                }
            default:
                return;
        }
    }

    /**
     * A missing header makes parseLong receive null, which throws NumberFormatException, so both a
     * missing and a non-numeric header yield -1.
     */
    protected static long getContentLength(HttpURLConnection conn) {
        long fallback = -1;
        try {
            return Long.parseLong(conn.getHeaderField(strings[4]));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Runs synchronously inside the read loop, so a slow onProgress slows the download.
     */
    public final void dispatchProgress(long progress, long length) {
        handleMessage(Message.obtain(null, 2, new Object[]{Long.valueOf(progress), Long.valueOf(length)}));
    }
}
