/*
 * Binds RecyclerViewData rows to list_item views and lets the user highlight one row by tapping
 * it. The tapped position goes into row_index, and notifyDataSetChanged rebinds every row so only
 * that one gets the clicked style. Binding the highlighted row also writes its fields into row id
 * 1 of the local quytrinh table through setCongviec, and getCongviec reads that row back as a
 * ChonCongviec. mContext is set only in onCreateViewHolder, so both database methods depend on a
 * view holder having been created first.
 */
package com.welbenex.nhatthanh.ui.home;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbenex.nhatthanh.R;
import com.welbenex.nhatthanh.databases.ChonCongviec;
import com.welbenex.nhatthanh.databases.LocalDatabaseHelper;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder> {
    /**
     * The caller's list itself is kept, not a copy, so HomeFragment's clears and refills change
     * what this adapter reports.
     */
    private List<RecyclerViewData> dataList;
    private Context mContext;
    private View fab;
    /**
     * NO_POSITION means no row is highlighted. Only one row can be highlighted at a time.
     */
    int row_index= RecyclerView.NO_POSITION;
    public RecyclerViewAdapter(List<RecyclerViewData> mdataList) {
        dataList = mdataList;
    }

    @Override// function to inflate the layout for a row
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        // Captured here because the adapter receives no context in its constructor, and the local
        // database helpers need one.
        mContext = parent.getContext();
        return new RecyclerViewHolder(itemview);
    }

    @Override    //function that binds all the data to every row
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        RecyclerViewData data = dataList.get(position);
        // Removes every space, so " 1 2" is shown as "12".
        holder.so_quytrinh.setText(data.getso_quytrinh().replace(" ",""));
        holder.buoc_congviec.setText(data.getBuoc_congviec());
        holder.idnhanvien.setText(data.getId_nhanvien());

        holder.row_linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time becomes the single highlighted row.
                row_index=position;
                // A full rebind is needed so the previously highlighted row, wherever it is,
                // returns to the normal style.
                notifyDataSetChanged();
            }
        });

        if(row_index==position){
            holder.row_linearlayout.setBackgroundResource(R.drawable.border_itemview_clicked);
            holder.so_quytrinh.setTextColor(Color.WHITE);
            holder.buoc_congviec.setTextColor(Color.WHITE);
            holder.idnhanvien.setTextColor(Color.WHITE);
            holder.idcongviec.setTextColor(Color.WHITE);
            // Runs on every bind of the highlighted row, including rebinds when scrolling, so the
            // local row is rewritten each time. Note the mapping: the step name goes to
            // ten_quytrinh and so_quytrinh goes to id_quytrinh.
            setCongviec(data.getBuoc_congviec(), data.getso_quytrinh(), data.getid_ghepld(),data.getId_nhanvien(),data.getId_congviec(),data.getId_bangso());
        }
        else{
            // Recycled holders may still carry the highlight style, so the normal style is set
            // explicitly here.
            holder.row_linearlayout.setBackgroundResource(R.drawable.border_itemview);
            holder.so_quytrinh.setTextColor(Color.BLACK);
            holder.buoc_congviec.setTextColor(Color.BLACK);
            holder.idnhanvien.setTextColor(Color.BLACK);
            holder.idcongviec.setTextColor(Color.BLACK);
        }
    }

    /**
     * Reads row id 1 of the local quytrinh table and passes columns 1 to 6 by position to
     * ChonCongviec, so the column order must match its constructor. A missing row makes the cursor
     * reads throw.
     */
    public ChonCongviec getCongviec() {
        LocalDatabaseHelper mDB = new LocalDatabaseHelper(mContext);
        SQLiteDatabase db = mDB.getReadableDatabase();
        Cursor cursor = db.query("quytrinh", null, "id = 1", null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        ChonCongviec congviec = new ChonCongviec(cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getString(6));

        cursor.close();
        db.close();
        return congviec;
    }

    /**
     * Stores the selected row in the local quytrinh table so it can be read back later through
     * getCongviec.
     */
    public void setCongviec(String tenQuytrinh, String idQuytrinh, String idghepld, String idnhanvien, String idcongviec, String idbangso) {
        LocalDatabaseHelper mDB = new LocalDatabaseHelper(mContext);
        SQLiteDatabase db = mDB.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("ten_quytrinh", tenQuytrinh);
        values.put("id_quytrinh", idQuytrinh);
        values.put("id_ghepld", idghepld);
        values.put("id_nhanvien", idnhanvien);
        values.put("id_congviec", idcongviec);
        values.put("id_bangso", idbangso);

        // This only updates row id 1; if that row does not exist, no row changes and nothing is
        // inserted.
        db.update("quytrinh", values, "id = 1", null);
        db.close();
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView so_quytrinh;
        TextView buoc_congviec;
        TextView idnhanvien;
        TextView idcongviec;
        TextView idbangso;
        LinearLayout row_linearlayout;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            row_linearlayout = itemView.findViewById(R.id.row_linearLayout);
            so_quytrinh = itemView.findViewById(R.id.sqt);
            buoc_congviec = itemView.findViewById(R.id.buoc_congviec);
            // The employee ID is shown in the view with id so_luong, and idcongviec refers to the
            // view luy_ke.
            idnhanvien = itemView.findViewById(R.id.so_luong);
            idcongviec = itemView.findViewById(R.id.luy_ke);
        }
    }

}
