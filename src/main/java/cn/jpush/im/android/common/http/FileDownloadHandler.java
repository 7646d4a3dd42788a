package cn.jpush.im.android.common.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/** A download handler that writes the body it read into a file before it reports success. */
public abstract class FileDownloadHandler extends HttpDownloadHandler {
    protected final File file;

    protected FileDownloadHandler(File file) {
        this.file = file;
    }

    @Override
    byte[] readResponse(HttpURLConnection connection) throws IOException {
        byte[] body = super.readResponse(connection);
        // This replaces any earlier contents of the file. The stream is closed even when the write
        // throws, and the IOException still propagates.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(body);
        } finally {
            out.close();
        }
        return body;
    }
}
