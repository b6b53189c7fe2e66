package de.prilevex.service.model;

/**
 * One examination of a modality in the waiting ticker; read like ModalityType's "show" and "days".
 */
public class Examination {

  boolean show;
  int days;

  public Examination() {
    super();
  }

  public boolean isShow() {
    return show;
  }

  public int getDays() {
    return days;
  }
}
