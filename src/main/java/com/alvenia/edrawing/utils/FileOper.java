/*
 * Static helpers for the app's files on external storage. They create a timestamped folder under
 * the Edrawing root, test whether a folder holds PNG files, delete or rename files and folders
 * with Toast feedback, save a Bitmap and ask the media scanner to index it, and list the CANVAS
 * stroke folder. Every path is rebuilt from Environment.getExternalStorageDirectory() on each
 * call, so no state is shared between methods. Methods that show a Toast need a Context that can
 * display one. getStrokeFileNames relies on getStrokeFilePath creating the folder before it is
 * listed.
 */
package com.alvenia.edrawing.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileOper {

    /**
     * Appended directly to the storage root path, so it carries a slash on both sides.
     */
    public static final String ROOT_FOLDER = "/Edrawing/";

    private static final String TAG = FileOper.class.getSimpleName();

    /**
     * create a folder by current time
     */
    public static String createNewFolderByTime() {
        // mkdirs creates the Edrawing root as well if it is missing. The folder name ends in the
        // current time in milliseconds, so calls made in different milliseconds get different
        // folders.
        String rootPath = Environment.getExternalStorageDirectory().getPath() + ROOT_FOLDER;
        File file = new File(rootPath + "/untitled_" + System.currentTimeMillis());
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getPath();
    }

    /**
     * 查看目录下是否有图片文件
     */
    public static boolean hasImageInFolder(String path) {
        // Returns false for a missing path, and for a path whose listFiles gives null, such as a
        // plain file. Otherwise it stops at the first entry that checkIsImageFile accepts.
        File folder = new File(path);
        if (!folder.exists()) {
            return false;
        }
        File[] listFiles = folder.listFiles();
        if (listFiles == null) {
            return false;
        }

        for (File f : listFiles) { // 遍历所有文件
            if(checkIsImageFile(f.getPath())) {
                return true;
            }
        }
        return false; // 没有图片
    }

    /**
     * 判断是否是图片文件
     */
    public static boolean checkIsImageFile(String fName) {
        // The extension is the text after the last dot, lower-cased, so "a.PNG" gives "png" and is
        // accepted. A name with no dot gives lastIndexOf -1, so the whole lower-cased name is
        // compared. Only png counts as an image here.
        boolean isImageFile = false;

        // 获取扩展名
        String extName = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

        if (extName.equals("png")) {
            isImageFile = true;
        }
        return isImageFile;
    }

    /**
     * delete spec file
     */
    public static void deleteFile(Context context,File delFile){
        // The Toast reports success whenever the file existed, without checking the boolean that
        // delete returns.
        if (delFile.exists()) {
            delFile.delete();
            Toast.makeText(context, "Delete Succeed", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(context, "Delete Failure", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * delete folder
     * @param file
     * @return
     */
    public static boolean deleteFolder(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory. The
        // method returns true whether or not any delete succeeded, and a missing path is simply
        // skipped.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
            else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File f : files) {
                    deleteFolder(f);
                }
            }
            file.delete();
        }
        return true;
    }

    /**
     * Rename the old file to the new path
     * @param oldfolderPath
     * @param newfolderPath
     */
    public static void renameToNewFile(Context context,String oldfolderPath,String newfolderPath){
        // renameTo's boolean picks the success or failure Toast. A missing source gets its own
        // message and is never passed to renameTo.
        File oldfolder = new File(oldfolderPath);
        if (oldfolder.exists()) {
            File dest = new File(newfolderPath);
            if(oldfolder.renameTo(dest)){
                Toast.makeText(context, "Update Succeed", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, "Update Failure", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(context, "File does not exist", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Save images to the SD card, notify the system to update the gallery broadcast after saving
     * @return true, Save Success; False Save failure
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap,String currentPhotoPath) {
        // Any existing file at the path is removed first, so the stream writes a fresh file.
        FileOutputStream out = null;
        File photoFile = new File(currentPhotoPath);
        if (photoFile.exists()) {
            photoFile.delete();
        }
        try {

            out = new FileOutputStream(currentPhotoPath);
            try {
                // The bitmap is always encoded as JPEG at quality 100, whatever extension the path
                // has. The finally block closes the stream even if compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }

        } catch (FileNotFoundException e) {
            Log.i(TAG, "Save Failure");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            Log.i(TAG, "Save Failure");
            e.printStackTrace();
            return false;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + currentPhotoPath)));

        Log.d(TAG, "Save Succeed:" + currentPhotoPath);
        return true;
    }

    /**
     * Get handwritten Bitmap
     */
    public Bitmap[] getStrokeBitmaps() {
        String path = getStrokeFilePath();
        Bitmap[] bitmaps = new Bitmap[100];
        File f = new File(path);
        File[] files = f.listFiles();
        for (int i = 0; i<files.length; i++) {
            if (files[i].exists()) {
            }
        }
        return bitmaps;

    }

    /**
     * Get handwritten file name
     */
    public String[] getStrokeFileNames() {
        // Names come back in listFiles order, with one slot per entry; a slot stays null if that
        // entry no longer exists when checked.
        File f = new File(getStrokeFilePath());
        File[] files = f.listFiles();
        String[] fileNames = new String[files.length];

        for (int i = 0; i < files.length; i++) {
            if (files[i].exists()) {
                Log.e("fileName:", files[i].getName());
                fileNames[i] = files[i].getName();
            }
        }
        String[] realNames = new String[files.length];
        for (int i = 0; i < realNames.length; i++) {
            realNames[i] = fileNames[i];
        }
        return realNames;
    }

    /**
     * Get the handwritten file address
     */
    public static String getStrokeFilePath() {
        // The returned path ends with a slash. Creating the folder here lets callers list it
        // straight away.
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/CANVAS/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

}
