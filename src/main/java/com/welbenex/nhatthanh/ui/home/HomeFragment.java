/*
 * Builds a screen with two spinners and a list, loading all of it over JDBC through SERVER.Connect
 * with server settings read from row id 1 of the local "server" table. On creation it fills the
 * first spinner with the Ma_hang items linked to the logged-in user's ID. Picking an item loads
 * the second spinner from Bang_so for that item and reloads the list rows from Ghep_congviec
 * joined with Buoc_congviec. Picking in the second spinner reruns the row query for the item kept
 * in mh[0] and tags each row with the chosen Bang_so ID. Spinner entries are underscore-joined
 * strings whose first part is the ID, later split back out, and each query opens its own
 * connection.
 */
package com.welbenex.nhatthanh.ui.home;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbenex.nhatthanh.R;
import com.welbenex.nhatthanh.SessionManager;
import com.welbenex.nhatthanh.databases.LocalDatabaseHelper;
import com.welbenex.nhatthanh.databases.SERVER;
import com.welbenex.nhatthanh.databases.ServerConnectionInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    private HomeViewModel homeViewModel;
    private Context mContext;
    RecyclerView recyclerView;
    RecyclerViewAdapter recyclerviewAdapter;
    /**
     * Shared by both spinner listeners, which clear it and refill it in place before wrapping it
     * in a new RecyclerViewAdapter; the adapter keeps this same list, so later clears change what
     * it shows.
     */
    List<RecyclerViewData> dataList = new ArrayList<>();
    ResultSet resultSet;
    SessionManager sessionManager;
    /**
     * Entries look like ID_mahang_Ten_khachhang_Ten_mahang; for "12_ABC_X", split("_") gives index
     * 0 = "12", the only part read back.
     */
    ArrayList<String> List_ChonMaHang = new ArrayList<String>();
    /**
     * Entries look like ID_bangso_Ten_bangso_(nSP)_Tổ: ID_to, and only the part before the first
     * underscore is read back as the Bang_so ID.
     */
    ArrayList<String> List_ChonBangSo = new ArrayList<String>();

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // The context comes from the parent fragment, so this fragment must be nested inside one;
        // it serves the toasts, the session and the local database.
        mContext = getParentFragment().getContext();
        final Spinner chon_mahang = root.findViewById(R.id.text_mahang);
        final Spinner chon_bangso = root.findViewById(R.id.text_bangso);

        recyclerView = root.findViewById(R.id.list_congviec);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A fresh list on each view creation, so rows from an earlier view are not carried over.
        dataList = new ArrayList<>();
        sessionManager = new SessionManager(mContext);
        // Each getServerInfo call reads the local row again; the four values are captured by the
        // listeners below and reused for every SERVER.Connect call.
        String ip = getServerInfo().getIp();
        String db = getServerInfo().getDatabaseName();
        String un =getServerInfo().getUser();
        String password=getServerInfo().getPass();

        // Holds the item code currently selected in the first spinner
        String[] mh = new String[1];
        // The user ID from the session is bound as the employee filter in the item query and in
        // both row queries.
        String idnv = sessionManager.getUserDetail().get("ID");

        try {
            Connection con = SERVER.Connect(ip, db, un, password);
            if (con == null) {
                Toast.makeText(mContext, "Không thể kết nối với máy chủ", Toast.LENGTH_SHORT).show();
            } else {
                // DISTINCT makes an item appear once even when several of the user's job steps
                // belong to it, and only rows with Active=1 count.
                String query = "select DISTINCT Ma_hang.Ten_mahang,Ma_hang.ID_mahang,Ma_hang.ID_to,Khach_hang.Ten_khachhang from Ghep_congviec " +
                        " INNER JOIN Buoc_congviec ON Ghep_congviec.ID_congviec=Buoc_congviec.ID_bcv" +
                        " INNER JOIN Ma_hang ON Buoc_congviec.ID_mahang=Ma_hang.ID_mahang" +
                        " INNER JOIN Khach_hang ON Ma_hang.ID_khachhang=Khach_hang.ID_khachhang" +
                        " where ID_nhanvien = ? AND Active=1";

                PreparedStatement stmt = con.prepareStatement(query);
                stmt.setString(1, idnv);
                ResultSet rs = stmt.executeQuery();
                if (rs != null) {
                    while (rs.next()) {
                        // replace("  ", "") drops pairs of spaces from padded values: "AB    "
                        // becomes "AB", but "AB   " keeps one space as "AB ". A null column throws
                        // here, and the catch below reports it, keeping the entries already added.
                        String ID_mahang = rs.getString("ID_mahang").replace("  ", "");
                        String Ten_mahang = rs.getString("Ten_mahang").replace("  ", "");
                        String Ten_khachhang = rs.getString("Ten_khachhang").replace("  ", "");

                        List_ChonMaHang.add(ID_mahang + "_" + Ten_khachhang + "_" + Ten_mahang);
                    }
                    // The connection is closed here only after a non-null result set has been
                    // read.
                    con.close();
                }
            }
        }
        catch (Exception ex) {
            // Any failure, from connecting through reading, ends in this toast; the spinner is
            // still built from whatever entries were added.
            Toast.makeText(mContext, "Lỗi tải mã hàng: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        // The adapter wraps List_ChonMaHang directly; once the spinner has items, its initial
        // selection runs the listener below for the first entry, which starts the cascade of
        // loads.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, List_ChonMaHang);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        chon_mahang.setAdapter(spinnerArrayAdapter);
        //CHỌN MÃ HÀNG///////////////////////////////////
        chon_mahang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
                // Splitting on "_" recovers the item ID as index 0, for example "12" from
                // "12_ABC_X".
                String[] mahang = List_ChonMaHang.get(position).split("_");
                // Kept in the shared array because the second spinner's listener needs the current
                // item ID and has no other way to reach it.
                mh[0] =mahang[0];
                //HIỆN CỘT BẢNG SỐ
                try {
                    Connection con = SERVER.Connect(ip, db, un, password);
                    if (con == null) {
                        Toast.makeText(mContext, "Không thể kết nối với máy chủ", Toast.LENGTH_SHORT).show();
                    } else {
                        // Cleared before the refill so entries from the previous item do not pile
                        // up; this only happens when the connection succeeded.
                        List_ChonBangSo.clear();
                        // Bang_so rows for the chosen item, sorted by ID_to ascending, so the
                        // second spinner lists them in that order.
                        String query = "select Bang_so.ID_bangso, Bang_so.Ten_bangso, Bang_so.Soluong_bangso, Bang_so.ID_to from Bang_so " +
                                " where Bang_so.ID_mahang = ?"+
                                " ORDER BY Bang_so.ID_to ASC";

                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, mahang[0]);
                        ResultSet rs = stmt.executeQuery();
                        if (rs != null) {
                            while (rs.next()) {
                                String ID_bangso = rs.getString("ID_bangso").replace("  ", "");
                                String Ten_bangso = rs.getString("Ten_bangso").replace("  ", "");
                                String Soluong_bangso = rs.getString("Soluong_bangso").replace("  ", "");
                                String ID_to = rs.getString("ID_to").replace("  ", "");

                                // For ID_bangso "7", Ten_bangso "B1", Soluong_bangso "50" and
                                // ID_to "3" this stores "7_B1_(50SP)_Tổ: 3", and split("_")[0]
                                // later yields "7".
                                List_ChonBangSo.add(ID_bangso + "_" + Ten_bangso + "_(" + Soluong_bangso + "SP)_Tổ: " + ID_to);
                            }
                            con.close();
                            // A new adapter over the refilled list replaces the second spinner's
                            // contents, which also resets its selection.
                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, List_ChonBangSo);
                            spinnerArrayAdapter.notifyDataSetChanged();
                            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                            chon_bangso.setAdapter(spinnerArrayAdapter);
                        }
                    }
                }
                catch (Exception ex) {
                    Toast.makeText(mContext, "Lỗi tải bảng sô: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                // Cleared before connecting, so if the query fails the list ends up showing no
                // rows.
                dataList.clear();
                try {
                    Connection con = SERVER.Connect(ip, db, un, password);
                    if (con == null) {
                        Toast.makeText(mContext, "Không thể kết nối với máy chủ", Toast.LENGTH_SHORT).show();
                    } else {
                        // Rows are filtered only by user and item, not by Bang_so; the Bang_so ID
                        // attached to each row comes from the second spinner instead.
                        String query = "select * from Ghep_congviec " +
                                " INNER JOIN Buoc_congviec ON Ghep_congviec.ID_congviec=Buoc_congviec.ID_bcv" +
                                " where ID_nhanvien = ? AND Buoc_congviec.ID_mahang = ?";

                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, idnv);
                        stmt.setString(2, mahang[0]);
                        ResultSet rs = stmt.executeQuery();
                        if (rs != null) {
                            while (rs.next()) {
                                // Logs the current row number once per row read.
                                System.out.println("Table contains " + rs.getRow() + " rows");

                                String idGHEP = rs.getString("ID_ghepcongviec");
                                String SQT = rs.getString("So_quytrinh");
                                String TenQT = rs.getString("Ten_quytrinh").replace("  ", "");
                                String IDNV = rs.getString("ID_nhanvien");
                                String IDCONGVIEC = rs.getString("ID_congviec");
                                // Uses whatever the second spinner has selected right now; if
                                // List_ChonBangSo is empty, the selected position is -1, get
                                // throws, and the catch below reports it with no rows added.
                                String IDBANGSO = List_ChonBangSo.get(chon_bangso.getSelectedItemPosition()).split("_")[0];

                                dataList.add(new RecyclerViewData(idGHEP, SQT, TenQT, IDNV, IDCONGVIEC,IDBANGSO));
                            }
                            con.close();
                        }
                    }
                }
                catch (Exception ex) {
                    // The toast includes the item ID and the exception text to show which load
                    // failed.
                    Toast.makeText(mContext, "Lỗi tải thông tin ghép công việc!"+mahang[0] + "xxx" + ex, Toast.LENGTH_SHORT).show();
                }

                // A new adapter each time, so its row highlight starts at none; it wraps the same
                // dataList that was just refilled.
                recyclerviewAdapter = new RecyclerViewAdapter(dataList);
                recyclerView.setAdapter(recyclerviewAdapter);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //CHỌN BẢNG SỐ///////////////////////////////////
        chon_bangso.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
                // Index 0 of the split entry is the Bang_so ID attached to every row below.
                String[] bangso = List_ChonBangSo.get(position).split("_");

                dataList.clear();
                try {
                    Connection con = SERVER.Connect(ip, db, un, password);
                    if (con == null) {
                        Toast.makeText(mContext, "Không thể kết nối với máy chủ", Toast.LENGTH_SHORT).show();
                    } else {
                        // The same row query as the item listener, run with the item ID saved in
                        // mh[0], so the rows stay those of the last chosen item.
                        String query = "select * from Ghep_congviec " +
                                " INNER JOIN Buoc_congviec ON Ghep_congviec.ID_congviec=Buoc_congviec.ID_bcv" +
                                " where ID_nhanvien = ? AND Buoc_congviec.ID_mahang = ?";

                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, idnv);
                        stmt.setString(2, mh[0]);
                        ResultSet rs = stmt.executeQuery();
                        if (rs != null) {
                            while (rs.next()) {
                                System.out.println("Table contains " + rs.getRow() + " rows");

                                String idGHEP = rs.getString("ID_ghepcongviec");
                                String SQT = rs.getString("So_quytrinh");
                                String TenQT = rs.getString("Ten_quytrinh").replace("  ", "");
                                String IDNV = rs.getString("ID_nhanvien");
                                String IDCONGVIEC = rs.getString("ID_congviec");
                                // Every row gets the same Bang_so ID, the one just picked.
                                String IDBANGSO = bangso[0];

                                dataList.add(new RecyclerViewData(idGHEP, SQT, TenQT, IDNV, IDCONGVIEC,IDBANGSO));
                            }
                            con.close();
                        }
                    }
                }
                catch (Exception ex) {
                    Toast.makeText(mContext, "Lỗi tải thông tin ghép công việc!"+mh[0] + "xxx" + ex, Toast.LENGTH_SHORT).show();
                }

                recyclerviewAdapter = new RecyclerViewAdapter(dataList);
                recyclerView.setAdapter(recyclerviewAdapter);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Tells the user that no Bang_so is selected.
                Toast.makeText(mContext, "Chưa chọn bảng sô!", Toast.LENGTH_SHORT).show();
            }
        });
        return root;
    }

    /**
     * Reads row id 1 of the local "server" table and builds the connection settings from columns 1
     * to 4 by position, so the table's column order decides which value lands in which constructor
     * argument. If that row is missing, moveToFirst finds nothing and reading the cursor throws.
     */
    public ServerConnectionInfo getServerInfo(){
        LocalDatabaseHelper mDB = new LocalDatabaseHelper(mContext);
        SQLiteDatabase db = mDB.getReadableDatabase();
        Cursor cursor = db.query("server", null, "id = 1", null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        ServerConnectionInfo ServerInfo = new ServerConnectionInfo(cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4));

        cursor.close();
        db.close();
        return ServerInfo;
    }
}
