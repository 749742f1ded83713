/*
 * Fetches a Flickr photoset listing over HTTP and turns each photo into an AdsModel holding an
 * icon URL, package name, app name and description. It drops entries for this app's own package
 * and entries whose app name contains "Music Player". It queues each kept entry's icon for
 * download as a JPEG in a hidden folder on external storage. getAdsData picks the request by its
 * api key and hands that key to ResponseHandler. ResponseHandler then stores the list as Gson JSON
 * in the TimberApp ad1 or ad2 slot, and broadcasts "DataLoaded" after ad2. All icon downloads
 * share one ThinDownloadManager, and CustomAdsAdapter later reads the saved files back by the same
 * path.
 */
package com.dorsavio.musicplayer.Advertize.CustomAds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;
import com.dorsavio.musicplayer.TimberApp;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomAds {
    Type bannerType = new TypeToken<List<AdsModel>>() {
    }.getType();
    /**
     * Caps how many icon downloads the ThinDownloadManager runs at the same time.
     */
    private static final int DOWNLOAD_THREAD_POOL_SIZE = 4;
    private final Gson gson;
    private ThinDownloadManager downloadManager;
    private final Context context;

    public CustomAds(Context context) {
        this.context = context;
        gson = new Gson();
        // Built once per CustomAds instance and shared by every downloadImage call made for this
        // instance's responses.
        downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
    }

    /**
     * Returns at once because the request is asynchronous; the api key ("ad1" or "ad2", matched
     * case-insensitively) picks the URL and, through ResponseHandler, the TimberApp slot that
     * receives the result.
     */
    public void getAdsData(final String api) {
        AsyncHttpClient asycClient = new AsyncHttpClient();
        // 2 * 60 * 1000 = 120000 ms, a two-minute timeout.
        asycClient.setTimeout(2 * 60 * 1000);
        // The API's host is a setting, so that a run or a test can point it at a stand-in.
        String host = System.getProperty("photoset.host", "https://api.flickr.com");
        String url = "";
        if (api.equalsIgnoreCase("ad1"))
            url = host + "/services/rest/?method=flickr.photosets.getPhotos&api_key=YOUR_FLICKR_API_KEY&photoset_id=72157699903545254&user_id=YOUR_FLICKR_USER_ID&extras=description%2Curl_s%2C+url_m%2C+url_o&format=json&nojsoncallback=1";
        else if (api.equalsIgnoreCase("ad2"))
            url = host + "/services/rest/?method=flickr.photosets.getPhotos&api_key=YOUR_FLICKR_API_KEY&photoset_id=72157699903545254&user_id=YOUR_FLICKR_USER_ID&extras=description%2Curl_s%2C+url_m%2C+url_o&format=json&nojsoncallback=1";
        // The handler carries the api key so the success callback knows which slot to fill.
        asycClient.post(url, new ResponseHandler(api));
    }

    public class ResponseHandler extends AsyncHttpResponseHandler {
        /**
         * Set once by the constructor; decides where onSuccess stores its list.
         */
        String api = "";

        public ResponseHandler(String api) {
            this.api = api;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * Any exception from the outer parsing (bad JSON, or a missing stat, photoset, photo or
         * title) goes to the outer catch, which only logs it, so this response stores nothing and
         * sends no broadcast.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody);
                Log.e("Banner", "Banner" + response);
                ArrayList<AdsModel> bannerData = new ArrayList<>();
                bannerData.clear();
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("stat");
                // Anything other than an "ok" stat is ignored silently.
                if (status.equalsIgnoreCase("ok")) {
                    JSONObject photoset = jsonObject.getJSONObject("photoset");
                    JSONArray photo = photoset.getJSONArray("photo");

                    // The folder must exist before downloads write into it; mkdir creates only
                    // this last level under the storage root.
                    if (!new File(Environment.getExternalStorageDirectory() + "/." + context.getPackageName()).exists())
                        new File(Environment.getExternalStorageDirectory() + "/." + context.getPackageName()).mkdir();

                    for (int i = 0; i < photo.length(); i++) {
                        JSONObject json = photo.getJSONObject(i);
                        String title = "";
                        AdsModel bannerObj = new AdsModel();
                        String imgUrl = "";
                        // Prefers the small image "url_s"; org.json's getString throws on a
                        // missing key, which falls through to the original-size "url_o". If both
                        // are missing, imgUrl stays empty and no download is queued.
                        try {
                            if (json.getString("url_s") != null) {
                                bannerObj.setAppIcon(json.getString("url_s"));
                                imgUrl = json.getString("url_s").trim();
                            } else {
                                bannerObj.setAppIcon(json.getString("url_o"));
                                imgUrl = json.getString("url_o").trim();
                            }
                        } catch (Exception ex) {
                            try {
                                bannerObj.setAppIcon(json.getString("url_o"));
                                imgUrl = json.getString("url_o").trim();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Photo title has the form "<package name>_<app name>"
                        title = json.getString("title");
                        // Splits at the last underscore, so "com.example.app_Cool Game" gives
                        // package "com.example.app" and app name "Cool Game". A title with no
                        // underscore makes lastIndexOf return -1, and substring throws, which
                        // abandons the whole response.
                        String packagename = title.substring(0, title.lastIndexOf("_")).trim();
                        String appName = title.substring(title.lastIndexOf("_") + 1, title.length());
                        Log.d("Data", i + " onSuccess: " + packagename + " - " + appName);
                        // The "Music Player" check is case-sensitive; the package check is not.
                        if (!(appName.contains("Music Player")) && !packagename.equalsIgnoreCase(context.getPackageName())) {

                            // Replaces the icon set earlier with the trimmed URL.
                            bannerObj.setAppIcon(imgUrl);
                            try {
                                // The description is optional; if it is absent, the model keeps no
                                // description and the entry is still added.
                                JSONObject descJSON = json.getJSONObject("description");
                                String desc = descJSON.getString("_content");
                                bannerObj.setAppDescription(desc);
                                Log.d("Data", "Desc: - " + desc);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The package name doubles as the cache file name, so the adapter
                            // finds the icon at the same path.
                            if (imgUrl != null && !imgUrl.equalsIgnoreCase(""))
                                downloadImage(imgUrl, packagename.trim());
                            bannerObj.setPackageName(packagename.trim());
                            bannerObj.setAppName(appName.trim());
                            bannerData.add(bannerObj);
                        }
                    }
                    // The list is stored even when it is empty, as "[]"; only the ad2 path
                    // broadcasts, so a listener waiting on "DataLoaded" runs after the second
                    // fetch.
                    if (api.equalsIgnoreCase("ad1"))
                        TimberApp.setAds1Data(gson.toJson(bannerData));
                    else if (api.equalsIgnoreCase("ad2")) {
                        TimberApp.setAds2Data(gson.toJson(bannerData));
                        Log.d("adsData", "onSuccess: " + bannerData.size());
                        Intent intent = new Intent("DataLoaded");
                        context.sendBroadcast(intent);
                    }
                }
            } catch (Exception e) {
                Log.d("Error", "ErrorLog " + e.getMessage());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failed request only logs, leaving whatever TimberApp already holds.
            Log.d("Error", "Error :- " + error.getMessage());
        }
    }

    /**
     * Holds the id of the most recently queued download; each call overwrites it.
     */
    int downloadId;

    /**
     * Saves the icon as <external storage>/.<this package>/<packagename>.jpg. Any exception here
     * is swallowed, so a bad URL or path simply yields no file.
     */
    public void downloadImage(String imgURL, String packagename) {
        try {
            File baseDir = new File(Environment.getExternalStorageDirectory() + "/." + context.getPackageName());
            File target = new File(Environment.getExternalStorageDirectory() + "/." + context.getPackageName() + "/" + packagename + ".jpg");
            // Canonical paths resolve any ".." in packagename, so a name like "../x" points
            // outside the folder and is skipped.
            if (!target.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator))
                return;
            // An existing file is never downloaded again, so each package's icon is fetched once
            // and then reused.
            if (!target.exists()) {

                Uri downloadUri = Uri.parse(imgURL);
                Uri destinationUri = Uri.parse(Environment.getExternalStorageDirectory() + "/." + context.getPackageName() + "/" + packagename + ".jpg");
                // Retries follow the library's default policy; the listener only logs completion
                // or failure.
                final DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                        .addCustomHeader("Auth-Token", "YourTokenApiKey")
                        .setRetryPolicy(new DefaultRetryPolicy())
                        .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                        .setStatusListener(new DownloadStatusListenerV1() {
                            @Override
                            public void onDownloadComplete(DownloadRequest downloadRequest) {
                                Log.e("TAG", "onDownloadComplete: " + downloadRequest.getDownloadId());
                            }

                            @Override
                            public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                                Log.e("TAG", "onDownloadComplete: Fail " + downloadRequest.getDownloadId() + " Error :- " + errorMessage);
                            }

                            @Override
                            public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                            }
                        });
                downloadId = downloadManager.add(downloadRequest);
            }
        } catch (Exception e) {
        }
    }
}
