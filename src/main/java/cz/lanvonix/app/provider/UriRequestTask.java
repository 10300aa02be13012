/*
 * Runs one HTTP request off the caller's thread and hands the response, along with the request
 * URI, to a ResponseHandler. If a raw response number has been set, execute builds a RawResponse
 * from it and the network is not used. An IOException is logged and turned into a synchronous
 * local broadcast of QuestionnairesProvider.BROADCAST_HTTP_ERROR. In every outcome, the owning
 * RESTfulContentProvider, if there is one, is told that the tag has completed. setRawResponse must
 * be called before run for it to take effect.
 */
package cz.lanvonix.app.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cz.lanvonix.app.HTTPClient;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class UriRequestTask implements Runnable {

    /**
     * Context of application for which is this task created.
     */
    protected Context mAppContext;

    private HttpUriRequest mRequest;
    private ResponseHandler mHandler;
    private RESTfulContentProvider mSiteProvider;
    private String mRequestTag;

    public static final String LOG_TAG = "UriRequestTask";

    /**
     * -1 means no raw response. Any value of 0 or more, 0 included, makes execute build a
     * RawResponse instead of contacting the server.
     */
    private int mRawResponse = -1;

    public UriRequestTask(String requestTag,
            RESTfulContentProvider siteProvider, HttpUriRequest request, ResponseHandler handler, Context appContext) {
        mRequestTag = requestTag;
        mSiteProvider = siteProvider;
        mRequest = request;
        mHandler = handler;
        mAppContext = appContext;
    }

    public UriRequestTask(HttpUriRequest request, ResponseHandler handler, Context appContext) {
        // With no tag and no provider, run skips the requestComplete notification in its finally
        // block.
        this(null, null, request, handler, appContext);
    }


    public void setRawResponse(int rawResponse){
        mRawResponse = rawResponse;
    }

    @Override
    public void run() {
        try {
            Log.d(LOG_TAG, "requesting: " + mRequest.getURI().toString());
            HttpResponse response = execute(mRequest);
            mHandler.handleResponse(response, getUri());
        } catch (IOException e) {
            Log.w(LOG_TAG, "exception processing asynch request", e);
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mAppContext);
            Intent httpErrorIntent = new Intent(QuestionnairesProvider.BROADCAST_HTTP_ERROR);
            // sendBroadcastSync runs the matching receivers before it returns, so they finish
            // before the provider is notified in the finally block.
            lbm.sendBroadcastSync(httpErrorIntent);
        } finally {
            // Runs even when handleResponse throws an unchecked exception, which is not caught
            // above, so the provider hears about the tag on every path.
            if (mSiteProvider != null)
                mSiteProvider.requestComplete(mRequestTag);
        }
    }

    /**
     * Hooked HTTP client execute. Uses RawResponse when mRawResponse is set.
     */
    private HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpResponse response = null;
        if (mRawResponse >= 0) {
            response = new RawResponse(mAppContext, mRawResponse);
        } else{
            HttpClient client = getNewHttpClient();
            response = client.execute(mRequest);
        }
        return response;
    }

    private DefaultHttpClient client;

    public synchronized HttpClient getNewHttpClient() {
        // The client is created once per task and reused on later calls. If the factory throws, a
        // plain DefaultHttpClient is stored instead.
        if(client==null){
            try {
                client= HTTPClient.factory(mAppContext);
            } catch(Exception e){
                client = new DefaultHttpClient();
            }
        }
        return client;
    }


    public Uri getUri() {
        return Uri.parse(mRequest.getURI().toString());
    }

}
