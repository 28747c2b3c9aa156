package yo.widget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The home-screen widgets and the location each one shows, kept in the "widgets" node of the options:
 * {widget: [{id: 12, locationId: "gn:2640729"}]}.
 */
public class WidgetController {
    /**
     * Insertion-ordered, so writeJson writes the widgets back in the order they were read.
     */
    private final Map<Integer, String> myLocationIds = new LinkedHashMap<>();

    public void readJson(JSONObject json) throws JSONException {
        // A read replaces the contents rather than merging. A missing array leaves the map empty.
        myLocationIds.clear();
        JSONArray array = json.optJSONArray("widget");
        if (array == null) return;
        for (int i = 0; i < array.length(); i++) {
            JSONObject widget = array.getJSONObject(i);
            // getInt throws for a missing or non-numeric id. A repeated id keeps its first
            // position and takes the later location. A missing location is stored as null.
            myLocationIds.put(widget.getInt("id"), widget.optString("locationId", null));
        }
    }

    public void writeJson(JSONObject json) throws JSONException {
        JSONArray array = new JSONArray();
        for (Map.Entry<Integer, String> entry : myLocationIds.entrySet()) {
            JSONObject widget = new JSONObject();
            widget.put("id", entry.getKey());
            // A null location drops the key, which reads back as null.
            widget.put("locationId", entry.getValue());
            array.put(widget);
        }
        json.put("widget", array);
    }

    /** The ids of the locations the widgets show. */
    public List<String> getLocationIds() {
        List<String> ids = new ArrayList<>();
        for (String id : myLocationIds.values()) {
            // Widgets with no location are skipped. A location shared by two widgets is listed
            // twice.
            if (id != null) ids.add(id);
        }
        return ids;
    }
}
