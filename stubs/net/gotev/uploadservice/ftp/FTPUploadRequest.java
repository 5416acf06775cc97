// Small stand-in for net.gotev:uploadservice-ftp (served by no registry): uploads the files in a
// background thread with the FTP client of commons-net.
package net.gotev.uploadservice.ftp;

import android.content.Context;
import android.util.Log;

import net.gotev.uploadservice.UploadNotificationConfig;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FTPUploadRequest {
    private static final String TAG = "FTPUploadRequest";

    private final String server;
    private final int port;
    private String username;
    private String password;
    /** Pairs of local path and remote path. */
    private final List<String[]> files = new ArrayList<>();
    private int maxRetries = 0;
    private boolean autoDelete = false;

    /**
     * The context is ignored here; the library uses it to start its upload service, while this
     * stub runs the upload on a plain thread in startUpload.
     */
    public FTPUploadRequest(Context context, String serverUrl, int port) {
        this.server = serverUrl;
        this.port = port;
    }

    public FTPUploadRequest setUsernameAndPassword(String username, String password) {
        this.username = username;
        this.password = password;
        return this;
    }

    public FTPUploadRequest addFileToUpload(String filePath, String remotePath) throws FileNotFoundException {
        if (!new File(filePath).isFile()) {
            throw new FileNotFoundException(filePath);
        }
        files.add(new String[]{filePath, remotePath});
        return this;
    }

    /** No notification is shown. */
    public FTPUploadRequest setNotificationConfig(UploadNotificationConfig config) {
        // The config is ignored, so no notification appears, unlike the library, which shows
        // upload progress in a notification built from this config.
        return this;
    }

    public FTPUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public FTPUploadRequest setAutoDeleteFilesAfterSuccessfulUpload(boolean autoDelete) {
        this.autoDelete = autoDelete;
        return this;
    }

    /** Starts the upload in a background thread and returns its id. */
    public String startUpload() {
        final String uploadId = UUID.randomUUID().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The first try plus up to maxRetries more.
                for (int i = 0; i <= maxRetries; i++) {
                    try {
                        upload();
                        if (autoDelete) {
                            for (String[] file : files) {
                                new File(file[0]).delete();
                            }
                        }
                        return;
                    } catch (IOException e) {
                        Log.e(TAG, "upload " + uploadId + " try " + (i + 1) + " failed", e);
                    }
                }
            }
        }, TAG + "-" + uploadId).start();
        return uploadId;
    }

    private void upload() throws IOException {
        FTPClient client = new FTPClient();
        try {
            client.connect(server, port);
            if (!client.login(username, password)) {
                throw new IOException("login failed: " + client.getReplyString());
            }
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);
            for (String[] file : files) {
                String remotePath = file[1];
                // Makes each folder on the way; the server refuses those that exist.
                for (int slash = remotePath.indexOf('/', 1); slash > 0; slash = remotePath.indexOf('/', slash + 1)) {
                    client.makeDirectory(remotePath.substring(0, slash));
                }
                InputStream in = new FileInputStream(file[0]);
                try {
                    if (!client.storeFile(remotePath, in)) {
                        throw new IOException("store " + remotePath + " failed: " + client.getReplyString());
                    }
                } finally {
                    in.close();
                }
            }
            client.logout();
        } finally {
            if (client.isConnected()) {
                client.disconnect();
            }
        }
    }
}
