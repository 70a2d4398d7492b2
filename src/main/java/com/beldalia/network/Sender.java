/*
 * Runs one GET request off the main thread and reports the outcome as a code string on the given
 * Handler. doInBackground posts exactly one Message per task, whose obj is the code returned by
 * send. send reads machine from employe row 1 on every call, so a changed host takes effect on the
 * next request. It allows at most 9 s to connect and 9 s between data, then maps each kind of
 * failure to its code.
 */
package com.beldalia.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.beldalia.dao.EmployeDao;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Sends one request to the web service of employe row 1 ("http://" + machine + url) and posts a
 * String code to the handler: "10" done, "12" the service answered with an error status, "13" bad
 * machine or host, "14" no connection or time-out, "15" the service refused it (an ERROR text).
 */
public class Sender extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final String url;
    private final Handler handler;

    public Sender(Context context, String url, Handler handler) {
        this.context = context;
        this.url = url;
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The message is obtained from the handler, so it is already addressed to it and is
        // handled on the handler's thread.
        Message message = handler.obtainMessage();
        message.obj = send();
        handler.sendMessage(message);
        return null;
    }

    private String send() {
        HttpGet request;
        try {
            // Spaces in url become %20, because HttpGet rejects a raw space with
            // IllegalArgumentException, which is answered as 13. Spaces in machine are not
            // replaced, so a machine like "bad host" ends there too.
            request = new HttpGet("http://" + new EmployeDao(context).getE(1).getMachine() + url.replace(" ", "%20"));
        } catch (IllegalArgumentException e) {
            return "13";
        }
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 9 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 9 * 1000);
        try {
            HttpResponse response = new DefaultHttpClient(httpParams).execute(request);
            // Any status other than 200 gives 12 without reading the body.
            if (response.getStatusLine().getStatusCode() != 200) {
                return "12";
            }
            String body = EntityUtils.toString(response.getEntity(), "iso-8859-1");
            Log.d("SENDER", url.split("\\?")[0] + " => " + body);
            // ERROR anywhere in the body, even inside longer text, counts as a refusal.
            return body.contains("ERROR") ? "15" : "10";
        } catch (UnknownHostException | ClientProtocolException e) {
            return "13";
        } catch (IOException e) {
            // Remaining I/O failures, time-outs among them, give 14.
            return "14";
        }
    }
}
