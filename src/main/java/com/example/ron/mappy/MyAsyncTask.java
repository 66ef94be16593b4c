/*
 * Fetches up to three pages of nearby-search JSON in the background and hands them to delegate.
 * The four params build the first URL; while a page has a next_page_token, that page is published
 * as progress, the task waits two seconds, and the token is used to fetch the next page. The
 * result array always has three slots, and slots never fetched stay "{}". delegate must be set
 * before execute, since both main-thread callbacks call it.
 */
package com.example.ron.mappy;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.example.ron.mappy.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAsyncTask extends AsyncTask<String, String, String[]> {
    private static final String TAG = "AsyncTask";
    public AsyncResponse delegate = null;

    @Override
    protected String[] doInBackground(String... params) {
        URL url = null;
        // Defaulting each slot to an empty JSON object lets the caller parse all three slots even
        // when fewer pages exist or a request fails midway.
        String[] strs = {"{}", "{}", "{}"};
        try {

            // The first two params become "location=a,b", followed by radius and type, in that
            // order.
            url = buildUrl(url, params);
            StringBuilder stringBuilder = getStringBuilder(url);

            strs[0] = String.valueOf(stringBuilder);
            JSONObject jsonObject1 = new JSONObject(strs[0]);
            // fetch up to two more result pages, waiting before each request
            if (!jsonObject1.isNull("next_page_token")) {
                // Publishing the page in hand lets the caller show it during the wait. The third
                // page is never published and arrives only with the final result.
                publishProgress(strs[0]);
                Thread.sleep(2000);
                URL url1 = new URL(Utils.baseUrl + "nearbysearch/json?pagetoken="+ jsonObject1.getString("next_page_token")+ "&key="+ Utils.API_KEY);
                StringBuilder stringBuilder1 = getStringBuilder(url1);
                strs[1] = String.valueOf(stringBuilder1);
                JSONObject jsonObject2 = new JSONObject(strs[1]);

                if (!jsonObject2.isNull("next_page_token")) {
                    publishProgress(strs[1]);
                    Thread.sleep(2000);

                    URL url2 = new URL(Utils.baseUrl + "nearbysearch/json?pagetoken=" + jsonObject2.getString("next_page_token") + "&key=" + Utils.API_KEY);
                    StringBuilder stringBuilder2 = getStringBuilder(url2);

                    strs[2] = String.valueOf(stringBuilder2);

                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupted wait makes the whole result null, unlike IO or JSON errors, which
            // keep the pages already fetched.
            strs = null;
        }
        return strs;

    }

    @NonNull
    private StringBuilder getStringBuilder(URL url) throws IOException {
        HttpURLConnection urlConnection;
        urlConnection = (HttpURLConnection) url.openConnection();
        try {
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder stringBuilder = new StringBuilder();
            String inputString;
            // readLine strips line breaks, so the lines are joined directly, which keeps JSON
            // valid since newlines between tokens are only whitespace.
            while ((inputString = reader.readLine()) != null) {
                stringBuilder.append(inputString);
            }
            return stringBuilder;
        } finally {
            // In finally, so the connection is closed even when reading throws.
            urlConnection.disconnect();
        }
    }


    private URL buildUrl(URL url, String[] params) throws MalformedURLException {
        // Any other param count returns the passed-in url unchanged.
        if (params.length==4) {
            url = new URL(Utils.baseUrl + "nearbysearch/json?location="+params[0]+","+params[1]+"&radius="+params[2]+"&type="+params[3]+"&key="+Utils.API_KEY);
        }
        return url;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress[0]);
        // Invoked on the main thread with the page published from doInBackground.
        delegate.progressVal(progress[0]);
    }

    @Override
    protected void onPostExecute(String s[]) {
        super.onPostExecute(s);
        delegate.processFinish(s);
    }
}
