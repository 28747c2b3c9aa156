package yo.host.ui.landscape;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import rs.lib.locale.RsLocale;

/**
 * Gets the storage permission a photo import needs, explaining it first with the title and message when
 * the system suggests so, then runs onGranted (or onDenied, which may be null). The id is the permission
 * request code.
 */
public class PhotoImportTask {
    // from API 33 the storage permission is never granted to an app that targets it; photos have their own
    private static final String PERMISSION = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE;

    private final Fragment myFragment;
    private final int myId;
    private final Runnable myOnGranted;
    private final Runnable myOnDenied;
    private final String myTitle;
    private final String myMessage;

    public PhotoImportTask(Fragment fragment, int id, Runnable onGranted, Runnable onDenied, String title, String message) {
        myFragment = fragment;
        myId = id;
        myOnGranted = onGranted;
        myOnDenied = onDenied;
        myTitle = title;
        myMessage = message;
    }

    public void start() {
        if (ContextCompat.checkSelfPermission(myFragment.getActivity(), PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            myOnGranted.run();
            return;
        }
        // The system suggests no rationale on a first request or after "don't ask again"; then its
        // dialog comes straight away.
        if (!myFragment.shouldShowRequestPermissionRationale(PERMISSION)) {
            request();
            return;
        }
        // The request is sent only on OK; dismissing this dialog runs neither callback.
        new AlertDialog.Builder(myFragment.getActivity())
                .setTitle(myTitle)
                .setMessage(myMessage)
                .setPositiveButton(RsLocale.get("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        request();
                    }
                })
                .show();
    }

    private void request() {
        // Asked through the fragment, so its onRequestPermissionsResult receives the answer and
        // must forward it here.
        myFragment.requestPermissions(new String[]{PERMISSION}, myId);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers to the fragment's other requests are ignored.
        if (requestCode != myId) {
            return;
        }
        // An empty result, as from a cancelled request, counts as denied.
        Runnable callback = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? myOnGranted : myOnDenied;
        if (callback != null) {
            callback.run();
        }
    }
}
