/*
 * Model for the examination groups within one modality, as returned by the waiting-ticker service.
 * Each of the six fields is bound to a JSON key through @SerializedName, so keys with umlauts or
 * other spellings such as "Wirbelsäule" or "Schilddrüse" land in ASCII-named fields. The getters
 * only read the bound fields back.
 */
package de.prilevex.service.model;

import com.google.gson.annotations.SerializedName;

public class Examinations {

  @SerializedName("Kopf")
  Examination Kopf;

  @SerializedName("Wirbelsäule")
  Examination wirbelsaeule;

  @SerializedName("Knie")
  Examination Knie;

  @SerializedName("Skelett")
  Examination Skelett;

  @SerializedName("Schilddrüse")
  Examination Schilddruese;

  @SerializedName("Andere")
  Examination Andere;

  public Examinations() {
    super();
  }

  public Examination getKopf() {
    return Kopf;
  }

  public Examination getWirbelsaeule() {
    return wirbelsaeule;
  }

  public Examination getKnie() {
    return Knie;
  }

  public Examination getSkelett() {
    return Skelett;
  }

  public Examination getSchilddruese() {
    return Schilddruese;
  }

  public Examination getAndere() {
    return Andere;
  }
}
