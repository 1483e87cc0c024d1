/*
 * Holds one list row as strings: the ID_ghepcongviec value, process number and name, employee ID,
 * job ID and Bang_so ID. HomeFragment builds one from each query row, and RecyclerViewAdapter
 * reads it for display and when saving the highlighted row.
 */
package com.welbenex.nhatthanh.ui.home;

public class RecyclerViewData {
    private String so_quytrinh;
    private String buoc_congviec;
    private String id_nhanvien;
    private String id_congviec;
    private String id_ghepld;
    private String id_bangso;

    /**
     * The argument order differs from the field order: HomeFragment passes ID_ghepcongviec,
     * So_quytrinh, Ten_quytrinh, ID_nhanvien, ID_congviec and the Bang_so ID, so buoc_congviec
     * ends up holding Ten_quytrinh.
     */
    public RecyclerViewData(String id_ghepld, String so_quytrinh, String buoc_congviec, String id_nhanvien, String id_congviec,String id_bangso) {
        this.id_ghepld = id_ghepld;
        this.so_quytrinh = so_quytrinh;
        this.buoc_congviec = buoc_congviec;
        this.id_nhanvien = id_nhanvien;
        this.id_congviec = id_congviec;
        this.id_bangso =id_bangso;
    }

    public String getid_ghepld() {
        return id_ghepld;
    }

    public void setid_ghepld(String id_ghepld) {
        this.id_ghepld = id_ghepld;
    }

    public String getso_quytrinh() {
        return so_quytrinh;
    }

    public void setso_quytrinh(String so_quytrinh) {
        this.so_quytrinh = so_quytrinh;
    }

    public String getBuoc_congviec() {
        return buoc_congviec;
    }

    public void setBuoc_congviec(String buoc_congviec) {
        this.buoc_congviec = buoc_congviec;
    }

    public String getId_nhanvien() {
        return id_nhanvien;
    }

    public void setId_nhanvien(String id_nhanvien) {
        this.id_nhanvien = id_nhanvien;
    }

    public String getId_congviec() {
        return id_congviec;
    }

    public void setId_congviec(String id_congviec) {
        this.id_congviec = id_congviec;
    }
    public String getId_bangso() {
        return id_bangso;
    }

    public void setId_bangso(String id_bangso) {
        this.id_bangso = id_bangso;
    }
}
