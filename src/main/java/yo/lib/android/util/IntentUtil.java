package yo.lib.android.util;

import android.content.Intent;
import android.net.Uri;

import yo.host.options.AppFlags;

public class IntentUtil {

    /** Opens the app's store page, where the full version is bought. */
    public static Intent createExternalIntent() {
        // The Uri is whatever AppFlags.getShareSuffix() returns, parsed as it is.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(AppFlags.getShareSuffix()));
    }
}
