/*
 * Exercises MainActivity end to end: the session gate to the login screen, the drawer header and
 * logout, and taps of the floating button stored in the local nangsuat table up to a board's cap.
 * It also covers the upload task that copies unsent rows to the server's Nangsuat_chitiet2,
 * clearing uploaded rows, the interval stored with each tap, drawer navigation, and the
 * connectivity check with its manifest permissions. localRows reads local rows back in stored
 * order, and nextSecond moves taps into later seconds so the app's before-now cutoff includes
 * them.
 */
package com.welbenex.nhatthanh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.Navigation;

import com.google.android.material.navigation.NavigationView;
import com.welbenex.nhatthanh.databases.CheckOnline;
import com.welbenex.nhatthanh.databases.LocalDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

public class MainActivityTest extends ServerTestBase {

    @Test
    public void withoutSessionTheLoginScreenOpens() {
        // With no stored session, the activity starts UserloginActivity and finishes itself during
        // setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(UserloginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void headerShowsTheWorkerAndLogoutClearsTheSession() throws Exception {
        MainActivity main = startMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Both header lines come from the session that launchMain stored, not from a server query.
        assertEquals("Họ và Tên: Nguyễn Văn A", ((TextView) nav.getHeaderView(0).findViewById(R.id.header_name)).getText().toString());
        assertEquals("MSNV: " + msnv, ((TextView) nav.getHeaderView(0).findViewById(R.id.header_id)).getText().toString());

        // One click on logout clears the session, starts the login screen and finishes this one.
        nav.getHeaderView(0).findViewById(R.id.btn_logout).performClick();
        assertFalse(main.sessionManager.isLoggedIn());
        assertEquals(UserloginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void tapsUnderTheCapAreCountedAndStoredAndTheCapStopsThem() throws Exception {
        MainActivity main = startMain();
        // Board A's cap is 3; one unit is already on the server from an earlier day.
        insert("INSERT INTO Nangsuat_chitiet2 (ID_nhanvien, ID_bcv, Ngay_gio, Thoi_giangiay, ID_bangso, So_luong) "
                + "VALUES (?, ?, '2020-01-01 08:00:00', 0, ?, 1)", worker, step1, bangsoA);
        // Sets board A and step 1 directly, without tapping the step list.
        main.setCongviec("May co", "1", String.valueOf(ghep1), String.valueOf(worker), String.valueOf(step1), String.valueOf(bangsoA));
        TextView count = main.findViewById(R.id.txt_soluong);

        main.findViewById(R.id.fab).performClick();
        // After one tap the first figure is 1 and the second is 2, which is the server's earlier
        // unit plus this tap. After two taps they are 2 and 1+2 = 3, which equals the cap.
        assertEquals("Số lượng \n1SP/2SP", count.getText().toString());
        // The previous tap must be stamped before now to be counted, so each later tap waits for a
        // new second.
        nextSecond();
        main.findViewById(R.id.fab).performClick();
        assertEquals("Số lượng \n2SP/3SP", count.getText().toString());
        // Reaching the cap exactly is allowed; only a tap that would make 4 of 3 raises the alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        nextSecond();
        main.findViewById(R.id.fab).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Số lượng \n2SP/3SP", count.getText().toString());
        // The refused third tap stored nothing, so only the two accepted taps are local rows.
        assertEquals(2, localRows(main, null).size());

        // With the server down a tap stores nothing and says so.
        pointAt(HOST + ":1", DATABASE);
        // The stored settings now name port 1, and the running screen connects with them on its
        // next tap. The failed tap only toasts, so the row count stays at 2.
        main.findViewById(R.id.fab).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Lỗi ! 2"));
        assertEquals(2, localRows(main, null).size());
    }

    @Test
    public void uploadSendsEveryUnsentTapAndKeepsThemWhileTheServerIsDown() throws Exception {
        MainActivity main = startMain();
        // Board B's cap is 50, so these taps cannot reach it.
        main.setCongviec("May co", "1", String.valueOf(ghep1), String.valueOf(worker), String.valueOf(step1), String.valueOf(bangsoB));
        main.findViewById(R.id.fab).performClick();
        main.findViewById(R.id.fab).performClick();
        // The two taps may share a second, and the cutoff leaves out anything stamped in the
        // current one.
        nextSecond();
        // Runs the timer's task directly instead of waiting up to 30 s for the Timer. idle then
        // delivers what the task posted.
        main.new UploadTimerTask().run();
        idle();
        assertEquals(2, count("SELECT COUNT(*) FROM Nangsuat_chitiet2 WHERE ID_nhanvien = ? AND ID_bcv = ? AND ID_bangso = ?",
                worker, step1, bangsoB));
        // Uploaded rows stay in the local table, now marked '1'.
        assertEquals(Arrays.asList("1", "1"), localRows(main, "Uploaded"));

        main.findViewById(R.id.fab).performClick();
        // The third tap was stored while the server was reachable. The upload that follows fails,
        // so that row stays '0' for a later run and the server still holds two rows.
        pointAt(HOST + ":1", DATABASE);
        nextSecond();
        main.new UploadTimerTask().run();
        idle();
        assertEquals(Arrays.asList("1", "1", "0"), localRows(main, "Uploaded"));
        assertEquals("Không thể kết nối với Server", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("SELECT COUNT(*) FROM Nangsuat_chitiet2 WHERE ID_nhanvien = ?", worker));
    }

    @Test
    public void destroyingTheScreenStopsItsUploadTimer() throws Exception {
        ActivityController<MainActivity> controller = launchMain();
        controller.pause().stop().destroy();
        // A cancelled Timer runs none of its tasks and refuses new ones. (Waiting for the first
        // run instead would race it: it comes 1 s after onCreate, and a slow machine may not have
        // destroyed the screen by then.)
        assertThrows(IllegalStateException.class, () -> controller.get().timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void deleteNangsuatRemovesUploadedRowsOnly() throws Exception {
        MainActivity main = startMain();
        main.addNangsuat("7", "2026-01-01 08:00:00", "1", "2", "3");
        main.addNangsuat("7", "2026-01-01 08:00:10", "1", "2", "3");
        SQLiteDatabase db = new LocalDatabaseHelper(main).getWritableDatabase();
        ContentValues uploaded = new ContentValues();
        uploaded.put("Uploaded", "1");
        // Marks only the earlier row as uploaded, directly in SQLite, so deleteNangsuat sees one
        // row of each kind.
        db.update("nangsuat", uploaded, "Ngay_gio = ?", new String[]{"2026-01-01 08:00:00"});
        main.deleteNangsuat();
        assertEquals(Arrays.asList("2026-01-01 08:00:10"), localRows(main, "Ngay_gio"));
    }

    @Test
    public void intervalRulesOfEachTap() throws Exception {
        MainActivity main = startMain();
        // Fixed stamp strings instead of the clock make every interval exact. All taps share the
        // same IDs, so each one is measured against the tap before it, and rows must come back in
        // the order stored.
        String[] taps = {
                "2026-01-01 10:00:00", // first tap: 0
                "2026-01-01 10:00:20", // previous 0: kept as it is, 20
                "2026-01-01 10:00:40", // 20 inside 10..34: kept
                "2026-01-01 10:01:40", // 60 outside the band: 0
                "2026-01-01 10:01:44", // previous 0: 4
                "2026-01-01 10:01:47", // 3 inside 2..8, but 3 s or less: 0
                "2026-01-01 10:01:57", // previous 0: 10
                "2026-01-01 10:08:00"}; // over 300 s: the last interval again, 10
        for (String tap : taps) {
            main.addNangsuat("9", tap, "1", "2", "3");
        }
        assertEquals(Arrays.asList("0", "20", "20", "0", "4", "0", "10", "10"), localRows(main, "Thoi_giangiay"));
    }

    @Test
    public void drawerOpensNavToolsAndComesBackHome() throws Exception {
        MainActivity main = startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // false skips the animation, so the drawer is open before the menu action runs.
        drawer.openDrawer(Gravity.START, false);
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_tools, 0);
        idle();
        assertEquals(R.id.nav_tools, Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId());
        // The text comes from GalleryViewModel through the observer, and is present only after
        // idle lets the navigation commit.
        assertEquals("This is gallery fragment", ((TextView) main.findViewById(R.id.text_gallery)).getText().toString());

        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        idle();
        assertEquals(R.id.nav_home, Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertNotNull(main.findViewById(R.id.text_mahang));
    }

    @Test
    public void connectivityCheckAndStayingInFrontHaveTheirPermissions() throws Exception {
        // Without a session this activity finishes at once, but it still serves as the Context
        // that CheckOnline needs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // get returns the task's result directly, because ServerTestBase runs AsyncTasks on the
        // calling thread. The result is "1" with an active network and "0" once the shadow reports
        // none.
        assertEquals("1", new CheckOnline(main).execute("").get());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("0", new CheckOnline(main).execute("").get());
        controller.pause();

        // These permissions are granted at install rather than at run time, so the manifest's
        // requested list is all that needs checking.
        List<String> requested = Arrays.asList(main.getPackageManager()
                .getPackageInfo(main.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(requested.containsAll(Arrays.asList("android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.REORDER_TASKS")));
    }

    /** One column of the local nangsuat rows, in the order they were stored; null counts them. */
    static List<String> localRows(MainActivity main, String column) {
        Cursor cursor = new LocalDatabaseHelper(main).getReadableDatabase().query("nangsuat", null, null, null, null, null, null);
        String[] values = new String[cursor.getCount()];
        while (cursor.moveToNext()) {
            // getPosition indexes the array, so each value lands at its cursor row. With a null
            // column every entry is "", and only the list's size carries meaning.
            values[cursor.getPosition()] = column == null ? "" : cursor.getString(cursor.getColumnIndex(column));
        }
        return Arrays.asList(values);
    }

    /** Waits for the clock's next second: the app counts and uploads only taps stamped before now. */
    static void nextSecond() throws InterruptedException {
        // Whole seconds since the epoch, the same resolution as the stored stamps. Polling every
        // 20 ms returns at most about 20 ms after the boundary.
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(20);
        }
    }
}
