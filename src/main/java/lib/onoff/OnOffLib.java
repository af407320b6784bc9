/*
 * Reports the app being switched on and off to a statistics server with HTTP GET requests. Each
 * request path carries the event, the app ID read from the manifest and a per-install user ID.
 * on() reads the stored user ID. When none is stored yet ("0"), it sends the on request through
 * sendGetUserId, whose JSON reply supplies an ID that is then saved to preferences; otherwise it
 * sends the request on a plain thread. off() uses whatever ID is already in memory, so on() must
 * run first on the same object, and both calls do nothing without an active network.
 */
package lib.onoff;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class OnOffLib {
	
	private Activity m_activity;
	private int m_appID;
	private String m_host = "stats.example";
	private String m_port = "";
	private String m_userID;
	/**
	 * Connect and socket timeouts of 60 seconds are applied only to the user ID request;
	 * sendGetAsync builds a client with default settings.
	 */
	private final int conTimeOut = 60000;
	private final int soTimeOut = 60000;
	
	public static final String PREFS_NAME = "prefs_file";
	
	public OnOffLib(Activity activity){
		
		m_activity = activity;
		
	    try
      {
      ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
      // A missing key yields 0 from getInt; only an unknown package name leads to the
      // RuntimeException.
      m_appID = ai.metaData.getInt("com.am.adbanner.appId");
      }
      catch (PackageManager.NameNotFoundException e)
      {
      throw new RuntimeException("You must set the com.am.adbanner.appId value in the AndroidManifest.xml file.");
      }
	    
	}
	
	private void savePreferences(String field, String value){
		SharedPreferences settings = m_activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // commit() writes synchronously, so the ID is stored before onPostExecute returns.
        editor.putString(field, value);
        editor.commit();
	}
	
	private void loadPreferences(){
		SharedPreferences settings = m_activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// "0" marks that no ID has been stored yet; on() tests for it to decide whether to ask the
		// server for one.
		m_userID = settings.getString("user_id", "0");
	}
	
	public void on(){
		if(networkCheck()){
			loadPreferences();
			String url_on = getUrl("on");
			
			if(m_userID.equals("0")){
				// With ID "0" the URL ends in /0, and the reply to this request is parsed for the
				// new ID.
				new sendGetUserId().execute(url_on);
			}
			else{
				sendGetAsync(url_on);
			}
		}
	}
	
	public void off(){
		if(networkCheck()){
			// m_userID is not reloaded here; if on() never ran on this object it is null, and the
			// URL ends in "null".
			String url_off = getUrl("off");
			sendGetAsync(url_off);
		}
	}
	
	private String getUrl(String onOff){
		// m_port is empty, so event on, app 12 and user 34 give the path /statistics/set/on/12/34
		// on m_host.
		return "http://"+m_host+m_port+"/statistics/set/"+onOff+"/"+m_appID+"/"+m_userID;
	}
	
	private void sendGetAsync(final String url)
	{
	    // The response is ignored and any failure is only printed, so a lost event is never
	    // retried.
	    new Thread(new Runnable() {
	        public void run() {
	            try {
	                HttpGet httpGet = new HttpGet(url);
	                DefaultHttpClient httpClient = new DefaultHttpClient();
	                httpClient.execute(httpGet);
	                httpClient.getConnectionManager().shutdown();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }).start();
	}
	
	private boolean networkCheck(){
		ConnectivityManager cm = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		
		// Returns true only while a network is connected or connecting; callers skip the request
		// otherwise.
		if (netInfo != null && netInfo.isConnectedOrConnecting())
			return true;
		else
			return false;
	}
	
	/**
	 * Fetches the user ID on a background thread, then parses and stores it on the main thread in
	 * onPostExecute.
	 */
	private class sendGetUserId extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... urls) {
			
			BufferedReader reader = null;
			InputStream is = null;
			
			StringBuilder sb = new StringBuilder();
	        try {
	        	HttpGet httpGet = new HttpGet(urls[0]);
	        	
	        	//Set timeout parameters to avoid being stuck on sending/receiving responses
	        	HttpParams httpParameters = new BasicHttpParams();
	        	HttpConnectionParams.setConnectionTimeout(httpParameters, conTimeOut);
	        	HttpConnectionParams.setSoTimeout(httpParameters, soTimeOut);
	
	        	DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
	        	
	            HttpResponse httpResponse = httpClient.execute(httpGet);
	            HttpEntity httpEntity = httpResponse.getEntity();
	            is = httpEntity.getContent();                
	 
	            // The body is decoded as ISO-8859-1 through an 8-character buffer and rebuilt line
	            // by line with newline separators.
	            reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
	            String line = null;
	            while ((line = reader.readLine()) != null) {
	                sb.append(line + "\n");
	            }
	        } catch (SocketTimeoutException e){
				Log.e("OnOff Lib", "Connection to receive userId time out");
			} catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	        	try {
	                if(reader != null)
	                	reader.close();      
	            } catch (Exception ex) {}
	            
	            try {
	                if(is != null)
	                	is.close();      
	            } catch (Exception ex) {}
	        }

			// After a timeout or other error this may be empty or partial text, which
			// onPostExecute then fails to parse.
			return sb.toString();
		}
		
		@Override
	    protected void onPostExecute(String jsonStr) {
	        super.onPostExecute(jsonStr);

	        try {
	        	// On a parse failure or a missing user_id key, m_userID keeps "0" and nothing is
	        	// saved, so the next on() asks again.
	        	JSONObject jsonObj = new JSONObject(jsonStr);
	        	m_userID = jsonObj.getString("user_id");
	        	
	        	//Write userId to the shared preferences
	        	savePreferences("user_id", m_userID);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }
	}

}
