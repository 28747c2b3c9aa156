package yo.lib.model.location.climate;

import java.util.ArrayList;
import java.util.List;

import rs.lib.time.TimeUtil;

/**
 * The yearly sequence of seasons, read from "MM.DD:season/MM.DD:season/...", starts in date order.
 */
public class SeasonMap {
    public static final String SEASON_SPRING = "spring";
    public static final String SEASON_SUMMER = "summer";
    public static final String SEASON_AUTUMN = "autumn";
    public static final String SEASON_NAKED = "naked";
    public static final String SEASON_WINTER = "winter";

    private final List<SeasonMapItem> mySequence = new ArrayList<>();

    public SeasonMap(String text) {
        // A null text gives an empty sequence.
        if (text == null) return;
        for (String part : text.split("/")) {
            String[] kv = part.split(":");
            String[] md = kv[0].split("\\.");
            // Months become zero-based: "04.01:spring" gives month 3, day 1. A part without ":" or
            // "." throws.
            mySequence.add(new SeasonMapItem(kv[1].trim(), Integer.parseInt(md[0].trim()) - 1, Integer.parseInt(md[1].trim())));
        }
    }

    public List<SeasonMapItem> getSequence() {
        return mySequence;
    }

    /** Index of the season in force on the date; before the first start the last season of the year goes on. */
    public int findSeasonIndex(long date) {
        // The sequence must be in date order, because the last start on or before the date wins.
        // An empty map gives -1.
        int key = dayKey(date);
        int result = mySequence.size() - 1;
        for (int i = 0; i < mySequence.size(); i++) {
            if (itemKey(mySequence.get(i)) <= key) result = i;
        }
        return result;
    }

    /**
     * The neighbour season (before or after the one at index) whose boundary is nearer to the date.
     */
    public SeasonMapItem findClosestSeasonToDate(int index, long date) {
        int n = mySequence.size();
        SeasonMapItem prev = mySequence.get((index - 1 + n) % n);
        SeasonMapItem next = mySequence.get((index + 1) % n);
        int key = dayKey(date);
        // 372 is 12 × 31, the span of keys in a year, so the modulo wraps across the new year.
        int sinceStart = (key - itemKey(mySequence.get(index)) + 372) % 372;
        int untilNext = (itemKey(next) - key + 372) % 372;
        // On a tie the previous season is returned.
        return sinceStart <= untilNext ? prev : next;
    }

    private static int dayKey(long date) {
        // Months count 31 days each, so keys rise through the year: zero-based month 1 with day 15
        // gives 46.
        return TimeUtil.getMonth(date) * 31 + TimeUtil.getDayOfMonth(date);
    }

    private static int itemKey(SeasonMapItem item) {
        return item.month * 31 + item.day;
    }

    public String toString() {
        return mySequence.toString();
    }
}
