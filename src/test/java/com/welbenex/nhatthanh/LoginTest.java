/*
 * Drives UserloginActivity against the test MariaDB. Correct credentials store a session and start
 * MainActivity. Wrong or empty credentials, or an unreachable port, only toast. The settings
 * dialog shows, tests and saves the stored server settings. Each login test first points the
 * stored settings at the local server through pointAt, because the screen connects with whatever
 * is stored.
 */
package com.welbenex.nhatthanh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Statement;
import java.util.HashMap;

public class LoginTest extends ServerTestBase {

    /**
     * Fills both fields and presses send. idle delivers anything the login posted to the main
     * looper before the caller reads toasts or the session.
     */
    private void logIn(UserloginActivity login, String code, String password) {
        ((EditText) login.findViewById(R.id.textMSNV)).setText(code);
        ((EditText) login.findViewById(R.id.textPASSWORD)).setText(password);
        login.findViewById(R.id.btnSend).performClick();
        idle();
    }

    @Test
    public void workerLogsInAndTheLauncherStarts() throws Exception {
        addWorker();
        UserloginActivity login = pointAt(HOST, DATABASE);
        logIn(login, msnv, "secret");
        assertEquals("Hi, Nguyễn Văn A", ShadowToast.getTextOfLatestToast());
        HashMap<String, String> user = login.sessionManager.getUserDetail();
        assertEquals("Nguyễn Văn A", user.get(SessionManager.NAME));
        assertEquals(String.valueOf(worker), user.get(SessionManager.ID));
        assertEquals(msnv, user.get(SessionManager.MA_NHANVIEN));
        // getNextStartedActivity returns the intent passed to startActivity. isFinishing shows
        // that the login screen closed itself after starting MainActivity.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordsWithALeadingZeroDigestOrVietnameseLettersLogIn() throws Exception {
        addWorker();
        UserloginActivity login = pointAt(HOST, DATABASE);
        // The MD5 of "secret11" begins with a zero digit.
        for (String password : new String[]{"secret11", "mậtkhẩu"}) {
            // NO_GENERATED_KEYS because an UPDATE creates no row IDs.
            prepare("UPDATE Nhan_vien SET Mat_khau = UPPER(MD5(?)) WHERE ID_nhanvien = ?", Statement.NO_GENERATED_KEYS,
                    password, worker).executeUpdate();
            logIn(login, msnv, password);
            assertEquals("Hi, Nguyễn Văn A", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void badLoginsGetTheirToastAndNoSession() throws Exception {
        addWorker();
        UserloginActivity login = pointAt(HOST, DATABASE);
        // A wrong password, an empty code and an empty password must all end in the same toast.
        String[][] tries = {{msnv, "wrong"}, {"", "secret"}, {msnv, ""}};
        for (String[] attempt : tries) {
            logIn(login, attempt[0], attempt[1]);
            assertEquals("Sai MSNV hoặc mật khẩu hoặc chưa đổi MK mặc định!", ShadowToast.getTextOfLatestToast());
        }
        // The same settings on port 1, where no server is expected to listen, so the connection
        // fails rather than the credentials.
        login.updateServerInfo(HOST + ":1", DATABASE, USER, PASSWORD);
        logIn(login, msnv, "secret");
        assertEquals("Không thể kết nối với Server", ShadowToast.getTextOfLatestToast());
        // A failed connection must not fall through to the success path: there is no session and
        // no started activity.
        assertFalse(login.sessionManager.isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverSettingsDialogShowsTestsAndSavesTheSettings() {
        // Robolectric gives each test fresh app data, so the settings row is the one onCreate
        // seeded.
        UserloginActivity login = Robolectric.buildActivity(UserloginActivity.class).setup().get();
        assertEquals("", login.getServerInfo().getIp());
        login.updateServerInfo(HOST, DATABASE, USER, PASSWORD);
        login.findViewById(R.id.btn_setting).performClick();
        login.findViewById(R.id.btn_setting).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText ip = dialog.findViewById(R.id.edt_ip);
        EditText database = dialog.findViewById(R.id.edt_database);
        // The dialog is prefilled from the settings saved just before by updateServerInfo.
        assertEquals(HOST, ip.getText().toString());
        assertEquals(DATABASE, database.getText().toString());
        assertEquals(USER, ((EditText) dialog.findViewById(R.id.edt_username)).getText().toString());
        assertEquals(PASSWORD, ((EditText) dialog.findViewById(R.id.edt_password)).getText().toString());

        // Test connect uses the fields as edited, not the saved settings. That is why changing
        // only the database name turns the result into the failure toast.
        dialog.findViewById(R.id.btn_testconnect).performClick();
        assertEquals("Kết nối thành công", ShadowToast.getTextOfLatestToast());
        database.setText("no_such_database");
        dialog.findViewById(R.id.btn_testconnect).performClick();
        assertEquals("Không thể kết nối với Server", ShadowToast.getTextOfLatestToast());

        ip.setText("localhost");
        // Saving keeps the fields as they stand even though the last test connect failed. idle
        // lets the save finish before the settings are read back.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("localhost", login.getServerInfo().getIp());
        assertEquals("no_such_database", login.getServerInfo().getDatabaseName());
    }
}
