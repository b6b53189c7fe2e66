/*
 * Plain holder for the timezone string that WeekdayResult carries alongside the opening hours.
 */
package de.prilevex.service.model;

public class Configuration {
  String timezone;

  public Configuration() {
    super();
  }

  public String getTimezone() {
    return this.timezone;
  }
}
