package yo.host.ui.landscape.viewmodel.model;

import android.net.Uri;
import android.os.Bundle;

/**
 * An action the screen starts for the view model; the code is also the request code of its result.
 */
public class ActionEvent {
    public static final int CAMERA = 2;
    public static final int GALLERY = 3;
    public static final int EXTERNAL = 4;
    public static final int PROPERTIES = 5;
    public static final int SHARE = 6;
    public static final int EDIT = 7;
    public static final int EDIT_CURRENT = 8;
    public static final int NEW_PHOTO = 9;
    public static final int OPEN_URI = 10;

    /**
     * One of the constants above; since it doubles as the request code, each action's result comes
     * back under this same number.
     */
    public int code;
    public Uri uri;
    public Bundle extras;

    public ActionEvent(int code, Uri uri, Bundle extras) {
        this.code = code;
        this.uri = uri;
        this.extras = extras;
    }
}
