/*
 * Model for one day's opening hours, turning the raw day, start and end strings into a closed
 * check and a German display line. Both public methods follow the same steps. They set the
 * caller's time zone on the four static formatters, join day and time into one "yyyy-MM-dd
 * HH:mm:ss" string and parse it strictly. The formatters are shared by every instance, so the time
 * zone from the latest call stays set on them. Parse errors are logged and turned into a default
 * result.
 */
package de.prilevex.service.model;

import android.text.TextUtils;
import android.util.Log;

import de.prilevex.helper.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Weekday {

  /**
   * Shared across all Weekday instances, so the time zone a call sets stays in effect for the next
   * call, whatever its origin.
   */
  private static final SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
  private static final SimpleDateFormat outputDateFormat = new SimpleDateFormat("HH:mm", Locale.GERMANY);
  private static final SimpleDateFormat outputDateFormatShort = new SimpleDateFormat("HH:mm", Locale.GERMANY);

  String day;
  String start;
  String end;
  boolean open;

  static {
    // Strict parsing makes out-of-range fields such as hour 25 throw ParseException instead of
    // rolling over into the next day.
    inputDateFormat.setLenient(false);
  }

  public Weekday() {
    super();
  }

  public boolean isOpen() {
    return this.open;
  }

  /**
   * "Closed" means the current time lies outside the open interval (start, end). Exactly
   * at start or end also counts as closed. A parse failure returns false.
   */
  public boolean isCurrentlyClosed(TimeZone timeZone) {
    // Stays false when parsing fails, so unparsable hours are reported as not closed.
    boolean result = false;
    try {
      dateFormat.setTimeZone(timeZone);
      outputDateFormat.setTimeZone(timeZone);
      outputDateFormatShort.setTimeZone(timeZone);
      inputDateFormat.setTimeZone(timeZone);
      Date startDate = inputDateFormat.parse(String.format("%s %s", day.trim(), start.trim()));
      Date endDate = inputDateFormat.parse(String.format("%s %s", day.trim(), end.trim()));

      Date currentTime = new Date();
      // Example: start 08:00 and end 17:00. At 12:00 the time is after start and before end, so
      // the result is false (open). At exactly 17:00, before(end) is false, so the result is true
      // (closed).
      result = !((currentTime.after(startDate) && currentTime.before(endDate)));
    } catch (ParseException parseException) {
      Log.e(Weekday.class.getSimpleName(), "Could not parse opening time.", parseException);
    }

    return result;
  }

  public String getDate(TimeZone timeZone) {
    // Any empty field skips parsing and yields the empty string.
    if(!TextUtils.isEmpty(day) && !TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
      try {
        dateFormat.setTimeZone(timeZone);
        outputDateFormat.setTimeZone(timeZone);
        outputDateFormatShort.setTimeZone(timeZone);
        inputDateFormat.setTimeZone(timeZone);
        Date startDate = inputDateFormat.parse(String.format("%s %s", day.trim(), start.trim()));
        Date endDate = inputDateFormat.parse(String.format("%s %s", day.trim(), end.trim()));
        String toDay;
        // The checks run in order and the first match wins: today, then within one day, then two,
        // otherwise the plain dd.MM.yyyy date.
        if (DateUtils.isToday(startDate)) {
          toDay = "Heute";
        } else if (DateUtils.isWithinDaysFuture(startDate, 1)) {
          toDay = "Morgen";
        } else if (DateUtils.isWithinDaysFuture(startDate, 2)) {
          toDay = "Übermorgen";
        } else {
          toDay = dateFormat.format(startDate);
        }

        // Both formatters use the same HH:mm pattern. An open day gives, for example, "Heute:
        // 08:00 - 17:00 Uhr", and a closed day gives "Heute: geschlossen".
        return isOpen() ? String.format("%s: %s - %s Uhr", toDay, outputDateFormat.format(startDate), outputDateFormatShort.format(endDate)) : String.format("%s: geschlossen", toDay);
      } catch (ParseException parseException) {
        Log.e(Weekday.class.getSimpleName(), "Could not parse opening time.", parseException);
      }
    }

    return "";
  }

}
