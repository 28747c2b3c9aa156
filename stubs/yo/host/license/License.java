// Stand-in for the store licence check: always unpaid with the purchase offered; only a test's setInfo() changes it.
package yo.host.license;

import rs.lib.event.Event;
import rs.lib.event.Signal;

public class License {
    public final Signal onChange = new Signal();
    private LicenseInfo myInfo = new LicenseInfo(false, true, false);

    public LicenseInfo getInfo() {
        return myInfo;
    }

    public void setInfo(LicenseInfo info) {
        myInfo = info;
        onChange.dispatch(new Event("change"));
    }
}
