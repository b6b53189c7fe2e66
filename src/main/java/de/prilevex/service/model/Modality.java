/*
 * Model for the four imaging modalities of a waiting-ticker response, each a ModalityType holding
 * its show flag, day count and Examinations. The @SerializedName keys carry the full display
 * labels, including spaces and parentheses such as "Kernspintomographie (MRT)", which field names
 * could not hold.
 */
package de.prilevex.service.model;

import com.google.gson.annotations.SerializedName;

public class Modality {

  @SerializedName("Kernspintomographie (MRT)")
  ModalityType kernspintomographie;

  @SerializedName("Computertomographie (CT)")
  ModalityType computertomographie;

  @SerializedName("Mammographie")
  ModalityType mammographie;

  @SerializedName("Nuklearmedizin")
  ModalityType nuklearmedizin;

  public Modality() {
    super();
  }

  public ModalityType getKernspintomographie() {
    return kernspintomographie;
  }

  public ModalityType getComputertomographie() {
    return computertomographie;
  }

  public ModalityType getMammographie() {
    return mammographie;
  }

  public ModalityType getNuklearmedizin() {
    return nuklearmedizin;
  }
}
