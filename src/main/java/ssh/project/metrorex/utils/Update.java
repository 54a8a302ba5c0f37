/*
 * Runs the content update check in the background while a non-cancelable progress dialog is shown.
 * doInBackground first calls checkContent, which posts the app version code, an id and the local
 * content version to the server's index.php and reads back JSON giving update_type and a folder
 * path. When update_type is 1, every name in Constants.files is downloaded from that folder into
 * an "aux"-suffixed staging file. Any failed download sets update_type to -1. onPostExecute then
 * shows a result dialog, and for result 1 promotes the staged files, which requires context to be
 * a MainActivity.
 */
package ssh.project.metrorex.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import ssh.project.metrorex.MainActivity;

public class Update extends AsyncTask<String, Void, Integer>{
	private ProgressDialog pd;
	public Context context;
	private static final String TAG = "UPDATE";
	public int update_type;
	public String update_folder;
	/**
	 * The base URL comes from a system property with a fallback, and must end with "/" because
	 * paths are appended to it directly.
	 */
	String remoteUrl = System.getProperty("metrorex.remoteUrl", "http://203.0.113.10/Metrorex/");
	private final int timeout = 3000;  

	public Update(Context ctx) {
		context = ctx;
	}
	@Override
	protected void onPreExecute() {
		pd = ProgressDialog.show(context, "", LanguagePack.languageLoadingDialog.get(LanguagePack.language), true, false, null);
	}

	@Override
	protected Integer doInBackground(String... params) {
		// update_type is set only by checkContent and stays -1 when the check fails.
		checkContent();
		Log.d(TAG, update_type+" "+update_folder);
		if(update_type == 1){
			// Sends no values; it only makes onProgressUpdate switch the dialog text to the
			// download message on the UI thread.
			publishProgress();  
			// The boolean result is ignored and the loop goes on after a failure, but a failed
			// file has already set update_type to -1, so the returned value still reports it.
			for(int i=0; i<Constants.files.length; i++){
				downloadContent(Constants.files[i]);
				Log.d(TAG, update_type+" "+update_folder+" "+i);
			}
		}
		// Returns 1 only if the server asked for a download and every file finished; 2 passes
		// straight through; -1 and any other value keep the connection-error message.
		return update_type;
	}
	@Override
	protected void onProgressUpdate(Void... progress) {  
		pd.setMessage(LanguagePack.languageDownloadDialog.get(LanguagePack.language));
	}  

	protected void onPostExecute(Integer result) {
		pd.dismiss();
		AlertDialog.Builder exitBuilder = new AlertDialog.Builder(context);
		exitBuilder.setCancelable(true);
		// The default is the error text, which the switch cases overwrite.
		exitBuilder.setMessage(LanguagePack.languageConnectingError.get(LanguagePack.language));
		exitBuilder.setPositiveButton(LanguagePack.languageOk.get(LanguagePack.language), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				dialog.dismiss();
			}
		});
		switch(result)
		{
		case 1: 
			exitBuilder.setMessage(LanguagePack.languageContentUpdated.get(LanguagePack.language));
			// The staged files are moved over the live ones first, the cached JSON is reset so it
			// reloads from them, and leftover aux files are removed before the adapters are
			// rebuilt.
			Utility.renameExtraFiles(context);
			Constants.resetJsonObj();
			Utility.deleteExtraFiles(context);
			((MainActivity)context).initAdapters();
			break;
		case 2:
			exitBuilder.setMessage(LanguagePack.languageContentUpdated.get(LanguagePack.language));
			break;
		default: 
			break;
		}
		exitBuilder.create().show();

	}
	public void checkContent(){

		// Reset first, so that any exception below leaves the failure value.
		update_type = -1;
		InputStream is = null;
		HttpClient httpclient = null;
		String result = "";
		try{
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);
			httpclient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(remoteUrl+"index.php");

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			try {
				// If the package lookup fails, appVersion is left out but the request is still
				// sent.
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				nameValuePairs.add(new BasicNameValuePair("appVersion", pInfo.versionCode+""));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			nameValuePairs.add(new BasicNameValuePair("id", "1"));
			nameValuePairs.add(new BasicNameValuePair("contentVersion", Constants.getContentVersion(context)+""));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is, "iso-8859-1"), 8);

			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();  
			result = sb.toString();  

			JSONObject json = new JSONObject(result);
			// If "update_type" parses but "path" is missing, update_type keeps the parsed value
			// while update_folder keeps its previous value.
			update_type = json.getInt("update_type");
			update_folder = json.getString("path");  

		}catch(Exception e){
			Log.d(TAG, update_type+" "+update_folder);
			e.printStackTrace();
		}finally{
			try{
				if(is != null) is.close();
			}catch(IOException e){
				e.printStackTrace();
			}
			// Shutting down the connection manager releases the client's connections whether or
			// not the request succeeded.
			if(httpclient != null) httpclient.getConnectionManager().shutdown();
		}

	}

	public void updateContent(){

	}



	private boolean downloadContent(String fileDownload){

		InputStream is = null;
		FileOutputStream fileOutput = null;
		try{

			// Without an external files folder there is nowhere to stage downloads, so the update
			// counts as failed.
			if(Utility.getExternalFolder(context) == null){
				update_type = -1;
				return false;
			}else{

				// Downloads go to name+"aux" so the live file stays untouched until
				// renameExtraFiles, and any stale staging copy is removed first.
				File file = new File(Utility.getExternalFolder(context), fileDownload+"aux");
				if(file.exists()){
					file.delete();
				}

				int downloadedSize = 0;
				// For example, folder "f" and file "a.json" give remoteUrl + "f/a.json".
				URL url = new URL(remoteUrl+update_folder+"/"+ fileDownload);
				URLConnection ucon = url.openConnection();
				ucon.setReadTimeout(timeout);
				ucon.setConnectTimeout(timeout);
				fileOutput = new FileOutputStream(file);
				is = ucon.getInputStream();

				// This is -1 when the server sends no length.
				int totalSize = ucon.getContentLength();
				int bufferLength = 0;
				byte[] buffer = new byte[256 * 1024]; 
				while ((bufferLength = is.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
				}
				fileOutput.close();
				is.close();
				// Detects truncation only when the length is known: a header of 1000 bytes with
				// 600 read fails, while an unknown length (-1) skips the check.
				if (totalSize >= 0 && downloadedSize < totalSize) {
					update_type = -1;
					return false;
				}
				
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
			update_type = -1;
			return false;
		}finally{
			try{
				// Closes the streams when an exception or early return skips the explicit closes.
				if(fileOutput != null) fileOutput.close();
				if(is != null) is.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}


	}
}
