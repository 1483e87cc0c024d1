-- The company server's tables, as the app's queries name them (MariaDB).
-- Mat_khau holds the upper-case MD5 hex of the password; the default collation compares it equal
-- to the lower-case hex that the app sends.

CREATE TABLE IF NOT EXISTS Nhan_vien (
    ID_nhanvien INT AUTO_INCREMENT PRIMARY KEY,
    Ma_nhanvien VARCHAR(20) NOT NULL,
    Ten_nhanvien VARCHAR(100) NOT NULL,
    Mat_khau VARCHAR(32) NOT NULL
);

CREATE TABLE IF NOT EXISTS Khach_hang (
    ID_khachhang INT AUTO_INCREMENT PRIMARY KEY,
    Ten_khachhang VARCHAR(100) NOT NULL
);

CREATE TABLE IF NOT EXISTS Ma_hang (
    ID_mahang INT AUTO_INCREMENT PRIMARY KEY,
    Ten_mahang VARCHAR(100) NOT NULL,
    ID_to INT NOT NULL,
    ID_khachhang INT NOT NULL,
    Active INT NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS Buoc_congviec (
    ID_bcv INT AUTO_INCREMENT PRIMARY KEY,
    ID_mahang INT NOT NULL,
    So_quytrinh VARCHAR(20) NOT NULL,
    Ten_quytrinh VARCHAR(200) NOT NULL
);

CREATE TABLE IF NOT EXISTS Ghep_congviec (
    ID_ghepcongviec INT AUTO_INCREMENT PRIMARY KEY,
    ID_nhanvien INT NOT NULL,
    ID_congviec INT NOT NULL
);

CREATE TABLE IF NOT EXISTS Bang_so (
    ID_bangso INT AUTO_INCREMENT PRIMARY KEY,
    Ten_bangso VARCHAR(100) NOT NULL,
    Soluong_bangso INT NOT NULL,
    ID_to INT NOT NULL,
    ID_mahang INT NOT NULL
);

CREATE TABLE IF NOT EXISTS Nangsuat_chitiet2 (
    ID_nhanvien INT NOT NULL,
    ID_bcv INT NOT NULL,
    Ngay_gio DATETIME NOT NULL,
    Thoi_giangiay INT,
    ID_bangso INT NOT NULL,
    So_luong INT NOT NULL
);
