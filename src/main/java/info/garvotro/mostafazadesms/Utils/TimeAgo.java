package info.garvotro.mostafazadesms.Utils;

import java.util.concurrent.TimeUnit;

/**
 * Elapsed time as Persian text in its largest whole unit, such as "3 ساعت پیش".
 */
public class TimeAgo {
    private static final long[] UNITS = {TimeUnit.DAYS.toMillis(365), TimeUnit.DAYS.toMillis(30),
            TimeUnit.DAYS.toMillis(1), TimeUnit.HOURS.toMillis(1), TimeUnit.MINUTES.toMillis(1),
            TimeUnit.SECONDS.toMillis(1)};
    private static final String[] NAMES = {"سال", "ماه", "روز", "ساعت", "دقیقه", "ثانیه"};

    public static String toDuration(long duration) {
        int unit = 0;
        while (unit < UNITS.length - 1 && duration < UNITS[unit]) {
            unit++;
        }
        return duration / UNITS[unit] + " " + NAMES[unit] + " پیش";
    }
}
