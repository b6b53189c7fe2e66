/*
 * Top-level result of WaitingTickerRequest, wrapping the Modality object held in the field
 * modalities.
 */
package de.prilevex.service.model;

public class ModalityResult {

  Modality modalities;

  public ModalityResult() {
    super();
  }

  public Modality getModalities() {
    return modalities;
  }
}
