/*
 * Shares either a screenshot of the rendered stage with a generated weather caption, or the files
 * of a picture landscape, through Android share choosers. share() picks the path from the current
 * landscape's manifest type, and picture landscapes get a two-item dialog first. The screenshot
 * path shows a cancelable wait dialog, renders and reads a frame on the GL thread, then posts back
 * to the main thread to write a JPEG into the cache and launch the chooser. Landscapes whose id
 * starts with "http" are first zipped into a .yla archive on a worker task. The sharing,
 * cancelled, shareText and progressDialog fields carry state between these threads and steps.
 */
package yo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.MainThread;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rs.lib.Logger;
import rs.lib.RsSystem;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.geom.Size;
import rs.lib.gl.GlUtil;
import rs.lib.locale.CalendarNames;
import rs.lib.locale.RsLocale;
import rs.lib.task.WorkerTask;
import rs.lib.time.Moment;
import rs.lib.time.TimeRange;
import rs.lib.time.TimeUtil;
import rs.lib.unit.UnitManager;
import rs.lib.util.FileUtil;
import rs.lib.util.RsUtil;

import yo.app.view.StageView;
import yo.host.options.AppFlags;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.yodata.YoNumber;
import yo.lib.model.yodata.YoString;
import yo.lib.skyeraser.util.StreamUtil;
import yo.lib.utils.IoUtils;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.photo.PhotoLandscape;

public class ShareController {

    /**
     * Guards share() against re-entry; set before a wait dialog is shown and set back to false
     * only in dismissProgress.
     */
    private boolean sharing;
    private ActivityHost host;
    private AlertDialog progressDialog;
    /**
     * Written by shareScreenshot and read later by sendImage on the main thread, once the capture
     * has finished.
     */
    private String shareText;
    /**
     * Assigned only in buildShareText, so a direct shareScreenshot call sends the previous
     * subject, or null if none was built yet.
     */
    private String subject;
    /**
     * Reset to false at the start of each share that shows the wait dialog, set by cancelListener,
     * and read on the GL thread in captureScreen and on the main thread after capture.
     */
    private boolean cancelled;

    /**
     * Fires when the user cancels the wait dialog, for example with the back key. It only raises
     * the flag, and the running steps notice it at their next check.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancelled = true;
        }
    };

    public ShareController(ActivityHost host) {
        this.host = host;
    }

    /**
     * Entry point, main thread only. Picture landscapes get the choice dialog; any other type goes
     * straight to a screenshot share.
     */
    @MainThread
    public void share() {
        RsUtil.assertMainThread();
        if (this.sharing) {
            Logger.warn("Share requested while sharing, skipped");
            return;
        }
        StageView v = this.host.getApp().getView();
        LandscapeInfo info = v.stage.landscapeView.getLandscape().info;
        info.getLocalPath();
        String type = info.getManifest().getType();
        if (RsUtil.equal(type, "picture")) {
            showShareDialog();
        } else {
            shareTextOnly();
        }
    }

