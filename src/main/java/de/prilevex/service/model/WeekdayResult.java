package de.prilevex.service.model;

/**
 * Top-level result of OpeningBaseRequest: the array of Weekday entries plus the Configuration held
 * in the field conf, whose timezone the callers need for Weekday.
 */
public class WeekdayResult {

  Weekday[] weekdays;
  Configuration conf;

  public WeekdayResult() {
    super();
  }

  public Weekday[] getWeekdays() {
    return weekdays;
  }

  public Configuration getConfiguration() {
    return conf;
  }
}
