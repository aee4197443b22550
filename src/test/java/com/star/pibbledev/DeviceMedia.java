/*
 * Stand-in for the device's media store and media framework in tests: pictures and videos a test makes (or has put
 * on the device) as real files (JPEG through javax.imageio, MP4 through the host's ffmpeg), listed in a MediaStore
 * provider (authority "media") that the app's PhotoDirectoryLoader and the profile's photo picker query, and a media
 * player that knows each file's length and frame size (ffprobe) the way the device's player reports them.
 */
package com.star.pibbledev;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

public final class DeviceMedia {

    private DeviceMedia() {
    }

    private static Provider provider;

    /** Registers the media store and the media player's knowledge of files for this test. */
    public static void install() {
        provider = Robolectric.setupContentProvider(Provider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = ReflectionHelpers.getField(source, "dataSource");
            return new ShadowMediaPlayer.MediaInfo(probe(path)[2], 0);
        });
    }

    /** Closes the media store of the test. */
    public static void uninstall() {
        if (provider != null) provider.shutdown();
        provider = null;
    }

    /** A JPEG of one colour in the camera folder, listed in the media store; returns its path. */
    public static String addImage(Context context, String name, int width, int height, Color color) {
        return addImage(context, "Camera", name, width, height, color);
    }

    /** A JPEG of one colour in a folder of DCIM, listed in the media store; returns its path. */
    public static String addImage(Context context, String folder, String name, int width, int height, Color color) {
        File file = new File(folder(folder), name);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        try {
            if (!ImageIO.write(image, "jpg", file)) throw new IOException("no JPEG writer");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, "image/jpeg");
        return file.getPath();
    }

    /** An MP4 (ffmpeg's test picture) in the camera folder, listed in the media store; returns its path. */
    public static String addVideo(Context context, String name, int width, int height, int seconds) {
        File file = new File(folder("Camera"), name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=10",
                "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", "-c:v", "libx264", "-preset", "ultrafast", file.getPath());
        insert(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, "video/mp4");
        return file.getPath();
    }

    /** Width, height and length in ms of a video (or picture) file, as ffprobe reads it. */
    public static int[] probe(String path) {
        List<String> lines = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "default=noprint_wrappers=1", path);
        int width = 0, height = 0, duration = 0;
        for (String line : lines) {
            String[] pair = line.split("=", 2);
            if (pair.length < 2 || pair[1].equals("N/A")) continue;
            if (pair[0].equals("width")) width = Integer.parseInt(pair[1]);
            if (pair[0].equals("height")) height = Integer.parseInt(pair[1]);
            if (pair[0].equals("duration")) duration = (int) Math.round(Double.parseDouble(pair[1]) * 1000);
        }
        return new int[]{width, height, duration};
    }

    private static File folder(String name) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IllegalStateException("no folder " + folder);
        return folder;
    }

    /** Lists a picture file that is already on the device in the media store. */
    public static void addImage(Context context, File file) {
        insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
    }

    private static void insert(Context context, Uri table, File file, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        context.getContentResolver().insert(table, values);
    }

    private static List<String> run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            List<String> lines = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) lines.add(line);
            }
            if (process.waitFor() != 0) throw new IllegalStateException(String.join(" ", command) + ": " + lines);
            return lines;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The media store's files table. An insert into .../images/... or .../video/... scans the file as the device's
     * scanner does: media type, title, folder (bucket), date added, and for a video its length.
     */
    public static class Provider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, date_added INTEGER,"
                    + " media_type INTEGER, mime_type TEXT, title TEXT, _display_name TEXT, duration INTEGER,"
                    + " bucket_id TEXT, bucket_display_name TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String where = selection;
            if (uri.getPath().contains("/images/")) { // a table of images lists the image files alone
                String images = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                where = where == null || where.isEmpty() ? images : "(" + where + ") AND " + images;
            }
            return db.query("files", projection, where, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
            boolean video = uri.getPath().contains("/video/");
            ContentValues row = new ContentValues(values);
            String name = file.getName();
            row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, video
                    ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            row.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            row.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(file.getParentFile().getPath().toLowerCase(Locale.ROOT).hashCode()));
            row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000 + nextOrder++);
            row.put(MediaStore.MediaColumns.DURATION, video ? probe(file.getPath())[2] : 0);
            long id = db.insert("files", null, row);
            return ContentUris.withAppendedId(uri, id);
        }

        /** Later inserts sort as newer even within one second. */
        private int nextOrder = 0;

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return db.update("files", values, selection, selectionArgs);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return db.delete("files", selection, selectionArgs);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public void shutdown() {
            db.close();
        }
    }
}
