/*
 * Downloads an XML document on a background AsyncTask, converts it into a list of TemplateData
 * through XMLManager, and then notifies the target activity. A caller sets url and targetActivity,
 * then calls onStart; onPostExecute calls onDone only when the target is a BestTemplateActivity,
 * which can then read the list with getXML. Unlike the JSON engine, the task reads url and writes
 * xml on the engine itself at run time, so overlapping requests share one result field. The
 * charset used to decode the body depends on the current language index.
 */
package com.dorrerio.smsfriend.net;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.sfmainview.sfstartview.BestTemplateActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;

public class XMLHttpEngine {
    public String url = null;
    public Activity targetActivity = null;
    /**
     * Null until a request succeeds; a failing request leaves the previous list in place, because
     * the assignment never happens when readXMLFromUrl throws.
     */
    ArrayList<TemplateData> xml;

    public ArrayList<TemplateData> getXML(){
        return xml;
    }
    /**
     * Unlike the JSON engine, xml is not cleared here, so until the new request finishes getXML
     * returns the previous result.
     */
    public void onStart(){
        if(url == null || url.isEmpty()){
            Log.e(Common.TAG,"Url is null");
        }else{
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

    private ArrayList<TemplateData> readXMLFromUrl(String url) throws IOException {
        URL t_url = new URL(url);
        URLConnection t_connection = t_url.openConnection();
        t_connection.setConnectTimeout(30000);
        t_connection.setReadTimeout(30000);
        InputStream is = t_connection.getInputStream();
        try {
            String xmlString;
            BufferedReader rd;
            // Russian decodes the body as UTF-8. Every other language decodes it as ISO-8859-1.
            if(Common.CURRENT_LANGUAGE_INDEX == Common.LANGUAGE_RUSSIAN){
                rd = new BufferedReader(new
                        InputStreamReader(is, Charset.forName("UTF-8")));
                xmlString = readAll(rd);
            }else{
                rd = new BufferedReader(new
                        InputStreamReader(is, Charset.forName("ISO-8859-1")));
                xmlString = readAll(rd);
              }
            // The decoded text is re-encoded with getBytes(), which uses the platform default
            // charset, before the SAX input source parses it.
            ByteArrayInputStream in = new ByteArrayInputStream(xmlString.getBytes());
            InputSource isource = new InputSource(in);

            // The list produced from the parsed input is returned as is.
            ArrayList<TemplateData> xmlResult = XMLManager.getTemplateDatas(isource);
            return xmlResult ;
        }
        finally{
            is.close();
        }
    }
    // Skips the first line (the XML declaration) and joins the rest, a line break after each
    private String readAll(BufferedReader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        boolean isFirst = true;
            while (true) {
            if((line = rd.readLine()) == null){
                break;
            }
                if(isFirst){
                    isFirst = false;
                }else{
                    // readLine strips line terminators, so one '\n' is appended after every kept
                    // line.
                    sb.append(line).append('\n');
                }
        }
        return sb.toString();
       }
    /**
     * Same blocking helper as in the JSON engine: any status of 300 or above, or an I/O error,
     * yields the empty string.
     */
    public static String sendHttpGet(String URL) {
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

    public class BackgroundAsyncTask extends
            AsyncTask<Void, String, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reads the engine's current url at run time, so changing url after onStart
                // changes what a task that has not yet run will fetch.
                xml = readXMLFromUrl(url);
                if(xml==null){
                    Log.e(Common.TAG, "Error readXMLFromUrl");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread; a target of any other class gets no callback, although xml
            // has still been updated.
            String className = targetActivity.getClass().getSimpleName();
            if(className.equals("BestTemplateActivity")){
                ((BestTemplateActivity) targetActivity).onDone();
            }
        }
    }
}
