/*
 * SessionManager keeps login state and user details in the private "LOGIN" SharedPreferences file.
 * createSession writes them, isLoggedIn and checkLogin test the flag, getUserDetail reads the
 * values back, and logout clears them. checkLogin and logout cast the context to MainActivity, so
 * the manager must be built with a MainActivity.
 */
package com.welbenex.nhatthanh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {
    public Context context;

    SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    //Mode cho tat ca file
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    //Name for file share pref
    private static final String PREF_NAME = "LOGIN";
    private static final String LOGIN = "IS_LOGIN";

    //Name for file
    public static final String MSNV = "MSVN";
    public static final String NAME = "NAME";
    public static final String ID = "ID";
    public static final String MA_NHANVIEN = "TEST";


    public SessionManager(Context context){
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREF_NAME,PRIVATE_MODE);
        editor = sharedPreferences.edit();
    }

    //put thong tin vao sharePref
    public void createSession(String msnv, String name,String id,String manhanvien){
        editor.putBoolean(LOGIN, true);
        editor.putString(MSNV, msnv);
        editor.putString(NAME, name);
        editor.putString(ID, id);
        editor.putString(MA_NHANVIEN, manhanvien);
        // apply writes to disk asynchronously; the values are readable from memory at once.
        editor.apply();
    }

    //Check trang thai
    public boolean isLoggedIn(){
        return sharedPreferences.getBoolean(LOGIN, false);
    }

    //tạo phương thức check login, nếu chưa đăng nhập thì quay về login page
    public void checkLogin(){
        if(!this.isLoggedIn()){
            Intent i = new Intent(context, UserloginActivity.class);
            context.startActivity(i);
            ((MainActivity) context).finish();
        }
    }

    //lấy dữ liệu user
    public HashMap<String, String> getUserDetail(){
        HashMap<String, String > user = new HashMap<>();
        // Keys never written come back as null entries.
        user.put(MSNV, sharedPreferences.getString(MSNV, null));
        user.put(NAME, sharedPreferences.getString(NAME, null));
        user.put(ID, sharedPreferences.getString(ID, null));
        user.put(MA_NHANVIEN, sharedPreferences.getString(MA_NHANVIEN, null));


        return user;
    }


    //thoát
    public void logout(){
        editor.clear();
        // commit writes synchronously, so the session is empty before the login screen starts.
        editor.commit();
        Intent i = new Intent(context, UserloginActivity.class);
        context.startActivity(i);
        ((MainActivity) context).finish();
    }
}
