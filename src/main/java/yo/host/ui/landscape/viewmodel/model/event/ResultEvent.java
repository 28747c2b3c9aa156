/*
 * Carries a result code and a landscape id; writeTo copies only the id into an intent under
 * "landscapeId", leaving the code to the caller.
 */
package yo.host.ui.landscape.viewmodel.model.event;

import android.content.Intent;

/**
 * The screen's result: the landscape the user picked.
 */
public class ResultEvent {
    public static final String EXTRA_LANDSCAPE_ID = "landscapeId";

    public int resultCode;
    public String landscapeId;

    public ResultEvent(int resultCode, String landscapeId) {
        this.resultCode = resultCode;
        this.landscapeId = landscapeId;
    }

    public void writeTo(Intent intent) {
        intent.putExtra(EXTRA_LANDSCAPE_ID, landscapeId);
    }
}
