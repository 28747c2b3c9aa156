/*
 * Describes one request for location info, made either by id or by coordinates; the constructor
 * chosen decides which. Flags for background and forced updates are set afterwards.
 */
package yo.lib.model.location;

/**
 * What to ask the server for: a location id, or else the place nearest to coordinates.
 */
public class ServerLocationInfoRequest {
    /**
     * Read here only by toString.
     */
    public String clientItem;
    public boolean background;
    private String myId;
    /**
     * NaN means "no coordinates"; the id constructor leaves both NaN, so haveCoordinates() is
     * false for it.
     */
    private double myLatitude = Double.NaN;
    private double myLongitude = Double.NaN;
    private boolean myIsForceUpdate;

    public ServerLocationInfoRequest(String id) {
        myId = id;
    }

    public ServerLocationInfoRequest(double latitude, double longitude) {
        myLatitude = latitude;
        myLongitude = longitude;
    }

    public String getId() {
        return myId;
    }

    /**
     * Both values must be set; one NaN is enough to give false.
     */
    public boolean haveCoordinates() {
        return !Double.isNaN(myLatitude) && !Double.isNaN(myLongitude);
    }

    public double getLatitude() {
        return myLatitude;
    }

    public double getLongitude() {
        return myLongitude;
    }

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean value) {
        background = value;
    }

    public boolean isForceUpdate() {
        return myIsForceUpdate;
    }

    public void setForceUpdate(boolean value) {
        myIsForceUpdate = value;
    }

    public String toString() {
        return "id=" + myId + ", lat=" + myLatitude + ", lon=" + myLongitude + ", background=" + background
                + ", force=" + myIsForceUpdate + ", clientItem=" + clientItem;
    }
}