    /**
     * Item 0 shares the landscape itself and records an analytics event. Item 1 shares a
     * screenshot. No other index does anything.
     */
    private void showShareDialog() {
        final String[] items = { RsLocale.get("Landscape"), RsLocale.get("Full Screen") };
        AlertDialog.Builder b = new AlertDialog.Builder(this.host.getActivity());
        b.setTitle(RsLocale.get("Share"));
        b.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    shareLocalLandscape();
                    // Sent after shareLocalLandscape returns, whether or not it started a share.
                    yo.host.Host.geti().getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("sky_eraser")
                            .setAction("share")
                            .build());
                } else if (item == 1) {
                    shareTextOnly();
                }
            }
        });
        b.show();
    }

    /**
     * Builds the caption from the current moment, location and weather, then shares it with a
     * screenshot.
     */
    @MainThread
    private void shareTextOnly() {
        String text = buildShareText();
        shareScreenshot(text);
    }

    /**
     * Stores the caption and shows the wait dialog before capture. Capture is posted to the GL
     * thread because the frame must be rendered and read there.
     */
    @MainThread
    public void shareScreenshot(String text) {
        this.shareText = text;
        this.sharing = true;
        this.cancelled = false;
        showWaitDialog();
        this.host.getApp().glThread.post(new Runnable() {
            @Override
            public void run() {
                captureAndShare();
            }
        });
    }

    /**
     * A worker task writes every file in the landscape folder, found by its short id, into
     * "<manifest name>.yla" in the external cache. It sets a result only on success. The finish
     * listener then dismisses the dialog and shares the archive.
     */
    private void shareDownloadableLandscape(final LandscapeInfo info) {
        Logger.log("shareDownloadableLandscape: sharing "+info.getId());
        final WorkerTask<File> task = new WorkerTask<File>() {

            @Override
            protected void doRun() {
                Context context = host.getActivity();
                File landscapeDir = FileUtil.getDir(context, "landscape/"+PhotoLandscape.parseShortId(info.getId()));

                File dir = context.getExternalCacheDir();
                // Unlike the screenshot path, there is no fallback to the internal cache here, so
                // the task ends without a result.
                if (dir == null) {
                    Logger.log("shareDownloadableLandscape: can't get cache dir");
                    return;
                }

                String name = info.getManifest().getName();
                name += ".yla";
                File yla = new File(dir, name);
                if (yla.exists()) {
                    yla.delete();
                }

                // listFiles gives null when the folder is missing or unreadable; both that and an
                // empty folder end the task without a result.
                File[] fileList = landscapeDir.listFiles();
                if (fileList==null || fileList.length==0) {
                    Logger.log("shareDownloadableLandscape: can't get landscape file list");
                    return;
                }

                FileOutputStream fileOutputStream = null;
                FileInputStream fileInputStream = null;
                ZipOutputStream out = null;

                try {
                    fileOutputStream = new FileOutputStream(yla);
                    out = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));

                    //create zip
                    for (File file: fileList) {
                        fileInputStream = new FileInputStream(file);
                        out.putNextEntry(new ZipEntry(file.getName()));
                        StreamUtil.copy(fileInputStream, out);
                        IoUtils.closeSilently(fileInputStream);
                        // Cleared so the finally block closes only a stream that was still open
                        // when a failure happened.
                        fileInputStream = null;
                        out.closeEntry();
                    }

                    out.flush();
                } catch (IOException e) {
                    Logger.log("shareDownloadableLandscape: problem creating yla");
                    return;
                } finally {
                    IoUtils.closeSilently(fileInputStream);
                    // Closing the zip stream writes the archive's central directory and also
                    // closes the buffered and file streams beneath it.
                    IoUtils.closeSilently(out);
                }

                Logger.log("shareDownloadableLandscape: yla created");
                setResult(yla);
            }
        };
        task.onFinishSignal.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                // A null result means the archive was not created; a cancelled wait dialog ends the share.
                boolean success = task.getResult()!=null && !cancelled;
                dismissProgress(false);
                if (!success) return;
                String title = info.getManifest().getName();
                // Generated names are dropped from the caption. "landscape_12" gives "<app> |
                // Landscape", while "Beach" gives "<app> | Landscape | Beach".
                if (title != null && title.startsWith("landscape_")) {
                    title = null;
                }
                String text = RsLocale.get("YoWindow Weather") + " | " + RsLocale.get("Landscape");
                if(title != null) {
                    text += " | " + title;
                }
                shareLandscapeFile(text, task.getResult());
            }} );
        task.start();

    }

    /**
     * Does nothing for non-picture landscapes. Downloadable ones go through the archive task with
     * a wait dialog. Local ones share their local path as a file right away, without a wait dialog
     * and without setting sharing.
     */
    @MainThread
    private void shareLocalLandscape() {
        RsUtil.assertMainThread();

        StageView v = this.host.getApp().getView();
        LandscapeInfo myLandscapeInfo = v.stage.landscapeView.getLandscape().info;

        String type = myLandscapeInfo.getManifest().getType();
        if (!RsUtil.equal(type, "picture")) {
            return;
        }

        if (myLandscapeInfo.getId().startsWith("http")) {
            //it is downloadable landscape
            this.sharing = true;
            this.cancelled = false;
            showWaitDialog();
            shareDownloadableLandscape(myLandscapeInfo);
            return;
        }

        String id = myLandscapeInfo.getLocalPath();

        File sharedFolder = new File(id);

        String title = myLandscapeInfo.getManifest().getName();
        if (title != null && title.startsWith("landscape_")) {
            title = null;
        }

        String text = RsLocale.get("YoWindow Weather") + " | " + RsLocale.get("Landscape");
        if(title != null) {
            text += " | " + title;
        }

        shareLandscapeFile(text, sharedFolder);
    }

    /**
     * Sends a landscape file with a custom MIME type. The plain and HTML text extras carry a
     * fallback message for receivers without the app.
     */
    @MainThread
    private void shareLandscapeFile(String title, File yla) {
        Logger.log("shareLandscapeFile: "+yla.getAbsolutePath());
        RsUtil.assertMainThread();

        String fallbackText = RsLocale.get("YoWindow Weather app required to open the landscape.") + "\n"
        + RsLocale.get("Download YoWindow MomentWeather") + " https://download.example/app" + "\n";

        String fallbackHtml = RsLocale.get("YoWindow Weather app required to open the landscape.") + "\n<br/>"
                + "<a href=\"https://download.example/app\">Download YoWindow MomentWeather</a>" + "\n<br/>";

        Uri uri;
        String chooserTitle = RsLocale.get("Share");
        Intent sharingIntent = new Intent();

        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(yla);
        } else {
            try {
                uri = FileProvider.getUriForFile(this.host.getContext(), "yo.app.fileprovider", yla);
            } catch (IllegalArgumentException e) {
                Toast.makeText(this.host.getActivity(), RsLocale.get("Error"), Toast.LENGTH_SHORT).show();
                Logger.reportError("Unable to share landscape", String.format("file=%s,exists=%b,isFile=%b", yla.getAbsolutePath(), yla.exists(), yla.isFile()));
                return;
            }
        }
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, fallbackText);

        sharingIntent.putExtra(Intent.EXTRA_HTML_TEXT, fallbackHtml);
        sharingIntent.setType("application/yowindow");
        sharingIntent.setFlags(sharingIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 11 is the same one sendImage uses, so results from both kinds of share
        // arrive with one code.
        host.getActivity().startActivityForResult(Intent.createChooser(sharingIntent, chooserTitle), 11);
    }

    /**
     * The dialog is cancelable, so dismissing it runs cancelListener. It is kept in progressDialog
     * so that dismissProgress or hideDialog can remove it.
     */
    private void showWaitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
        builder.setMessage(RsLocale.get("Please wait..."))
                .setCancelable(true)
                .setTitle("YoWindow");
        builder.setOnCancelListener(this.cancelListener);
        this.progressDialog = builder.create();
        this.progressDialog.show();
    }

    /**
     * This is the only place sharing returns to false. Every path that shows the wait dialog must
     * end here, or later share() calls are skipped. The argument is not used.
     */
    private void dismissProgress(boolean cancelled) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        sharing = false;
    }

    /**
     * Runs on the GL thread. Only the pixel read happens here, and file work and intents move to
     * the main thread.
     */
    private void captureAndShare() {
        Bitmap bitmap = captureScreen();
        // the file is written and shared back on the main thread
        RsSystem.geti().mainThread.post(new Runnable() {
            @Override
            public void run() {
                // captureScreen returns null only after cancellation, so this check also keeps a
                // null bitmap away from saveBitmap and recycle.
                if (cancelled) {
                    dismissProgress(cancelled);
                    return;
                }
                Uri uri;
                Context context = host.getActivity();
                // Falls back to internal cache when external storage is unavailable. If both are
                // null, the share ends quietly.
                File cacheDir = context.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = context.getCacheDir();
                }
                if (cacheDir == null) {
                    dismissProgress(true);
                    return;
                }
                // A fixed name means each share overwrites the last screenshot. The leading slash
                // is harmless, because File(parent, child) resolves the child under the parent.
                File captureFile = new File(cacheDir, "/yowindow_screenshot.jpg");
                if (captureFile.exists()) {
                    captureFile.delete();
                }
                // A failed save is logged and ends the share.
                try {
                    saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, 100, captureFile.getAbsolutePath());
                } catch (Exception e) {
                    Logger.error("file save error...\n" + e);
                    Toast.makeText(host.getActivity(), RsLocale.get("Error"), Toast.LENGTH_SHORT).show();
                    // Frees the pixel memory on both the failure and success paths once the bitmap
                    // is no longer needed.
                    bitmap.recycle();
                    dismissProgress(true);
                    return;
                }

                bitmap.recycle();

                File imageFile = new File(captureFile.getAbsolutePath());
                if (Build.VERSION.SDK_INT < 24) {
                    uri = Uri.fromFile(imageFile);
                } else {
                    try {
                        uri = FileProvider.getUriForFile(host.getContext(), "yo.app.fileprovider", imageFile);
                    } catch (IllegalArgumentException e) {
                        Toast.makeText(host.getActivity(), RsLocale.get("Error"), Toast.LENGTH_SHORT).show();
                        Logger.reportError("Unable to share screenshot", String.format("file=%s,exists=%b,isFile=%b", imageFile.getAbsolutePath(), imageFile.exists(), imageFile.isFile()));
                        dismissProgress(true);
                        return;
                    }
                }
                sendImage(uri);
                // Runs after the chooser is launched, so the wait dialog stays up until the share
                // sheet replaces it.
                dismissProgress(cancelled);
            }
        });
    }

    /**
     * Launches a JPEG share carrying the stored subject and caption. The initial-intents extra is
     * an empty array, so the chooser gets no additional targets. host.beforeShare runs right
     * before the launch.
     */
    private void sendImage(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_SUBJECT, this.subject);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        List<Intent> intents = new ArrayList<Intent>();

        Intent chooserIntent = Intent.createChooser(intent, RsLocale.get("Share"));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));

        this.host.beforeShare();
        this.host.startActivityForResult(chooserIntent, 11);
    }

    /**
     * Hides the dialog and forgets it without changing sharing or cancelled.
     */
    public void hideDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.hide();
            this.progressDialog = null;
        }
    }

    /**
     * Also sets subject as a side effect. For a live moment in Paris with 21 degrees and a clear
     * sky, the result is "Paris" plus a newline, then the formatted temperature, ", Clear", then
     * ", #<app name> <suffix>". If the temperature is missing and the sky description is present,
     * the weather line starts with ", ".
     */
    private String buildShareText() {
        MomentModel momentModel = this.host.getAppModel().getMomentModel();
        Moment moment = momentModel.moment;
        Location location = momentModel.location;
        String locationTitle = location.getInfo().formatTitle();
        this.subject = RsLocale.get("YoWindow Weather") + ": " + locationTitle;
        String text;
        if (moment.isLive()) {
            text = locationTitle;
        } else if (moment.isToday()) {
            text = RsLocale.format("Today in {0} (forecast)", locationTitle);
        }
        else if (moment.isTomorrow()) {
            text = RsLocale.format("Tomorrow in {0} (forecast)", locationTitle);
        }
        else {
            // The local time gives the month and day shown, and the GMT time is tested against the
            // forecast range. A moment outside the range, or with no range, gets "Location, Month
            // Day" instead.
            long t = moment.getLocalTimeMs();
            long dt = moment.getGmtTime();
            String month = CalendarNames.getMonthNames().get(TimeUtil.getMonth(t)) + " " + TimeUtil.getDayOfMonth(t);
            TimeRange range = location.weather.forecast.getTimeRangeGmt();
            boolean isForecast = range != null && range.contains(dt);
            if (isForecast) {
                // The weekday list is zero-based, so TimeUtil.getDayOfWeek is taken to be
                // one-based here.
                String d = (String) CalendarNames.getWeekdayNames().get(TimeUtil.getDayOfWeek(t) - 1);
                text = RsLocale.format("Weather forecast for {0} in {1}", d + " (" + month + ")", locationTitle);
            }
            else {
                text = locationTitle + ", " + month;
            }
        }

        MomentWeather weather = momentModel.weather;
        if (weather.have) {
            String weatherText = "";
            YoNumber temperature = weather.temperature;
            if (temperature.isProvided()) {
                weatherText += UnitManager.geti().formatValue("temperature", temperature.getValue(), true);
            }
            YoString skyDescription = weather.sky.description;
            if (skyDescription.isProvided()) {
                weatherText += ", " + RsLocale.get(skyDescription.getValue());
            }
            text += "\n" + weatherText;
        }
        text += ", #"+ RsLocale.get("YoWindow Weather") + " " + AppFlags.getShareSuffix();
        return text;
    }

    /**
     * Forces a render with a null GL handle so the buffer holds the current frame, then reads the
     * whole viewport. cancelled is checked after each costly step so a cancelled share can stop
     * early. Alpha is turned off because the image is saved as JPEG.
     */
    private Bitmap captureScreen() {
        StageView sv = this.host.getApp().getView();
        sv.getRenderer().onDrawFrame(null);
        if (this.cancelled) {
            return null;
        }

        Size viewport = sv.getViewportSize();
        Bitmap result = GlUtil.readBitmap(0, 0, viewport.getWidth(), viewport.getHeight());
        if (this.cancelled) {
            return null;
        }
        result.setHasAlpha(false);
        return result;
    }

    /**
     * The stream is closed even when compress or flush throws, and the exception still reaches the
     * caller.
     */
    protected void saveBitmap(Bitmap b, Bitmap.CompressFormat format, int quality, String fileName) throws IOException {
        FileOutputStream fos = new FileOutputStream(fileName);
        try {
            b.compress(format, quality, fos);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * Has no body, so calling it releases nothing.
     */
    public void release() {
    }

    /**
     * The wait dialog is built on the main activity rather than on host.getActivity().
     */
    private MainActivity getMainActivity() {
        return this.host.getMainActivity();
    }
}
