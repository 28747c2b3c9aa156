package yo.lib.model.location.moment;

import rs.lib.time.TimeUtil;

public class EasterDateFinder {

    /**
     * Easter Sunday of the year (a local date at 0:00); western = Gregorian, otherwise the Orthodox date (years 1900-2099).
     */
    public static long find(int year, boolean western) {
        int month;
        int day;
        if (western) {
            int a = year % 19, b = year / 100, c = year % 100, d = b / 4, e = b % 4;
            int f = (b + 8) / 25, g = (b - f + 1) / 3, h = (19 * a + b - d - g + 15) % 30;
            int i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7, m = (a + 11 * h + 22 * l) / 451;
            // Gregorian computus giving a 1-based month and day. For 2024, h = 4, l = 5, m = 0, so
            // 123 / 31 = 3 and 123 % 31 + 1 = 31: March 31.
            month = (h + l - 7 * m + 114) / 31;
            day = (h + l - 7 * m + 114) % 31 + 1;
        } else {
            int a = year % 4, b = year % 7, c = year % 19, d = (19 * c + 15) % 30, e = (2 * a + 4 * b - d + 34) % 7;
            // Julian date, then 13 days later in the Gregorian calendar.
            int julianDay = (d + e + 114) % 31 + 1 + 13;
            month = (d + e + 114) / 31;
            // Adding 13 days can run past the Julian month's end. For 2024, d + e + 114 = 145
            // gives month 4, day 35, which wraps to May 5.
            int monthDays = month == 3 ? 31 : 30;
            if (julianDay > monthDays) {
                julianDay -= monthDays;
                month++;
            }
            day = julianDay;
        }
        // month is 1-based here (3 = March); makeTime takes it 0-based.
        return TimeUtil.makeTime(year, month - 1, day, 0, 0, 0);
    }
}
