/*
 * Downloads one URL into a file on a background thread, resuming from the end of an existing file
 * with an HTTP Range request, and reports the result through DownloadListener on the thread that
 * built the object. The constructor stores its arguments and starts the thread as its last step.
 * run() checks free external storage against the reported content length and streams the body into
 * the file. It reopens the connection at the current offset whenever the stream ends early, and
 * deletes the file on failure. The connection and both streams are kept in fields so
 * closeStreams() can release whichever were opened, from the finally block, no matter which step
 * failed.
 */
package com.selririx.transfer;

import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import com.selririx.sdk.Logger2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file form server in background on separate thread and notifies the
 * calling application once completed.
 */
public final class HttpDownloader extends Thread {

    public interface DownloadListener {
        void dataDownloaded(boolean succeeded, String path, String url, Object tag);
    }

    String url = null;
    private String saveDir = null, fileName = null;
    DownloadListener listener = null;
    Object tag = null;
    /**
     * Becomes true only after the full content length has been read, or when an existing file is
     * accepted without a body; the finally block uses it to decide whether the file is kept and
     * whether the listener gets a path.
     */
    boolean downloaded = false;
    /**
     * Created on the constructing thread, so that thread must have a Looper; the final listener
     * call is posted to it.
     */
    private Handler handler = new Handler();
    private HttpURLConnection connection = null;
    private BufferedInputStream inputStream = null;
    private FileOutputStream outputStream = null;


    /*
     * The listener is notified of success or failure of the download.
     * saveDir - This is the local directory where the
     * file has to be stored.
     */
    public HttpDownloader(DownloadListener listener, String url, String saveDir, String fileName, Object tag) {
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.listener = listener;
        this.tag = tag;
        // Started last so that run() sees every field already assigned.
        start();
    }

