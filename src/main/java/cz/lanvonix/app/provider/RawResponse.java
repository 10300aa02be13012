package cz.lanvonix.app.provider;

import android.content.Context;

import org.apache.http.HttpVersion;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * A response with status 200 whose body is a raw resource of the app, in place of the server's.
 */
public class RawResponse extends BasicHttpResponse {

	public RawResponse(Context context, int rawResource) {
		super(HttpVersion.HTTP_1_1, 200, "OK");
		setEntity(new InputStreamEntity(context.getResources().openRawResource(rawResource)));
	}
}
