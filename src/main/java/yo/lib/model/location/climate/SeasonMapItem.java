package yo.lib.model.location.climate;

/**
 * A season that starts on a day of the year (month 0-based).
 */
public class SeasonMapItem {
    public String seasonId;
    public int month;
    public int day;

    public SeasonMapItem(String seasonId, int month, int day) {
        this.seasonId = seasonId;
        this.month = month;
        this.day = day;
    }

    public String toString() {
        // Prints the month 1-based: month 2, day 21 of season id "s" reads "3.21:s".
        return (month + 1) + "." + day + ":" + seasonId;
    }
}
