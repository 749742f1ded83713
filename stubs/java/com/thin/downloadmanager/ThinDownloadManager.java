// Stand-in for the ThinDownloadManager library, which no registry here serves; only the members that the app
// calls. Each request is a real HTTP GET, its custom headers sent, run on a pool of the given size and written
// to the destination path; the listener is called on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {
    private final ExecutorService pool;
    private final AtomicInteger lastId = new AtomicInteger();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public ThinDownloadManager(int threadPoolSize) {
        pool = Executors.newFixedThreadPool(threadPoolSize);
    }

    /** Queues the request and returns its id. */
    public int add(final DownloadRequest request) {
        request.downloadId = lastId.incrementAndGet();
        pool.execute(() -> download(request));
        return request.downloadId;
    }

    private void download(DownloadRequest request) {
        File file = new File(request.destination.getPath());
        File part = new File(file.getPath() + "." + request.downloadId + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            request.headers.forEach(connection::setRequestProperty);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // A whole file or none appears under the destination's name.
            Files.move(part.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
            mainThread.post(() -> request.listener.onDownloadComplete(request));
        } catch (Exception e) {
            part.delete();
            // This stub always passes error code 0, whereas the library passes its own nonzero
            // error constants.
            mainThread.post(() -> request.listener.onDownloadFailed(request, 0, String.valueOf(e.getMessage())));
        }
    }
}
