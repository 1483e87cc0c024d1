/*
 * Checks network connectivity in the background. It polls the active network twice, one second
 * apart, and records the latest state in isSuccess and mess. The constructor's context supplies
 * the ConnectivityManager.
 */
package com.welbenex.nhatthanh.databases;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

public class CheckOnline extends AsyncTask<String, String, String> {
    public Context context;
    private Context mContext;
    String mess;
    Boolean isSuccess = false;

    public CheckOnline(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {
           // i runs 0 and 1, so the two checks take about two seconds. Each publishes "1" or "0",
           // and the value returned is the second check's.
           for(int i=0; i<=1;i++){
               SystemClock.sleep(1000);
               ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
               NetworkInfo netInfo = cm.getActiveNetworkInfo();
               if (netInfo != null && netInfo.isConnected()) {
                   isSuccess=true;
                   mess = "1";
                   publishProgress(mess);
               }else{
                   isSuccess=false;
                   mess = "0";
                   publishProgress(mess);
                   Log.e("Run", "Khong ket noi duoc");
               }
           }
        return mess;
    }

    @Override
    protected void onProgressUpdate(String... values){

    }

    @Override
    protected void onPostExecute(String r) {

    }



}
