/*
 * Callback that receives the HTTP response together with the content URI it belongs to.
 */
package cz.lanvonix.app.provider;

import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpResponse;

public interface ResponseHandler {
	void handleResponse( HttpResponse response, Uri uri) throws IOException;


}
