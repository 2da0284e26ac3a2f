package kd.bos.login.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the platform's date utility: formats dates in local time.
 */
public class DateUtils {

    public static String formatDateTime(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
