/*
 * Fetches one JSON object from a URL on a background AsyncTask and then, on the UI thread, hands
 * it to whichever activity is waiting for it. A caller sets url and targetActivity (and, for SMS
 * history rows, the cell view and index), then calls onStart. Each task copies those values when
 * it is created, reads the body over a URLConnection and parses it. onPostExecute stores the
 * result in json and calls the target's onDone, choosing the cast by the activity's simple class
 * name. sendHttpGet is a separate, synchronous static helper built on Apache HttpClient.
 */
package com.dorrerio.smsfriend.net;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.MainActivity;
import com.dorrerio.smsfriend.RecommendedActivity;
import com.dorrerio.smsfriend.sfmainview.sfchargeview.SFBuyItemActivity;
import com.dorrerio.smsfriend.sfmainview.sfchargeview.SFChargeActivity;
import com.dorrerio.smsfriend.sfmainview.sflanguage.SFLanguageActivity;
import com.dorrerio.smsfriend.sfmainview.sfshareview.SFRateActivity;
import com.dorrerio.smsfriend.sfmainview.sfshareview.SFRecomBActivity;
import com.dorrerio.smsfriend.sfmainview.sfshareview.SFShareActivity;
import com.dorrerio.smsfriend.sfmainview.sfshareview.SFSupportFacebookActivity;
import com.dorrerio.smsfriend.sfmainview.sfstartview.PhoneValidationActivity;
import com.dorrerio.smsfriend.sfmainview.sfstartview.SMSHistoryActivity;
import com.dorrerio.smsfriend.sfmainview.sfstartview.SendSMSActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHttpEngine {
    public String url = null;
    public Activity targetActivity = null;
    public TextView smsHistoryCellState = null;
    public int smsHistoryCellIndex;
    /**
     * Holds the reply of whichever task finished last; onStart sets it to null, so it reads null
     * until that request completes and stays null if the request failed.
     */
    public JSONObject json = null;

    public JSONHttpEngine() {
        super();
    }

    /**
     * Nothing is sent when url is null or empty, so the target's onDone is never called in that
     * case.
     */
    public void onStart(){
        if(url == null || url.isEmpty()){
            Log.e(Common.TAG,"Url is null");
        }else{
            json = null;
            new BackgroundAsyncTask().execute();
            Log.i(Common.TAG,"onStart");
        }
    }

    public String getUrl(){
        return url;
    }
    public void setUrl(String _url){
        url = _url;
    }

    public Activity getTargetActivity() {
        return targetActivity;
    }

    public void setTargetActivity(Activity targetActivity) {
        this.targetActivity = targetActivity;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * Both timeouts are 30000 ms, so a dead server fails after about 30 s with an IOException
     * rather than hanging the task.
     */
    private JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
        Log.i("Request Url", url);
        URL t_url = new URL(url);
        URLConnection t_connection = t_url.openConnection();
        t_connection.setConnectTimeout(30000);
        t_connection.setReadTimeout(30000);
        Log.i("JSONGet", "Get");
        // Opened before the try, so if connecting throws there is no stream to close; once it
        // exists, the finally closes it whether parsing succeeds or throws.
        InputStream is = t_connection.getInputStream();
        try {
            BufferedReader rd = new BufferedReader(new
                    InputStreamReader(is, Charset.forName("UTF-8")));
            Log.i("JSONBefore", "Before");
            String jsonText = readAll(rd);
            Log.i("JSONMiddle", "Middle");
            // Throws JSONException when the text is not a JSON object, for example an empty body
            // or a top-level array.
            JSONObject json = new JSONObject(jsonText);
            Log.i("JSONAfter", "After");
            return json;
        }
        finally{
            Log.i("JSONException", "Exception");
            is.close();
        }
    }

    /**
     * Reads one char at a time; on an IOException it prints the trace and returns whatever was
     * read so far, so a cut-off body usually fails later as a JSONException in the caller.
     */
    private String readAll(Reader rd) {
        StringBuilder sb = new StringBuilder();
        int cp;
        try {
            while ((cp = rd.read()) != -1) {
                sb.append((char) cp);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Blocks the calling thread. BasicResponseHandler throws for any status of 300 or above, which
     * lands in the ClientProtocolException catch and leaves the empty string as the result.
     */
    public static String sendHttpGet(String URL) {
        // A new client is built for each call and its connection manager is shut down in the
        // finally, so no connection is reused between calls.
        DefaultHttpClient client = new DefaultHttpClient();
        String responseBody = "";
        HttpGet httpGet = new HttpGet(URL);
        try {
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            responseBody = client.execute(httpGet, responseHandler);
            Log.i(Common.TAG, responseBody);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // When HttpClient instance is no longer needed,
            // shut down the connection manager to ensure
            // immediate deallocation of all system resources
            client.getConnectionManager().shutdown();
        }

        return responseBody;
    }

    /**
     * Non-static inner class, so it reads the engine's fields: url, cell view and index when
     * constructed, and targetActivity only when the result is delivered.
     */
    public class BackgroundAsyncTask extends
            AsyncTask<Void, String, Void> {
        // One engine may have several requests out (the history rows, a screen resumed while it
        // waits), so each request keeps its own address, cell and reply.
        final String taskUrl = url;
        final TextView cellState = smsHistoryCellState;
        final int cellIndex = smsHistoryCellIndex;
        /**
         * Written on the background thread and read in onPostExecute on the UI thread; AsyncTask
         * runs the two in that order.
         */
        JSONObject reply = null;

        /**
         * Exceptions are only printed. The reply then stays null, and onPostExecute still runs.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                reply = readJsonFromUrl(taskUrl);
                if(reply==null){
                    Log.e(Common.TAG, "Error readJsonFromUrl");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Stored before onDone so the target can fetch it through getJson; if several requests
            // overlap, the one that completes last decides what json holds.
            json = reply;
            // With no target the reply is still stored but nobody is notified.
            if(targetActivity != null){
              // Matching is by simple name, e.g. an instance of SendSMSActivity gives
              // "SendSMSActivity"; a subclass with another name matches no branch and gets no
              // callback.
              String className = targetActivity.getClass().getSimpleName();
                if(className.equals("RecommendedActivity")){
                    ((RecommendedActivity) targetActivity).onDone();
                }else if(className.equals("SendSMSActivity")){
                    ((SendSMSActivity) targetActivity).onDone();
                }else if(className.equals("SFChargeActivity")){
                    ((SFChargeActivity) targetActivity).onDone();
                }else if(className.equals("SFShareActivity")){
                    ((SFShareActivity) targetActivity).onDone();
                }else if(className.equals("SFRecomBActivity")){
                    ((SFRecomBActivity) targetActivity).onDone();
                }else if(className.equals("SFLanguageActivity")){
                    ((SFLanguageActivity) targetActivity).onDone();
                }else if(className.equals("SFSupportFacebookActivity")){
                    ((SFSupportFacebookActivity) targetActivity).onDone();
                }else if(className.equals("SFRateActivity")){
                    ((SFRateActivity) targetActivity).onDone();
                }else if(className.equals("PhoneValidationActivity")){
                    ((PhoneValidationActivity) targetActivity).onDone();
                }else if(className.equals("SFBuyItemActivity")){
                    ((SFBuyItemActivity) targetActivity).onDone();
                }else if(className.equals("SMSHistoryActivity")){
                    // Only this target receives the cell view and the index stored on the engine
                    // when the request started.
                    ((SMSHistoryActivity) targetActivity).onDone(cellState, cellIndex);
                }else if(className.equals("MainActivity")){
                    ((MainActivity) targetActivity).onDone();
                }
                Log.i(Common.TAG,"Done onPostExecute.");
            }
        }
    }
}
