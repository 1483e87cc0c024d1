/*
 * Plain value holder for a ChonCongviec record: six strings set by either constructor and exposed
 * through matching getters and setters, plus an int id.
 */
package com.welbenex.nhatthanh.databases;

public class ChonCongviec {
    /**
     * id has no getter or setter. Only the seven-argument constructor sets it, and otherwise it
     * stays 0.
     */
    int id;
    /**
     * All six are strings, the id_ fields included, and setters store values without conversion or
     * checks.
     */
    String ten_quytrinh, id_quytrinh, id_ghepld, id_nhanvien, id_congviec, id_bangso;

    /**
     * For a record without an id, which leaves id at Java's default of 0.
     */
    public ChonCongviec(String ten_quytrinh, String id_quytrinh, String id_ghepld, String id_nhanvien, String id_congviec, String id_bangso) {
        this.ten_quytrinh = ten_quytrinh;
        this.id_quytrinh = id_quytrinh;
        this.id_ghepld = id_ghepld;
        this.id_nhanvien = id_nhanvien;
        this.id_congviec = id_congviec;
        this.id_bangso = id_bangso;
    }

    /**
     * Same as the six-argument form, but also stores id.
     */
    public ChonCongviec(int id, String ten_quytrinh, String id_quytrinh, String id_ghepld, String id_nhanvien, String id_congviec, String id_bangso) {
        this.id = id;
        this.ten_quytrinh = ten_quytrinh;
        this.id_quytrinh = id_quytrinh;
        this.id_ghepld = id_ghepld;
        this.id_nhanvien = id_nhanvien;
        this.id_congviec = id_congviec;
        this.id_bangso = id_bangso;
    }

    public String getTen_quytrinh() {
        return ten_quytrinh;
    }

    public void setTen_quytrinh(String ten_quytrinh) {
        this.ten_quytrinh = ten_quytrinh;
    }

    public String getId_quytrinh() {
        return id_quytrinh;
    }

    public void setId_quytrinh(String id_quytrinh) {
        this.id_quytrinh = id_quytrinh;
    }

    public String getId_ghepld() {
        return id_ghepld;
    }

    public void setId_ghepld(String id_ghepld) {
        this.id_ghepld = id_ghepld;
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
