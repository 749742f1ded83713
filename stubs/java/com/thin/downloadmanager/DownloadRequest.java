// Part of the ThinDownloadManager stand-in (see ThinDownloadManager): a download's source, headers,
// destination and listener. Requests run in the order they are added, whatever their priority.
package com.thin.downloadmanager;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadRequest {
    public enum Priority { HIGH }

    final Uri uri;
    final Map<String, String> headers = new LinkedHashMap<>();
    Uri destination;
    DownloadStatusListenerV1 listener;
    int downloadId;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest addCustomHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * This stub drops the policy, so each request is tried once, while the library applies it.
     */
    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destination) {
        this.destination = destination;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 listener) {
        this.listener = listener;
        return this;
    }

    public int getDownloadId() {
        return downloadId;
    }
}
