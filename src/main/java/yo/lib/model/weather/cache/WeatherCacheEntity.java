/*
 * One cached weather response, keyed by location, request and provider id. It holds the parsed
 * model, the last error, download times, the server's max-age and a station id. Expiry is measured
 * from the last successful download rather than the last attempt, so a failed attempt does not
 * renew the entity. The save-pending flag is transient and is not written by
 * WeatherDatabaseHolder.
 */
package yo.lib.model.weather.cache;

import rs.lib.RsError;
import rs.lib.time.TimeUtil;

import yo.lib.model.weather.WeatherModel;

/**
 * One cached weather response (a row of the weather database).
 */
public class WeatherCacheEntity {
    /** Used when the server sent no max-age. */
    public static final int DEFAULT_EXPIRE_AGE_SEC = 30 * 60;

    private final String myLocationId;
    private final String myRequestId;
    private final String myProviderId;
    private WeatherModel myWeatherModel;
    private RsError myError;
    /**
     * Time of the last attempt, whether it succeeded or not.
     */
    private long myDownloadTime;
    /**
     * 0 means no successful download yet, which always counts as expired.
     */
    private long mySuccessfulDownloadTime;
    /**
     * -1 until set; any value of 0 or less falls back to DEFAULT_EXPIRE_AGE_SEC.
     */
    private int myExpireAgeSec = -1;
    private String myStationId;
    private transient boolean mySavePending;

    public WeatherCacheEntity(String locationId, String requestId, String providerId) {
        myLocationId = locationId;
        myRequestId = requestId;
        myProviderId = providerId;
    }

    public String getLocationId() {
        return myLocationId;
    }

    public String getRequestId() {
        return myRequestId;
    }

    public String getProviderId() {
        return myProviderId;
    }

    public WeatherModel getWeatherModel() {
        return myWeatherModel;
    }

    public void setWeatherModel(WeatherModel model) {
        myWeatherModel = model;
    }

    public RsError getError() {
        return myError;
    }

    public void setError(RsError error) {
        myError = error;
    }

    public long getDownloadTime() {
        return myDownloadTime;
    }

    public void setDownloadTime(long time) {
        myDownloadTime = time;
    }

    /**
     * Returns the raw time as a long in milliseconds.
     */
    public long getSuccessfulDownloadTimeAsDate() {
        return mySuccessfulDownloadTime;
    }

    public void setSuccessfulDownloadTime(long time) {
        mySuccessfulDownloadTime = time;
    }

    public int getExpireAgeSec() {
        return myExpireAgeSec;
    }

    public void setExpireAgeSec(int sec) {
        myExpireAgeSec = sec;
    }

    public String getStationId() {
        return myStationId;
    }

    public void setStationId(String stationId) {
        myStationId = stationId;
    }

    public boolean isSavePending() {
        return mySavePending;
    }

    public void setSavePending(boolean value) {
        mySavePending = value;
    }

    public boolean isExpired() {
        // Expired when there was never a success, or once now is past the expire time; at exactly
        // the expire time the entity still counts as fresh.
        return mySuccessfulDownloadTime == 0 || TimeUtil.getCurrentTime() > getExpireTime();
    }

    /** GMT time when the weather should be downloaded again. */
    public long getExpireTime() {
        // e.g. a max-age of 600 with success at t gives t + 600000 ms, while -1 gives t + 1800000;
        // the 1000L keeps the multiplication in long.
        int age = myExpireAgeSec > 0 ? myExpireAgeSec : DEFAULT_EXPIRE_AGE_SEC;
        return mySuccessfulDownloadTime + age * 1000L;
    }

    public String toString() {
        return "locationId=" + myLocationId + ", requestId=" + myRequestId + ", providerId=" + myProviderId
                + ", downloadTime=" + EntityTypeConverter.downloadTimeToString(myDownloadTime)
                + ", successfulDownloadTime=" + EntityTypeConverter.downloadTimeToString(mySuccessfulDownloadTime)
                + ", expireAgeSec=" + myExpireAgeSec + ", error=" + (myError == null ? null : myError.getId());
    }

    public interface Callback {
        void run(WeatherCacheEntity entity);
    }
}
