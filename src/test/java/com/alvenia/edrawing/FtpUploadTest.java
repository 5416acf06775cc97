/*
 * Runs MainActivity's FTP upload against an Apache FtpServer started on a loopback port before
 * each test, with one user whose home is a temporary folder. Setup starts the server and counts
 * every PASS command through an ftplet. It then starts MainActivity, draws one stroke and writes
 * the server address, port and user name into the default shared preferences. Each test sets the
 * password last and calls saveNoteToFTP. The success test polls the user's home and the local
 * file; the failure test joins the upload threads and reads the shared login counter.
 */
package com.alvenia.edrawing;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;

import com.alvenia.edrawing.home.MainActivity;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity.saveNoteToFTP against a real FTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppTestSupport.PHONE)
public class FtpUploadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Incremented on the server's session threads by the ftplet and read on the test thread, so it
     * is atomic.
     */
    private final AtomicInteger logins = new AtomicInteger();
    private FtpServer server;
    private File home;
    private MainActivity main;

    @Before
    public void startServerAndDraw() throws Exception {
        home = tmp.newFolder("home");
        BaseUser user = new BaseUser();
        user.setName("sketch");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        // WritePermission lets the user store files under the home folder; the success test
        // expects a file written there.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(user);

        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(users);
        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        // With no delay, the wrong-password test's five failed logins do not each wait before the
        // server replies.
        connections.setLoginFailureDelay(0);
        factory.setConnectionConfig(connections.createConnectionConfig());
        Map<String, Ftplet> ftplets = new HashMap<>();
        ftplets.put("logins", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) {
                // PASS is sent once per login attempt, whether it succeeds or fails, so this
                // counts attempts; DEFAULT lets the server handle the command as usual.
                if ("PASS".equals(request.getCommand())) {
                    logins.incrementAndGet();
                }
                return FtpletResult.DEFAULT;
            }
        });
        factory.setFtplets(ftplets);
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port; it is read back only after start, once the
        // listener is bound.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        server = factory.createServer();
        server.start();
        int port = ((Listener) factory.getListener("default")).getPort();

        Application app = RuntimeEnvironment.getApplication();
        // This id becomes the remote folder under StylusSketch, as the success test's path shows.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Without this grant the activity cannot write the local PNG to external storage before
        // sending it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = AppTestSupport.startMain();
        // One finger stroke gives the canvas ink to compare with the uploaded image.
        AppTestSupport.drag(main, MotionEvent.TOOL_TYPE_FINGER, 300, 900, 800, 1100);
        set("ftp_server", "127.0.0.1");
        set("ftp_port", String.valueOf(port));
        set("ftp_username", "sketch");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The app's FTP settings, as whoever sets the device up writes them. */
    private void set(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(key, value).commit();
    }

    private File localFile() {
        // updatafileName starts with a slash (see the pattern checked below), so it resolves to a
        // file directly under the external storage root.
        return new File(Environment.getExternalStorageDirectory(), (String) AppTestSupport.field(main, "updatafileName"));
    }

    @Test
    public void savesDrawingAsPngOnServerAndRemovesLocalFile() throws Exception {
        set("ftp_password", "secret");
        // The ink count taken before the upload is compared with the decoded upload at the end.
        Bitmap canvas = AppTestSupport.border(main).mPaintView.getCanvasBitmap();
        int ink = AppTestSupport.inked(canvas);
        assertTrue(ink > 0);

        main.saveNoteToFTP(main);
        String name = (String) AppTestSupport.field(main, "updatafileName");
        assertTrue(name, name.matches("/\\d+\\.png"));
        File remote = new File(home, "StylusSketch/a1b2c3" + name);
        File local = localFile();
        // The upload runs off the test thread; this polls for up to 400 × 50 ms = 20 s until the
        // remote file exists and the local copy is gone.
        for (int i = 0; i < 400 && (!remote.isFile() || local.exists()); i++) {
            Thread.sleep(50);
        }
        assertFalse("local file removed", local.exists());
        byte[] png = Files.readAllBytes(remote.toPath());
        Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(canvas.getWidth(), sent.getWidth());
        assertEquals(canvas.getHeight(), sent.getHeight());
        // PNG is lossless, so size and inked pixel count must match exactly.
        assertEquals(ink, AppTestSupport.inked(sent));
    }

    @Test
    public void wrongPasswordStoresNothingKeepsLocalFileAfterFourRetries() throws Exception {
        set("ftp_password", "wrong");
        main.saveNoteToFTP(main);
        // Waits up to 20 s for each live thread whose name starts with FTPUploadRequest, so every
        // retry has finished before the count is read.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("FTPUploadRequest")) {
                t.join(20000);
            }
        }
        // Five PASS commands are the first attempt plus the four retries.
        assertEquals(5, logins.get());
        // An empty home means no folder or file was created for the refused user.
        assertEquals(0, home.list().length);
        // When every attempt fails, the local PNG stays on external storage.
        assertTrue(localFile().isFile());
    }
}
