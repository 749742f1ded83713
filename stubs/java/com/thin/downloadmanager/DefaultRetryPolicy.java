// Part of the ThinDownloadManager stand-in (see ThinDownloadManager): the default policy, one try and no retry.
package com.thin.downloadmanager;

/**
 * Unlike the library's class, this one takes no timeout, retry or backoff values.
 */
public class DefaultRetryPolicy {
}
