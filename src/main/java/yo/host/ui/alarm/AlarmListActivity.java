/*
 * A screen that only sets its localized title on create; start opens it with a plain intent.
 */
package yo.host.ui.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import rs.lib.locale.RsLocale;

import yo.host.Host;
import yo.lib.android.BaseActivity;

/**
 * The alarm list screen.
 */
public class AlarmListActivity extends BaseActivity {

    public AlarmListActivity() {
        // Needs Host to exist already, which App.onCreate ensures before any screen opens.
        super(Host.geti().app);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, AlarmListActivity.class));
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setTitle(RsLocale.get("Alarm Clock"));
    }
}
