/*
 * MainActivity records one produced item per press of the floating button for the selected work
 * step. It keeps each item as a row in the local SQLite table "nangsuat", and a Timer copies
 * pending rows to a remote SQL server every 30 seconds. On a press, the server totals plus local
 * pending rows are checked against the board cap from Bang_so; the item is then saved through
 * addNangsuat or refused with a dialog. addNangsuat derives a seconds-per-item value from the gap
 * to the previous row of the same Id_ghepld. DoUpload inserts each pending row into
 * Nangsuat_chitiet2 and marks it Uploaded='1'.
 */
package com.welbenex.nhatthanh;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.welbenex.nhatthanh.databases.CheckOnline;
import com.welbenex.nhatthanh.databases.ChonCongviec;
import com.welbenex.nhatthanh.databases.LocalDatabaseHelper;
import com.welbenex.nhatthanh.databases.SERVER;
import com.welbenex.nhatthanh.databases.ServerConnectionInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    private AppBarConfiguration mAppBarConfiguration;
    private Context mContext;
    SessionManager sessionManager;
    CheckOnline checkonline;
    /**
     * Shared by the three queries in the click handler; each executeQuery replaces the previous
     * result.
     */
    ResultSet resultSet;
    TextView txt_soluong;
    /**
     * Created in onCreate and cancelled in onDestroy.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // checkLogin may start the login screen and finish this activity; the rest of onCreate
        // still runs.
        sessionManager = new SessionManager(this);
        sessionManager.checkLogin();
        // Resets row id 1 of "quytrinh" to a placeholder with every id "0", so each launch starts
        // with no work step chosen.
        setCongviec("Chưa chọn Bước công việc","0","0","0","0","0");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TextView txt_soluong = findViewById(R.id.txt_soluong);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentDateandTime is the timestamp of the new row; the from/to strings bound
                // today, as 00:00:00.000 to 23:59:59.000 of the current date.
                SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String currentDateandTime = date.format(new Date());
                SimpleDateFormat date_from = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String currentDateandTime_from = date_from.format(new Date()) + " 00:00:00.000";
                String currentDateandTime_to = date_from.format(new Date()) + " 23:59:59.000";

                // Kết nối Server
                String idnhanvien = getCongviec().getId_nhanvien().toString();
                // Each getCongviec call reopens the local database and reads row id 1 of
                // "quytrinh" again.
                String idcongviec = getCongviec().getId_congviec().toString();
                String idbangso = getCongviec().getId_bangso().toString();

                String ip = getServerInfo().getIp();
                String db = getServerInfo().getDatabaseName();
                String un = getServerInfo().getUser();
                String password = getServerInfo().getPass();
                LocalDatabaseHelper mDB = new LocalDatabaseHelper(MainActivity.this);
                SQLiteDatabase db1 = mDB.getReadableDatabase();
                String msg = "";
                // These stay null unless their query returns a row.
                Integer soluong_tong = null;
                Integer soluong_trongngay = null;
                Integer soluong_bangso = null;

                // SERVER.Connect may return null; then the checks are skipped and con.close()
                // below throws, so the catch shows the error toast.
                Connection con = SERVER.Connect(ip, db, un, password);
                try {
                    if (con != null) {
                        SimpleDateFormat currentdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        String currentTime = currentdate.format(new Date());
                        // Counts local rows not yet uploaded and stamped before now, so pending
                        // presses are included in the totals below. For example, server sum 40
                        // plus 2 local rows gives soluong_tong 42.
                        Cursor cursor3 = db1.query("nangsuat",
                                null,"Ngay_gio<'" + currentTime + "' AND Uploaded='0' ",null,null,null,null);
                        Integer soluong_local = cursor3.getCount();
                        cursor3.close();

                        String query2 = "select SUM(So_luong) AS soluong from Nangsuat_chitiet2 where ID_nhanvien=? AND ID_bcv=? AND ID_bangso = ?";
                        PreparedStatement stmt2 = con.prepareStatement(query2);
                        stmt2.setString(1, idnhanvien);
                        stmt2.setString(2, idcongviec);
                        stmt2.setString(3, idbangso);
                        resultSet = stmt2.executeQuery();
                        if (resultSet.next()) {
                            // A SUM over no rows is SQL NULL, which getInt returns as 0, so the
                            // first press for a board counts only local rows.
                            Integer soluong_fromserver = resultSet.getInt("soluong");
                            soluong_tong = soluong_fromserver + soluong_local;
                        }

                        String query4 = "select SUM(So_luong) AS soluong from Nangsuat_chitiet2 where ID_nhanvien=? AND ID_bcv=? AND ID_bangso = ? " +
                                "AND Ngay_gio BETWEEN ? AND ?";
                        PreparedStatement stmt4 = con.prepareStatement(query4);
                        stmt4.setString(1, idnhanvien);
                        stmt4.setString(2, idcongviec);
                        stmt4.setString(3, idbangso);
                        stmt4.setString(4, currentDateandTime_from);
                        stmt4.setString(5, currentDateandTime_to);
                        resultSet = stmt4.executeQuery();
                        if (resultSet.next()) {
                            // The same local count is added here even though it is not limited to
                            // today.
                            soluong_trongngay = resultSet.getInt("soluong") + soluong_local;
                        }

                        // Soluong_bangso is the quantity cap for the board. If the board has no
                        // row, soluong_bangso stays null, and the comparison below throws and
                        // lands in the catch, which shows the error.
                        String query3 = "select Soluong_bangso from Bang_so where ID_bangso = ?";
                        PreparedStatement stmt3 = con.prepareStatement(query3);
                        stmt3.setString(1, idbangso);
                        resultSet = stmt3.executeQuery();
                        if (resultSet.next()) {
                            soluong_bangso = resultSet.getInt("Soluong_bangso");
                        }

                        // A press is accepted only while the cap is strictly greater than the
                        // total. With cap 100, total 99 is accepted and shows 100; total 100 opens
                        // the dialog.
                        if(soluong_bangso > soluong_tong){

                            // The shown figures add 1 for the item being recorded by this press.
                            Integer soluong_tong_hienthi = soluong_tong + 1;
                            Integer soluong_trongngay_hienthi = soluong_trongngay + 1;
                            txt_soluong.setText("Số lượng \n"+soluong_trongngay_hienthi.toString()+"SP/"+
                                    soluong_tong_hienthi.toString()+"SP");

                            // The row is saved locally and sent to the server later by DoUpload.
                            addNangsuat(getCongviec().getId_ghepld().toString(), currentDateandTime, getCongviec().getId_nhanvien().toString(), getCongviec().getId_congviec().toString(), getCongviec().getId_bangso().toString());
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                            builder.setMessage("Bạn đã nhập vượt số lượng bảng sô, vui lòng kiểm tra lại!");
                            builder.setCancelable(true);
                            builder.setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                    con.close();
                } catch (Exception ex) {
                    msg = "Lỗi ! 2" + ex;
                    Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
                // The local database is closed on both the success and the error path.
                db1.close();
            }
        });
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_tools)
                .setDrawerLayout(drawer)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);

        // Header view 0 holds the name, id and logout views.
        View headerview = navigationView.getHeaderView(0);

        //Session Nguoi dung
        HashMap<String, String> user = sessionManager.getUserDetail();

        TextView headername = headerview.findViewById(R.id.header_name);
        TextView header_userid = headerview.findViewById(R.id.header_id);

        headername.setText("Họ và Tên: "+user.get(sessionManager.NAME));
        // The MSNV label shows the Ma_nhanvien that login stored. Missing keys come back as null
        // and are printed as the text "null".
        header_userid.setText("MSNV: "+user.get(sessionManager.MA_NHANVIEN));
        //Session Nguoi dung

        TextView btn_logout = headerview.findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // logout clears the session, starts the login screen and finishes this activity;
                // the drawer is closed afterwards on the finishing activity.
                sessionManager.logout();
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        // Started once per onCreate with an empty string argument.
        checkonline = new CheckOnline(MainActivity.this);
        checkonline.execute("");


        //set time upload
        UploadTimerTask uploadTask = new UploadTimerTask();
        timer = new Timer();
        // First upload runs 1 second after start, then every 30 seconds on the Timer thread. Each
        // run starts a new DoUpload. onDestroy cancels it.
        timer.schedule(uploadTask, 1000, 30000);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    //Lấy ID công việc trong bảng Chọn công việc
    public ChonCongviec getCongviec() {
        LocalDatabaseHelper mDB = new LocalDatabaseHelper(MainActivity.this);
        SQLiteDatabase db = mDB.getReadableDatabase();
        Cursor cursor = db.query("quytrinh", null, "id = 1", null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }
        ChonCongviec chonCongviec = new ChonCongviec(
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getString(6));
        cursor.close();
        db.close();
        return chonCongviec;
    }

    /**
     * Overwrites row id 1 of "quytrinh". If that row is missing, update changes nothing and no row
     * is created.
     */
    public void setCongviec(String ten_quytrinh, String id_quytrinh, String id_ghepld, String id_nhanvien,
                            String id_congviec, String id_bangso) {
        LocalDatabaseHelper mDB = new LocalDatabaseHelper(MainActivity.this);
        SQLiteDatabase db = mDB.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("ten_quytrinh", ten_quytrinh);
        values.put("id_quytrinh", id_quytrinh);
        values.put("id_ghepld", id_ghepld);
        values.put("id_nhanvien", id_nhanvien);
        values.put("id_congviec", id_congviec);
        values.put("id_bangso", id_bangso);
        db.update("quytrinh", values, "id = 1", null);
        db.close();
    }

    // Cập nhập Local Database
    public void addNangsuat(String id_ghepld, String date, String id_nhanvien, String id_congviec, String id_bangso) {
        String thoigiangiay = null;

        LocalDatabaseHelper mDB = new LocalDatabaseHelper(MainActivity.this);
        SQLiteDatabase db = mDB.getReadableDatabase();
        // select data with condition
        Cursor cursor1 = db.query("nangsuat", null, "Id_ghepld=?", new String[]{id_ghepld}, null, null, null);

        if (cursor1 != null && cursor1.getCount() > 0) {
            cursor1.moveToLast();
            // Column 1 is the previous Ngay_gio and column 2 its Thoi_giangiay, which must be an
            // integer string because parseInt runs outside the try.
            String dateStart = cursor1.getString(1).toString();
            int thoigiangiaycu = Integer.parseInt(cursor1.getString(2).toString());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d1 = null;
            Date d2 = null;
            try {
                d1 = format.parse(dateStart);
                d2 = format.parse(date);
                // gapSeconds is the gap in seconds within one day, and diffDays counts whole
                // 24-hour periods. For example, a 1 min 5 s gap gives gapSeconds = 65 and
                // diffDays = 0.
                long diff = d2.getTime() - d1.getTime();
                long diffSeconds = diff / 1000 % 60;
                long diffMinutes = diff / (60 * 1000) % 60;
                long diffHours = diff / (60 * 60 * 1000) % 24;
                long gapSeconds = (diffHours * 60) * 60 + diffMinutes * 60 + diffSeconds;
                long diffDays = diff / (24 * 60 * 60 * 1000);

                // A gap of one day or more stores "0".
                if (diffDays == 0) {
                    // Cùng ngày
                    int thoigiangiaymoi = (int) gapSeconds;

                    // A gap over 300 seconds is not used; the row copies Thoi_giangiay from an
                    // earlier row of the same Id_ghepld, or "0" if there is none.
                    if (thoigiangiaymoi > 300) {
                        Cursor cursor5 = db.query("nangsuat",
                                null,"Ngay_gio<? AND Id_ghepld=?",new String[]{String.valueOf(d2), id_ghepld},null,null,null);
                        if (cursor5.moveToLast() && cursor5.getCount() > 0) {
                            thoigiangiay = cursor5.getString(2).toString();
                        } else { thoigiangiay = "0";}
                        cursor5.close();
                    } else {
                        // The new gap is accepted within a band around the previous value: minus
                        // 50%, plus a percent chosen by the previous value. That percent is 100
                        // for 1–10 s, 70 for 11–30, 50 for 31–60 and 30 above 120; 61–120 gets 0.
                        int thoigiantang = 0, thoigiangiam = 50;
                        if(0<thoigiangiaycu && thoigiangiaycu<=10){ thoigiantang =100;}
                        else if (10<thoigiangiaycu && thoigiangiaycu<=30){ thoigiantang =70;}
                        else if (30<thoigiangiaycu && thoigiangiaycu<=60){thoigiantang =50;}
                        else if(thoigiangiaycu>120){thoigiantang =30;}

                        // Integer division truncates. With a previous value of 20: cao = 20 +
                        // 20*70/100 = 34 and thap = 20 - 10 = 10, so a gap of 25 is kept and a gap
                        // of 40 stores 0.
                        int timetylecao = thoigiangiaycu*thoigiantang/100;
                        int timetylethap = thoigiangiaycu*thoigiangiam/100;
                        int thoigiancao = thoigiangiaycu+timetylecao;
                        int thoigianthap = thoigiangiaycu-timetylethap;

                        // With no previous value above 0 the new gap is taken as is, without the
                        // band or the 3-second floor.
                        if( thoigiangiaycu > 0) {
                            // Gaps of 3 seconds or less are stored as 0 even inside the band.
                            if(thoigiangiaymoi>=thoigianthap && thoigiangiaymoi<=thoigiancao && thoigiangiaymoi>3) {
                                thoigiangiay = String.valueOf(thoigiangiaymoi);
                            } else { thoigiangiay = String.valueOf(0);}
                        } else { thoigiangiay = String.valueOf(thoigiangiaymoi);}
                    }
                } else {thoigiangiay = "0";}
            } catch (Exception e) {
                // A parse failure leaves thoigiangiay null, and the row is still inserted with
                // that null.
                e.printStackTrace();
            }
        } else {
            // The first row of an Id_ghepld gets 0 seconds.
            thoigiangiay = "0";
        }
        cursor1.close();

        ContentValues values = new ContentValues();
        values.put("Id_ghepld", id_ghepld);
        values.put("Ngay_gio", date);
        values.put("Thoi_giangiay", thoigiangiay);
        values.put("ID_nhanvien", id_nhanvien);
        values.put("ID_congviec", id_congviec);
        values.put("ID_bangso", id_bangso);
        db.insert("nangsuat", null, values);
        db.close();

    }

    // Xóa Local Database
    public void deleteNangsuat() {
        LocalDatabaseHelper mDB = new LocalDatabaseHelper(MainActivity.this);
        SQLiteDatabase db = mDB.getWritableDatabase();
        db.delete("nangsuat", "Uploaded='1'", null);
        db.close();
    }

    //Lấy Cấu hình Server trong bảng Server
    public ServerConnectionInfo getServerInfo() {

        LocalDatabaseHelper mDB = new LocalDatabaseHelper(getApplicationContext());
        SQLiteDatabase db = mDB.getReadableDatabase();
        Cursor cursor = db.query("server", null, "id = 1", null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }
        ServerConnectionInfo ServerInfo = new ServerConnectionInfo(
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4));
        cursor.close();
        db.close();

        return ServerInfo;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up opens the drawer on the two top-level destinations and goes back elsewhere.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * run() is called on the Timer thread and builds a new DoUpload each tick.
     */
    class UploadTimerTask extends TimerTask {
        DoUpload doUpload;

        @Override
        public void run() {
            doUpload = new DoUpload();
            doUpload.execute();
        }

        final class DoUpload extends AsyncTask<Integer, Integer, String> {
            /**
             * mess stays empty unless a row fails or the pending rows are sent.
             */
            String mess = "";

            // Kết nối Server
            String ip = getServerInfo().getIp();
            /**
             * These initializers run when run() constructs the task, so the server settings are
             * read again on every tick.
             */
            String db = getServerInfo().getDatabaseName();
            String un = getServerInfo().getUser();
            String password = getServerInfo().getPass();
            Boolean isSuccess = false;

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(Integer... params) {

                LocalDatabaseHelper mDB = new LocalDatabaseHelper(MainActivity.this);
                SQLiteDatabase db1 = mDB.getReadableDatabase();
                // The connection is opened on every tick, even when no rows are pending.
                Connection con = SERVER.Connect(ip, db, un, password);
                SimpleDateFormat currentdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String currentTime = currentdate.format(new Date());
                // Picks unsent rows stamped before now. Each becomes one server row with So_luong
                // fixed at 1.
                // Column 7 is the rowid, so that each row is marked uploaded on its own.
                Cursor cursor3 = db1.query("nangsuat",
                        new String[]{"*", "rowid"},"Ngay_gio<'" + currentTime + "' AND Uploaded='0' ",null,null,null,null);
                // When no rows are pending, mess stays empty and no toast is shown.
                if (cursor3.moveToFirst() && cursor3.getCount() > 0) {
                    while (!cursor3.isAfterLast()) {
                        String ngaygio = cursor3.getString(1).toString();
                        String thoigiangiay = cursor3.getString(2).toString();
                        String idnhanvien = cursor3.getString(4).toString();
                        String idcongviec = cursor3.getString(5).toString();
                        String idbangso = cursor3.getString(6).toString();
                        try {
                            if (con == null) {
                                // With no connection every row stays pending, and this message is
                                // returned after the loop.
                                mess = "Không thể kết nối với Server";
                            } else {
                                String query = "INSERT INTO Nangsuat_chitiet2(ID_nhanvien,ID_bcv,Ngay_gio,Thoi_giangiay,ID_bangso,So_luong) VALUES " +
                                        "(?,?,?,?,?,'1')";
                                PreparedStatement stmt = con.prepareStatement(query);
                                stmt.setString(1, idnhanvien);
                                stmt.setString(2, idcongviec);
                                stmt.setString(3, ngaygio);
                                stmt.setString(4, thoigiangiay);
                                stmt.setString(5, idbangso);
                                stmt.executeUpdate();
                                // Only a row whose insert went through is marked uploaded; the
                                // others stay '0' and are sent on a later run.
                                ContentValues values = new ContentValues();
                                values.put("Uploaded", "1");
                                db1.update("nangsuat", values, "rowid = ?", new String[]{cursor3.getString(7)});
                            }
                        } catch (Exception ex) {
                            mess = "Lỗi ! 1" + ex;
                        }
                        cursor3.moveToNext();
                    }
                    // "Uploaded" is returned only when at least one row was processed and none
                    // failed. Otherwise mess keeps the last error, or stays empty, and an empty
                    // message shows no toast.
                    if (mess.isEmpty()) {
                        mess = "Uploaded";
                    }

                }
                cursor3.close();
                db1.close();
                // One connection serves every row, so it is closed once, after the loop.
                try {
                    // With a null connection this throws, and the error is only logged.
                    con.close();
                } catch (Exception ex) {
                    Log.e("DoUpload", "Lỗi ! 1" + ex);
                }

                return mess;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {

            }

            @Override
            protected void onPostExecute(String r) {

                // Runs on the main thread with doInBackground's result; an empty string shows
                // nothing.
                if (!r.isEmpty()) {
                    Toast.makeText(MainActivity.this, r, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onPause() { //KHI TẮT VÀO SAU VẪN CÒN SỬ DỤNG BÌNH THƯƠNG
        // Each time the activity pauses, its task is moved back to the front, so leaving the app
        // returns to this screen.
        super.onPause();
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.moveTaskToFront(getTaskId(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer's tasks hold this activity; a recreated activity starts its own timer.
        timer.cancel();
    }
}