    @Override
    public void run() {
        File file = null;

        try {
            Logger2.logInfo("1 :: HTTP DOWNLOAD REQUEST:\n\tSERVER: " + url);

            // Create the path directory if not exists.
            File directory = new File(saveDir);
            // The result is not checked; a directory that cannot be made shows up later as an
            // exception when the file is opened for writing, which ends in the catch.
            directory.mkdirs();

            // Create the file at the specified path.
            file = new File(directory, fileName);

            boolean appendingDataToExistingFile = file.exists() == true;
            long totalBytesAlreadyRead = 0;

            // Resume from the end of an already existing file.
            if (appendingDataToExistingFile) {
                // The offset is the existing length, e.g. a 400-byte file gives a Range of
                // "bytes=400-"; with no file the Range is "bytes=0-", the whole resource.
                totalBytesAlreadyRead = file.length();
            }

            URL downloadUrl = new URL(url);
            connection = (HttpURLConnection) downloadUrl.openConnection();
            connection.setRequestProperty("Range", "bytes=" + totalBytesAlreadyRead + "-");
            connection.setDoInput(true);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            connection.connect();

            Logger2.logError("1 :: totalBytesAlreadyRead = " + totalBytesAlreadyRead +
                    " Content length = " + connection.getContentLength());

            // getContentLength() is -1 when unknown; on a 206 answer it counts only the remaining
            // bytes, so totalBytes is what this run must read, not the size of the finished file.
            if (connection.getContentLength() > 0) {
                long totalBytes = connection.getContentLength();
                long totalBytesRead = 0;

                // If sd card not present, or no space left on the device
                long freeBytes = -1;

                // Free space is measured on the external storage root whatever saveDir is, e.g.
                // 1000 available blocks of 4096 bytes give 4,096,000 bytes; when storage is not
                // mounted freeBytes stays -1 and the next check fails.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File root = Environment.getExternalStorageDirectory();
                    StatFs stat = new StatFs(root.getPath());
                    long blockSize = stat.getBlockSize();
                    long availableBlocks = stat.getAvailableBlocks();
                    freeBytes = availableBlocks * blockSize;
                }

                if (freeBytes < 0 || freeBytes < totalBytes) {
                    throw new FileNotFoundException("HHttpUtils :: Either SD card not present OR no space left on device");
                }

                // A server that ignores the Range and answers 200 sends the whole body, so the
                // file is rewritten from the start, e.g. an existing 400-byte file with a
                // 1000-byte 200 response is replaced by 1000 new bytes instead of growing to 1400.
                if (appendingDataToExistingFile && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    appendingDataToExistingFile = false;
                    totalBytesAlreadyRead = 0;
                }

                inputStream = new BufferedInputStream(connection.getInputStream());

                // Reads in chunks of up to 100 KiB.
                byte buffer[] = new byte[100 * 1024];
                outputStream = new FileOutputStream(file, appendingDataToExistingFile);

                Logger2.logInfo("1 :: HTTP DOWNLOAD REQUEST:\n\tContent length: " + totalBytes +
                        " bytes\n\tData downloaded: " + totalBytesAlreadyRead + " bytes");

                while (totalBytesRead < totalBytes) {
                    int bytesRead = inputStream.read(buffer);

                    // read() returned -1 before totalBytes arrived, so the connection is reopened
                    // at the offset reached so far and reading goes on toward the original
                    // totalBytes.
                    if (bytesRead < 0) {
                        Logger2.logInfo("2 :: HTTP DOWNLOAD REQUEST: End of stream reached.");
                        inputStream.close();

                        // Close connection and re open it to make sure that it is open
                        // and we can read from it.
                        connection.disconnect();
                        connection = (HttpURLConnection) downloadUrl.openConnection();

                        Logger2.logInfo("2 :: HTTP DOWNLOAD REQUEST:\n\tSERVER: " + url);
                        // The new offset counts bytes from earlier runs plus this run, e.g. 400
                        // already on disk and 250 read now give "bytes=650-".
                        connection.setRequestProperty("Range", "bytes=" + (totalBytesAlreadyRead + totalBytesRead) + "-");
                        connection.setDoInput(true);
                        connection.setConnectTimeout(20000);
                        connection.setReadTimeout(30000);
                        connection.connect();

                        Logger2.logInfo("2 :: HTTP DOWNLOAD REQUEST:\n\tContent length: " + totalBytes +
                                " bytes\n\tData downloaded: " + totalBytesRead + " bytes");

                        inputStream = new BufferedInputStream(connection.getInputStream());
                        continue;
                    }

                    // The count is raised before the write; a failing write still ends in the
                    // catch, so downloaded stays false.
                    totalBytesRead += bytesRead;
                    Logger2.logInfo("3 :: HTTP DOWNLOAD REQUEST: Downloaded " + totalBytesRead + " bytes.");
                    outputStream.write(buffer, 0, bytesRead);
                }

                downloaded = true;
            } else {
                // With a zero or unknown length nothing is read, and the result is a success only
                // if the file is already on disk.
                if (file.exists() == true) {
                    downloaded = true;
                }
            }
        } catch (Exception e) {
            // Any exception here, including the FileNotFoundException from the space check, leaves
            // downloaded false.
            Logger2.logException(e);
        } finally {
            closeStreams();

            if (!downloaded) {
                // This also removes a partial file that existed before this run, so the next
                // attempt starts again from byte zero.
                file.delete();
            }

            final String path = downloaded ? file.getAbsolutePath() : null;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the handler's thread; path is null whenever downloaded is false.
                    listener.dataDownloaded(downloaded, path, url, tag);

                    Logger2.logError("Lets join with Http Download thread");
                    try {
                        // Waits for this download thread to end, which follows right after run()
                        // posts this Runnable.
                        join();
                    } catch (InterruptedException e) {
                        Logger2.logException(e);
                    }
                    Logger2.logError("Joined with Http Download thread");
                }
            });
        }
    }

    /**
     * To close the connection and streams on the file.
     */
    private void closeStreams() {
        // Each resource is closed in its own try so a failure on one does not skip the rest;
        // connection holds the latest one opened, including any reopened after an early end of
        // stream.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }

        if (connection != null) {
            connection.disconnect();
        }
    }
}
