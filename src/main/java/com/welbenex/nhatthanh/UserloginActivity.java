/*
 * Login screen that checks an employee code and password against a remote database and, on
 * success, stores a session and relaunches the app. A tap on Send builds a DoLogin task whose
 * fields capture the typed code, its MD5 hash and the server settings. The task shows the loading
 * overlay, queries the server in the background, then hides the overlay and reports the result.
 * Server settings live in row id = 1 of a local SQLite table. getServerInfo reads them, and
 * updateServerInfo rewrites them from a dialog that a double tap on the settings button opens.
 */
package com.welbenex.nhatthanh;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.welbenex.nhatthanh.databases.LocalDatabaseHelper;
import com.welbenex.nhatthanh.databases.SERVER;
import com.welbenex.nhatthanh.databases.ServerConnectionInfo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UserloginActivity extends AppCompatActivity {
    SessionManager sessionManager;
    EditText edtMSNV, edtPASS;
    Button btnSend, btnSetting;
    FrameLayout progressBarHolder;
    AlphaAnimation inAnimation;
    AlphaAnimation outAnimation;
    private ProgressBar progressBar;
    ResultSet resultSet;
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        edtMSNV = findViewById(R.id.textMSNV);
        edtPASS = findViewById(R.id.textPASSWORD);
        btnSend = findViewById(R.id.btnSend);
        btnSetting = findViewById(R.id.btn_setting);

        sessionManager = new SessionManager(this);
        progressBarHolder = findViewById(R.id.progressBarHolder);
        progressBar = findViewById(R.id.progressbar);

        // Each tap starts a new DoLogin, and its field initializers run here on the UI thread, so
        // the input and settings are read at tap time.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoLogin doLogin = new DoLogin();
                doLogin.execute();
            }
        });

        // Double tap opens the server settings dialog
        btnSetting.setOnClickListener(new View.OnClickListener() {
            // i lives in the listener instance, so it counts taps across clicks within the current
            // double-tap window.
            int i = 0;
            long lastTouchTime = 0;
            long currentTouchTime = 0;

            @Override
            public void onClick(View view) {
                i++;
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        i = 0;
                    }
                };
                // The first tap schedules a reset after 200 ms, and a second tap before then opens
                // the dialog. Taps at 0 and 150 ms open it. Taps at 0 and 250 ms count as two
                // single taps, because the reset ran at 200 ms.
                if (i == 1) {
                    handler.postDelayed(r, 200);
                } else if (i == 2) {
                    i = 0;
                    display_settingServer();
                }
            }
        });

    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as lowercase hex. BigInteger with signum 1 reads
     * the 16 digest bytes as positive, and %032x left-pads with zeros. A digest whose first byte
     * is 0x00 therefore still gives 32 characters, not 30.
     */
    public static String MD5(String pass){
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        m.update(pass.getBytes(StandardCharsets.UTF_8));
        String hash = String.format("%032x", new BigInteger(1, m.digest()));
        return hash;
    }

    /**
     * The dialog is pre-filled from the saved settings. Test connect tries only the typed values
     * and closes any connection it opens, while Save writes them without testing.
     * setCancelable(false) leaves Cancel and Save as the only ways to close it.
     */
    public void display_settingServer() {
        View alertLayout = getLayoutInflater().inflate(R.layout.dialog_setting_server, null);
        final EditText ip_address = alertLayout.findViewById(R.id.edt_ip);
        final EditText database = alertLayout.findViewById(R.id.edt_database);
        final EditText username = alertLayout.findViewById(R.id.edt_username);
        final EditText password = alertLayout.findViewById(R.id.edt_password);
        Button btn_testconnect = alertLayout.findViewById(R.id.btn_testconnect);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Cài đặt kết nối máy chủ");
        alert.setView(alertLayout);
        alert.setCancelable(false);
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Each getServerInfo call opens and closes the local database, so filling the four fields
        // reads row id = 1 four times.
        ip_address.setText(getServerInfo().getIp().toString());
        database.setText(getServerInfo().getDatabaseName().toString());
        username.setText(getServerInfo().getUser().toString());
        password.setText(getServerInfo().getPass().toString());

        btn_testconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip = ip_address.getText().toString();
                String data = database.getText().toString();
                String user = username.getText().toString();
                String pass = password.getText().toString();
                try {
                    Connection con = SERVER.Connect(ip, data, user, pass);
                    // A null from SERVER.Connect is reported as a failed connection. Any
                    // exception, including one from close, gets the generic error message.
                    if (con == null) {
                        String mess = "Không thể kết nối với Server";
                        Toast.makeText(UserloginActivity.this, mess, Toast.LENGTH_SHORT).show();
                    } else {
                        String mess = "Kết nối thành công";
                        Toast.makeText(UserloginActivity.this, mess, Toast.LENGTH_SHORT).show();
                        con.close();
                    }
                } catch (Exception e) {
                    String mess = "Lỗi !";
                    Toast.makeText(UserloginActivity.this, mess, Toast.LENGTH_SHORT).show();
                }

            }
        });

        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String ip = ip_address.getText().toString();
                String data = database.getText().toString();
                String user = username.getText().toString();
                String pass = password.getText().toString();
                updateServerInfo(ip, data, user, pass);
            }
        });

        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Reads columns 1 to 4 of row id = 1, skipping column 0, and passes them in that order to
     * ServerConnectionInfo. The row must exist, because the cursor is read straight after
     * moveToFirst.
     */
    public ServerConnectionInfo getServerInfo() {
        LocalDatabaseHelper mDB = new LocalDatabaseHelper(getApplicationContext());
        SQLiteDatabase db = mDB.getReadableDatabase();
        Cursor cursor = db.query("server", null, "id = 1", null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        ServerConnectionInfo ServerInfo = new ServerConnectionInfo(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
        cursor.close();
        db.close();
        return ServerInfo;
    }

    /**
     * Overwrites the four settings of row id = 1 only and never inserts a row. The success toast
     * does not depend on how many rows update changed.
     */
    public void updateServerInfo(String ip, String data, String user, String pass) {
        LocalDatabaseHelper mDB = new LocalDatabaseHelper(getApplicationContext());
        SQLiteDatabase db = mDB.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("ip", ip);
        values.put("database", data);
        values.put("user", user);
        values.put("pass", pass);
        db.update("server", values, "id = 1", null);
        String mess = "Lưu thành công";
        Toast.makeText(UserloginActivity.this, mess, Toast.LENGTH_SHORT).show();
        db.close();
    }

    /**
     * When nothing has focus, a fresh View stands in so getWindowToken is called on a non-null
     * object.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard, then fades the overlay in over 200 ms and shows both the holder and the
     * progress bar.
     */
    public void showLoading(){
        hideSoftKeyboard(UserloginActivity.this);
        inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(200);
        progressBarHolder.setAnimation(inAnimation);
        progressBarHolder.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The holder is made VISIBLE before the fade-out is attached, then set GONE. progressBar stays
     * VISIBLE inside the hidden holder for the next showLoading.
     */
    public void closeLoading(){
        progressBarHolder.setVisibility(View.VISIBLE);
        outAnimation = new AlphaAnimation(1f, 0f);
        outAnimation.setDuration(200);
        progressBarHolder.setAnimation(outAnimation);
        progressBarHolder.setVisibility(View.GONE);
    }


    /**
     * execute() passes no params. The String that doInBackground returns is the message handed to
     * onPostExecute and shown in a toast.
     */
    public class DoLogin extends AsyncTask<Integer, Integer, String> {
        String msnv = edtMSNV.getText().toString();
        /**
         * Only the hash is sent to the server, and the query compares it with Mat_khau as stored.
         */
        String matkhau = MD5(edtPASS.getText().toString());
        String mess = "";
        String hoten = "";
        String id = "";
        String manhanvien = "";
        /**
         * Four separate getServerInfo calls, each reopening the local database, fix the connection
         * settings when the task is built.
         */
        String ip = getServerInfo().getIp();
        String db = getServerInfo().getDatabaseName();
        String un = getServerInfo().getUser();
        String password = getServerInfo().getPass();

        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Waits 500 ms before connecting, so the overlay stays up at least that long.
            SystemClock.sleep(500);
            try {
                Connection con = SERVER.Connect(ip, db, un, password);
                if (con == null) {
                    mess = "Không thể kết nối với Server";
                } else {
                    // Accounts still using the default password are rejected
                    String query = "select * from Nhan_vien where Ma_nhanvien=? AND Mat_khau=? AND Mat_khau <> '6D6DE21DE324BB9E126DDECBBE849656'";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, msnv);
                    stmt.setString(2, matkhau);
                    resultSet = stmt.executeQuery();
                    // Only the first matching row is read. The session is stored before returning,
                    // so it exists by the time onPostExecute relaunches the app.
                    if (resultSet.next()) {
                        hoten = resultSet.getString("Ten_nhanvien");
                        id = resultSet.getString("ID_nhanvien");
                        manhanvien = resultSet.getString("Ma_nhanvien");
                        mess = "Hi, " + hoten;
                        isSuccess = true;
                        con.close();
                        sessionManager.createSession(msnv, hoten, id, manhanvien);
                    } else {
                        mess = "Sai MSNV hoặc mật khẩu hoặc chưa đổi MK mặc định!";
                        isSuccess = false;
                        con.close();
                    }
                }
            } catch (Exception e) {
                // If createSession throws after a match, this resets isSuccess, so no relaunch
                // happens.
                isSuccess = false;
                mess = "Lỗi !";
            }
            return mess;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            closeLoading();
            Toast.makeText(UserloginActivity.this, result, Toast.LENGTH_SHORT).show();
            // On success the app's own launch intent starts with FLAG_ACTIVITY_CLEAR_TOP and this
            // screen finishes, so the launch activity starts over with the new session.
            if (isSuccess) {
                Toast.makeText(UserloginActivity.this, result, Toast.LENGTH_SHORT).show();
                Intent i = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                UserloginActivity.this.finish();
            }
        }
    }
}
