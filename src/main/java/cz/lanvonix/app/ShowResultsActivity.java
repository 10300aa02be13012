/*
 * Shows a results page in a WebView. It POSTs the first matching account's login and decrypted
 * password as form fields to a results URL built from the URI extra.
 */
package cz.lanvonix.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

public class ShowResultsActivity extends Activity {
	
	private final String LOG_TAG = "ShowResultsActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_results);
		WebView web = (WebView) findViewById(R.id.web);
		
		web.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { 
				// never load a page whose certificate failed validation
				handler.cancel(); 
			} 
		});
		// The intent must carry extras with a "URI" string. Without extras, getExtras returns null
		// and this line throws.
		String uri = getIntent().getExtras().getString("URI");
		AccountManager am = AccountManager.get(this);
		// Only the first account of the configured type is used. With no such account the empty
		// array makes this index throw.
		Account account = am.getAccountsByType(getString(R.string.accountType))[0];	
		String url = getString(R.string.api_results, uri);
				
		String postString = "";
		try {			
			postString = "header[login]=" + URLEncoder.encode(account.name, "UTF-8");			
			postString += "&header[password]="
				+ URLEncoder.encode(SimpleCrypto.decrypt(am.getPassword(account)), "UTF-8");
		} catch (Exception e) {
			// The exception is only logged and the page is still posted. The body may hold just
			// the login part, or be empty if encoding the name failed.
			Log.e(LOG_TAG, "ENCODING ERROR", e);
		}
		
		byte[] post = EncodingUtils.getBytes(postString, "BASE64");  
		web.postUrl(url, post);
	}
	
}
