/*
 * Shows a web questionnaire for the current interview in a WebView and returns the outcome to the
 * calling activity. It needs a token stored under "V2AuthKey" and finishes at once without one.
 * The page origin is taken from the API URL preference's scheme, host and port. The page calls
 * native code through a JavaScript object named "androidDevice": a "ready" event swaps the loading
 * container for the WebView, and a "complete" event finishes with RESULT_OK. File inputs open a
 * system picker, and onActivityResult passes the chosen URIs back to the pending callback. Back
 * press finishes with RESULT_CANCELED and "backPressed" true.
 */
package com.welralin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends Activity {
	private String TAG = WebViewActivity.class.getSimpleName();
		
	private WebView webView;
	private String web_url;
	/**
	 * Single-URI callback used by the openFileChooser overloads; uploadMessage holds the array
	 * callback from onShowFileChooser.
	 */
	private ValueCallback<Uri> mUploadMessage;
	
	private RelativeLayout loadingContainer;
	
	private String API_URL = "";
	private String token;
	
	public ValueCallback<Uri[]> uploadMessage;
	/**
	 * Request codes tell onActivityResult which pending callback to answer.
	 */
	public static final int REQUEST_SELECT_FILE = 100;
    private final static int FILECHOOSER_RESULTCODE = 1;
    
    @SuppressLint("JavascriptInterface")
    @SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
			
		final String DEFAULT_API_URL = getResources().getString(R.string.constant_default_api_url);
		// A "DEV_APIURL" preference overrides the resource default.
		API_URL = PreferenceManager.getDefaultSharedPreferences(this).getString("DEV_APIURL", DEFAULT_API_URL);
		
		token = PreferenceManager.getDefaultSharedPreferences(this).getString("V2AuthKey", null);
		
		Log.d(TAG, "onCreate");
		
		if (token == null) {
			Log.d(TAG, "no v2 token, exiting");
			finish();
			return;
		}
		
		// If API_URL is malformed, web_url stays null. String concatenation then makes the loaded
		// URL start with "null".
		web_url = null;
		try {
			final URL url = new URL(API_URL);
			String protocol = url.getProtocol();
		    String host = url.getHost();
		    int port = url.getPort();
			if (port == -1) {
				web_url = String.format("%s://%s/", protocol, host);
			} else {
				web_url = String.format("%s://%s:%d/", protocol, host, port);
			}
		} catch (MalformedURLException mue) {
			mue.printStackTrace();
		}
		
		loadingContainer = findViewById(R.id.loading_container);
		
		webView = findViewById(R.id.webView1);
		
		loadingContainer.setVisibility(View.VISIBLE);
		
		webView.setWebChromeClient(new WebChromeClient() {
			
			
			// Each openFileChooser overload stores the single-URI callback and opens an image-only
			// picker under FILECHOOSER_RESULTCODE.
			protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i,"File Browser"), FILECHOOSER_RESULTCODE);
            }

			@Override
			public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// A pending callback is answered with null before it is replaced, because an
				// unanswered callback leaves the page's file input waiting.
				if (uploadMessage != null) {
	                uploadMessage.onReceiveValue(null);
	                uploadMessage = null;
	            }

	            uploadMessage = filePathCallback;

	            Intent intent = fileChooserParams.createIntent();
	            try {
	                startActivityForResult(intent, REQUEST_SELECT_FILE);
	            } catch (ActivityNotFoundException e) {
	                // Clearing the callback and returning false tells the WebView no picker was
	                // shown.
	                uploadMessage = null;
	                Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
	                return false;
	            }
				return true;
			}
			
            
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

                mUploadMessage = uploadMsg;
                
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i,"File Browser"), FILECHOOSER_RESULTCODE);
                
            }
			
            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

		});
		
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		class JsObject {
	        Context mContext;

	        JsObject(Context c) {
	            mContext = c;
	        }

	        @JavascriptInterface
	        public boolean postMessage(String message, String origin) {
	            Log.d("WebView", message + " / " + origin);
	            
	            JsonParser jp = new JsonParser();
	            JsonObject messageJson = jp.parse(message).getAsJsonObject();
	            
	            Log.d("WebView", messageJson.get("event").getAsString());
	            
	            if (messageJson.get("event").getAsString().equalsIgnoreCase("ready")) {
					
					Log.d("WebView", "ready!");
					
					runOnUiThread(() -> {
                        loadingContainer.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    });
	            	
				}
	            
	            if (messageJson.get("event").getAsString().equalsIgnoreCase("complete")) {
					
					Log.d("WebView", "complete!");
					
					runOnUiThread(() -> {
                        formComplete();
                    });
					
	            }
	            
	            
	            
	            return true;
	        }
	    }

	    // Page scripts reach postMessage through window.androidDevice.
	    webView.addJavascriptInterface(new JsObject(this), "androidDevice");
	    
	    
		
		Map<String, String> headers = new HashMap<String, String>();
		// Headers passed to loadUrl go with this initial request, so the bearer token is sent when
		// the questionnaire page is fetched.
		headers.put("Authorization", "Bearer " + token);
		
		// Read from a static field; a null value is sent as the text "null" in the query.
		String interviewUuid = ForegroundBackgroundApp.interviewUuid;
		Log.d(TAG, "interviewUuid: " + interviewUuid);
		// Caching is turned off, so each load fetches the page again.
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl(web_url + "mobile-react-applets/questionnaire?interviewUuid="+interviewUuid, headers);

	}
	
	/**
	 * Callers tell completion from a back press by the result code and the "backPressed" extra.
	 */
	public void formComplete() {
		Intent intent = new Intent();
		intent.putExtra("backPressed", false);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("backPressed", true);
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	    super.onBackPressed();
	}
	
	@SuppressLint("NewApi") @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
    	// On Lollipop and later, parseResult turns the result into the URI array, or null on
    	// cancel. Older versions answer the single-URI callback instead.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
    		
    		if(requestCode == REQUEST_SELECT_FILE)
            {
                if (uploadMessage == null)
                    return;
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
    	} else {
	        // On older versions any other request code only shows a toast.
	        if (requestCode == FILECHOOSER_RESULTCODE) {
	            if (null == mUploadMessage)
	                return;
	            // A cancelled or empty result gives null, so the page's file input still receives
	            // an answer.
	            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
	            mUploadMessage.onReceiveValue(result);
	            mUploadMessage = null;
	        } else 
	            Toast.makeText(getApplicationContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
	    }
         
    }
	
	
	
	
}
