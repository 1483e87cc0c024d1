/*
 * Shared fixture for the app's Robolectric tests. Before each test it opens a JDBC connection to
 * the local MariaDB, makes AsyncTasks run inline and makes spinners select as on a device. Helpers
 * insert and count server rows, create a fresh worker with item codes, boards and steps, point the
 * app's stored settings at a host, and open MainActivity with a stored session. Tests use
 * startMain for a settled screen and launchMain when they need the controller itself. The
 * connection closes after each test, but the rows it inserted stay on the server.
 */
package com.welbenex.nhatthanh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Runs the app under Robolectric against the MariaDB that scripts/start-server.sh starts. Each test
 * puts its own rows into the server tables under a worker of its own, so that one test's upload
 * cannot change another's counts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /**
     * The host has no port, so the driver connects on its default port.
     */
    static final String HOST = "127.0.0.1", DATABASE = "nhatthanh", USER = "nhatthanh", PASSWORD = "nhatthanh";

    Connection server;
    /**
     * Server IDs written by addWorker for the current test; they stay 0 in tests that never call
     * it.
     */
    int worker, mahang1, bangsoA, bangsoB, bangsoC, step1, ghep1;
    String msnv;

    @Before
    public void openServer() throws Exception {
        // AsyncTasks run on the thread that starts them; their results arrive when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Spinners report a new selection after layout, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Loading the driver class registers it with DriverManager before the connection is
        // opened.
        Class.forName("org.mariadb.jdbc.Driver");
        server = DriverManager.getConnection("jdbc:mariadb://" + HOST + "/" + DATABASE, USER, PASSWORD);
    }

    @After
    public void closeServer() throws Exception {
        server.close();
    }

    /**
     * Binds the values in order to JDBC's 1-based parameters. keys is
     * Statement.RETURN_GENERATED_KEYS or NO_GENERATED_KEYS and is passed straight through.
     */
    PreparedStatement prepare(String sql, int keys, Object... values) throws Exception {
        PreparedStatement stmt = server.prepareStatement(sql, keys);
        for (int i = 0; i < values.length; i++) {
            stmt.setObject(i + 1, values[i]);
        }
        return stmt;
    }

    int insert(String sql, Object... values) throws Exception {
        PreparedStatement stmt = prepare(sql, Statement.RETURN_GENERATED_KEYS, values);
        stmt.executeUpdate();
        ResultSet keys = stmt.getGeneratedKeys();
        // Returns the new row's auto-increment ID, or 0 when no key came back.
        return keys.next() ? keys.getInt(1) : 0;
    }

    int count(String sql, Object... values) throws Exception {
        ResultSet rs = prepare(sql, Statement.NO_GENERATED_KEYS, values).executeQuery();
        // The query must return at least one row, as COUNT(*) does.
        rs.next();
        return rs.getInt(1);
    }

    /**
     * A worker with password "secret" and two active item codes: the first has boards A (cap 3)
     * and B and steps 1 and 2, the second has board C and step 3.
     */
    void addWorker() throws Exception {
        // The code differs between tests, so each test's worker and its uploads are its own. For
        // example, nanoTime 123456789012345 % 1000000000 = 789012345, giving NV789012345.
        msnv = "NV" + System.nanoTime() % 1000000000L;
        // The server computes the stored hash as uppercase hex MD5 of "secret", which is the form
        // a login must match.
        worker = insert("INSERT INTO Nhan_vien (Ma_nhanvien, Ten_nhanvien, Mat_khau) VALUES (?, ?, UPPER(MD5(?)))",
                msnv, "Nguyễn Văn A", "secret");
        int khachhang = insert("INSERT INTO Khach_hang (Ten_khachhang) VALUES (?)", "KH");
        mahang1 = insert("INSERT INTO Ma_hang (Ten_mahang, ID_to, ID_khachhang, Active) VALUES (?, 1, ?, 1)", "Ao", khachhang);
        int mahang2 = insert("INSERT INTO Ma_hang (Ten_mahang, ID_to, ID_khachhang, Active) VALUES (?, 1, ?, 1)", "Quan", khachhang);
        // A's Soluong_bangso of 3 is the cap that the tap test reaches. B and C get 50, so no
        // test's taps hit their caps.
        bangsoA = insert("INSERT INTO Bang_so (Ten_bangso, Soluong_bangso, ID_to, ID_mahang) VALUES ('A', 3, 1, ?)", mahang1);
        bangsoB = insert("INSERT INTO Bang_so (Ten_bangso, Soluong_bangso, ID_to, ID_mahang) VALUES ('B', 50, 2, ?)", mahang1);
        bangsoC = insert("INSERT INTO Bang_so (Ten_bangso, Soluong_bangso, ID_to, ID_mahang) VALUES ('C', 50, 1, ?)", mahang2);
        // Step 1 is the first entry in the step list. ghep1 is its Ghep_congviec row, the ID the
        // app stores when that step is chosen.
        step1 = insert("INSERT INTO Buoc_congviec (ID_mahang, So_quytrinh, Ten_quytrinh) VALUES (?, '1', 'May co')", mahang1);
        int step2 = insert("INSERT INTO Buoc_congviec (ID_mahang, So_quytrinh, Ten_quytrinh) VALUES (?, '2', 'May tay')", mahang1);
        int step3 = insert("INSERT INTO Buoc_congviec (ID_mahang, So_quytrinh, Ten_quytrinh) VALUES (?, '1', 'May lung')", mahang2);
        ghep1 = insert("INSERT INTO Ghep_congviec (ID_nhanvien, ID_congviec) VALUES (?, ?)", worker, step1);
        insert("INSERT INTO Ghep_congviec (ID_nhanvien, ID_congviec) VALUES (?, ?)", worker, step2);
        insert("INSERT INTO Ghep_congviec (ID_nhanvien, ID_congviec) VALUES (?, ?)", worker, step3);
    }

    /** Points the app's server setting at this machine through the login screen's own code. */
    UserloginActivity pointAt(String host, String database) {
        // setup takes the activity through onCreate to onResume, so updateServerInfo writes to the
        // same local database the app later reads.
        UserloginActivity login = Robolectric.buildActivity(UserloginActivity.class).setup().get();
        login.updateServerInfo(host, database, USER, PASSWORD);
        return login;
    }

    /** Opens the main screen as launchMain does, past the upload timer's first run. */
    MainActivity startMain() throws Exception {
        long started = System.currentTimeMillis();
        MainActivity main = launchMain().get();
        // The upload timer runs 1 s after start, then every 30 s: let its first run pass, so that
        // it cannot race the test's own taps and uploads.
        Thread.sleep(Math.max(0, started + 2000 - System.currentTimeMillis()));
        // Delivers whatever the timer's first run posted to the main looper.
        idle();
        return main;
    }

    /** Logs the worker in (stored session) and opens the main screen on the local server. */
    ActivityController<MainActivity> launchMain() throws Exception {
        addWorker();
        pointAt(HOST, DATABASE);
        // Storing the session directly skips the login screen, with the same name, ID and code
        // that LoginTest sees a real login store.
        new SessionManager(RuntimeEnvironment.getApplication()).createSession(msnv, "Nguyễn Văn A", String.valueOf(worker), msnv);
        // setup runs onCreate, where the upload timer is scheduled.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void idle() {
        // Runs every task already queued on the paused main looper, including AsyncTask results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
