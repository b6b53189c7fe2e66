package de.prilevex.service.model;

/**
 * The field names are the JSON keys. A missing "show" or "days" key leaves the default false or 0,
 * so absence cannot be told apart from an explicit value.
 */
public class ModalityType {

  Examinations examinations;
  boolean show;
  int days;

  public ModalityType() {
    super();
  }

  /**
   * Should this modality be shown to the user?
   * 
   * @return The show state of the modality
   */
  public boolean isShow() {
    return show;
  }

  /**
   * Number of days for this modality.
   * 
   * @return the number of days for this modality
   */
  public int getDays() {
    return days;
  }

  /**
   * The examinations within this modality.
   * 
   * @return All examination groups.
   */
  public Examinations getExaminations() {
    return examinations;
  }
}
