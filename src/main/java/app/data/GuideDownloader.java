package app.data;

import android.app.ProgressDialog;

import app.imagecache.PlayerApiClient;

import com.valbelor.xtremeplay.prp.Models.GuideProv;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.DialogUtils;
import com.valbelor.xtremeplay.prp.Utils.UrlFetcher;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

/**
 * This class is responsible in downloading xmltv epg guide from the server
 * and saving it to app folder with proper name. It also shows the download
 * progress to the user.
 * DialogUtils class is responsible in updating UI.
 */
public class GuideDownloader implements Runnable {

    // This defines the guide details index used to determine the url to be picked
    // from a list of urls. List object is defined in this class to facilitate url referencing.
    private int guideIndex;

    // This is an integer to store size of bytes to be downloaded. It is used as the
    // maximum of the progress dialog and shown next to the downloaded size.
    private int totalBytes = 0;

    /**
     * This is an instance field that is never reset, so it keeps growing across downloadTo calls
     * on one instance.
     */
    private long downloadedBytes = 0;
    // This variable defines the context / activity bearing this class so that it can refer UI.
    private AppCompatActivity activity;

    // Finally this is the list containing guide/ xmltv details such as guide urls & names.
    List<GuideProv> guides = new ArrayList<>();

    private ProgressDialog progressDialog;


    public GuideDownloader(AppCompatActivity activity, int guideIndex) {
        // Initiate and initialize the class with a given activity & the index of
        // a guide url in the guides list.
        this.activity = activity;
        this.guideIndex = guideIndex;
    }

    // This method is responsible for formatting bytesize to a human-readable
    // form of size with 2decimal points and original size unit such as KB, MB, GB...
    private String formatBytes(long bytes) {
        long kb = 1024; // kilo bytes
        long mb = kb * 1024; // mega bytes
        long gb = mb * 1024; // bytes in a gigabyte
        long tb = gb * 1024; // bytes in a TeraByte

        NumberFormat formatter = new DecimalFormat();
        // For example, 1100 bytes is 1100/1024 = 1.07421875, which is shown as "1.07 KB".
        formatter.setMaximumFractionDigits(2);
        double size = bytes;
        String term;
        try {
            // The if-foresting method to first determine the size category according to the
            // passed bytesize of number given, and then format in that category.
            if (size < kb) {
                term = " Byte";
                // Values below 1024 are printed as whole bytes, for example "512 Byte".
                return formatter.format(bytes) + term;

            } else if (size < mb) {
                size /= kb;
                term = " KB";
                return formatter.format(size) + term;

            } else if (size < gb) {
                size = size / (mb);
                term = " MB";
                return formatter.format(size) + term;

            } else if (size < tb) {
                size = size / (gb);
                term = " GB";
                return formatter.format(size) + term;

            } else {
                size = size / (tb);
                term = " TB";
                return formatter.format(size) + term;
            }

        } catch (Exception e) {
            // Even after much disability, a number can be formatted as in Bytes thereby
            // ensuring good robustness for method.
            return bytes + " Byte";
        }
    }

    // This method is responsible for actually setting and initializing the download stream
    // to download the actual guide file from a server.
    private void download() {
        String urlPath = new PlayerApiClient().buildXmltvUrl(activity);
        // The list starts empty on each instance, so on the first run guideIndex must be 0. Any
        // other index throws before the try.
        guides.add(new GuideProv("EPGList", urlPath,"epg.xml"));
        // This is the temporal GuideProv object to be used depending on the guideIndex passed
        // in the class.
        GuideProv guide = guides.get(guideIndex);
        try {

            // Fetch the guide url with UrlFetcher and use the length of the result as
            // the total size.
            try {
            // Determine the size of bytes in the guide/xmltv file from the url, and assign it
            // to the totalBytes.
                totalBytes = UrlFetcher.fetch(guide.getUrl()).length();
            // Create the progress dialog on the UI thread; for small guide files the dialog
            // is dismissed instead of being sized.
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = DialogUtils.showProgressDialog(activity,
                                activity.getString(R.string.epg_download_title),
                                totalBytes);
                        // The dialog is kept and sized only for guides longer than 1024; smaller
                        // ones have it dismissed at once.
                        if (totalBytes>1024){
                            progressDialog.setMax(totalBytes);}
                        else { DialogUtils.dismiss(activity, progressDialog);}
                    }
                });

                // This is the method to download the guide file from the url to the user's app
                // folder for later retrieval and accessibility.
                downloadTo(activity, FavoritesFlags.filesDir + "/" + guide.getFile() , guide.getUrl());


            } catch (MalformedURLException e) {
                e.printStackTrace();
                DialogUtils.dismiss(this.activity, progressDialog);
            } catch (IOException e) {
                e.printStackTrace();
                DialogUtils.dismiss(this.activity, progressDialog);
            }

        } finally {
            // Always dismiss the dialog at the end, read on the UI thread: a short download can
            // end before the dialog posted above is made.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismiss(activity, progressDialog);
                }
            });
        }
    }

    // This method downloads any given file from a given url to the user's folder at given path.
    private void downloadTo(final AppCompatActivity activity, String file, String url) {
        // This is to hold the bytes read for each instance of the read process in
        // displaying corresponding values (bytes) to the UI progress dialog.
        int totalRead = 0;

        // Open an input stream to the url and a file stream to the target path;
        // both are closed when done.
        try (BufferedInputStream input = new BufferedInputStream(
                    new URL(url).openStream());
             FileOutputStream output = new FileOutputStream(file)) {
            // Read in chunks of 1024 bytes.
            byte buffer[] = new byte[1024];

            // Number of bytes read in this pass.
            int bytesRead;
            // read returns up to 1024 bytes per pass and -1 at end of stream.
            while ((bytesRead = input.read(buffer, 0, 1024)) != -1) {
                // Write the chunk to the file.
                output.write(buffer, 0, bytesRead);
                // Actually keep count of the data bytes for display to the UI.
                totalRead += bytesRead;
                downloadedBytes += bytesRead;
                // A count above Integer.MAX_VALUE makes parseInt throw, which ends the download
                // through the catch below.
                final int progress = Integer.parseInt(String.valueOf(downloadedBytes));
                // For example, 524288 of 1258291 shows "512 KB/1.2 MB".
                final String message = formatBytes(totalRead)+"/"+this.formatBytes(totalBytes);
                // The dialog is read on the UI thread, after the one posted in download is made.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.setProgress(activity, progressDialog, progress);
                        DialogUtils.setMessage(activity, progressDialog, message);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.dismiss(activity, progressDialog);
        }
    }

    @Override
    public void run() {
        // This does network I/O, so it must run off the main thread; Android throws
        // NetworkOnMainThreadException otherwise.
        download();
    }
}
