/*
 * Callback pair for MyAsyncTask: finished page array and intermediate pages.
 */
package com.example.ron.mappy;

public interface AsyncResponse {
    void processFinish(String[] output);
    void progressVal(String value);

}
