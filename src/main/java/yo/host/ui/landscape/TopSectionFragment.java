package yo.host.ui.landscape;

import android.support.v4.app.Fragment;

/**
 * The top section of the landscape organizer (empty here).
 */
public class TopSectionFragment extends Fragment {
}
