/*
 * Tracks the selected location id, resolves "#home" through the LocationManager, and keeps the
 * LocationInfo and LocationWeather for the resolved id. Changes from the weather, the info, the
 * manager and the info download are gathered into one pending LocationDelta through requestDelta
 * and sent as a single change event by apply, after which a new delta starts. When the selected id
 * has no info in the collection yet, a download task is started; the weather hears of the switch
 * when that task finishes. dispose unhooks its listeners from the manager, the info and the
 * weather.
 */
package yo.lib.model.location;

import rs.lib.RsSystem;
import rs.lib.ThreadController;
import rs.lib.astronomy.SunMoonStateComputer;
import rs.lib.event.ObjectEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;

import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.location.weather.LocationWeatherDelta;
import rs.lib.task.TaskEvent;

/**
 * The location the app shows: an id (or "#home"), its info and its weather. onChange carries a LocationDelta.
 */
public class Location {
    public Signal onChange = new Signal();
    public LocationWeather weather;
    private final LocationManager myManager;
    private final String myName;
    private String myId;
    private String myResolvedId;
    private LocationInfo myInfo;
    private LocationDelta myDelta;
    private SunMoonStateComputer mySunMoonStateComputer;
    private LocationInfoDownloadTask myInfoTask;

    private EventListener onWeatherChange = new EventListener() {
        public void onEvent(Event e) {
            // The weather's own delta rides in the pending delta, which is sent at once.
            requestDelta().weather = (LocationWeatherDelta) ((ObjectEvent) e).data;
            apply();
        }
    };

    private EventListener onInfoChange = new EventListener() {
        public void onEvent(Event e) {
            LocationInfoDelta delta = (LocationInfoDelta) ((ObjectEvent) e).data;
            // A provider the server reported (a "server" delta) is bookkeeping; it doesn't call for new weather.
            if (delta.all) weather.onLocationInfoChange(delta);
            requestDelta().info = true;
            myDelta.infoDelta = delta;
            apply();
        }
    };

    private EventListener onManagerChange = new EventListener() {
        public void onEvent(Event e) {
            // Only a location following "#home" reacts; one selected by a plain id ignores manager
            // changes.
            if (!LocationManager.ID_HOME.equals(myId)) return;
            String id = myManager.resolveHomeId();
            // A null resolution or the current id changes nothing; otherwise select sees a new
            // resolved id and switches, sending home and switched in one delta.
            if (id != null && !id.equals(myResolvedId)) {
                requestDelta().home = true;
                select(myId);
            }
        }
    };

    private EventListener onInfoTaskFinish = new EventListener() {
        public void onEvent(Event e) {
            LocationInfoDownloadTask task = (LocationInfoDownloadTask) ((TaskEvent) e).getTask();
            // A task superseded by a later loadInfo is ignored.
            if (task != myInfoTask) return;
            myInfoTask = null;
            // Nothing to do if the selection was cleared or info is already set, e.g. after a
            // later select of a known id.
            if (myResolvedId == null || myInfo != null) return;
            setInfo(LocationInfoCollection.geti().get(myResolvedId));
            // If the collection still has no info for the id, no delta is sent.
            if (myInfo == null) return;
            weather.onLocationSwitch();
            requestDelta().info = true;
            apply();
        }
    };

    public Location(LocationManager manager, String name) {
        myManager = manager;
        myName = name;
        weather = new LocationWeather(this);
        weather.onChange.add(onWeatherChange);
        // Paired with the removal in dispose.
        manager.onChange.add(onManagerChange);
    }

    public void dispose() {
        myManager.onChange.remove(onManagerChange);
        // setInfo(null) also unhooks the info listener.
        setInfo(null);
        weather.onChange.remove(onWeatherChange);
        weather.dispose();
        // weather is null after dispose, so nothing that touches it may run afterwards.
        weather = null;
    }

    /**
     * Switches to a location id or "#home". An id the app doesn't know yet is downloaded from the server.
     */
    public void select(String id) {
        myId = id;
        String resolvedId = myManager.resolveId(id);
        // Reselecting the same resolved id only updates myId and sends nothing; e.g.
        // select("#home") when home resolves to the current id.
        if (resolvedId != null && resolvedId.equals(myResolvedId)) return;
        myResolvedId = resolvedId;
        // A null resolution clears the info, and no download starts.
        setInfo(resolvedId == null ? null : LocationInfoCollection.geti().get(resolvedId));
        requestDelta().switched = true;
        myDelta.all = true;
        // The weather hears of the switch now when info is known, otherwise from onInfoTaskFinish
        // once the download ends.
        if (myInfo != null) weather.onLocationSwitch();
        else if (resolvedId != null) loadInfo(resolvedId);
        // The switch is announced before downloaded info arrives; listeners see null info until a
        // later delta with info set.
        apply();
    }

    private void loadInfo(String id) {
        // Replacing myInfoTask makes any earlier task's finish be ignored.
        myInfoTask = new LocationInfoDownloadTask(new ServerLocationInfoRequest(id), myManager);
        myInfoTask.onFinishSignal.addOnce(onInfoTaskFinish);
        myInfoTask.start();
    }

    private void setInfo(LocationInfo info) {
        // Moves the change listener from the old info to the new one, so only the current info
        // reports.
        if (myInfo != null) myInfo.onChange.remove(onInfoChange);
        myInfo = info;
        if (myInfo != null) myInfo.onChange.add(onInfoChange);
    }

    public LocationDelta requestDelta() {
        // Created lazily; every change until the next apply marks this same delta.
        if (myDelta == null) myDelta = new LocationDelta();
        return myDelta;
    }

    public void apply() {
        LocationDelta delta = myDelta;
        if (delta == null) return;
        // Cleared before dispatch, so a listener that calls requestDelta and apply starts a fresh
        // delta instead of altering the one being sent.
        myDelta = null;
        onChange.dispatch(new ObjectEvent("change", delta));
    }

    /** The selected id, possibly "#home". */
    public String getId() {
        return myId;
    }

    public String getResolvedId() {
        return myResolvedId;
    }

    public LocationInfo getInfo() {
        return myInfo;
    }

    /** The season forced for this location, or null. */
    public String getSeasonId() {
        return myInfo == null ? null : myInfo.getSeasonId();
    }

    public ThreadController getThreadController() {
        return RsSystem.geti().mainThread;
    }

    public SunMoonStateComputer requestSunMoonStateComputer() {
        if (mySunMoonStateComputer == null) mySunMoonStateComputer = new SunMoonStateComputer();
        return mySunMoonStateComputer;
    }

    /** Night is when the sun is below the horizon. */
    public boolean isNightAtGmt(long gmt) {
        // Without info there is no position, so the result is false.
        if (myInfo == null) return false;
        SunMoonStateComputer computer = requestSunMoonStateComputer();
        // The computer is shared and its gmt is overwritten on each call.
        computer.setGmt(gmt);
        // Only a negative sun elevation counts as night; exactly 0 is day.
        return computer.compute(myInfo.getEarthPosition()).sunPosition.elevation < 0;
    }

    public String toString() {
        return "Location " + myName + ", id=" + myId + ", resolvedId=" + myResolvedId;
    }
}
