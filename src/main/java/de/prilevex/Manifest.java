/*
 * Exposes the C2D_MESSAGE permission name as a constant for code references.
 */
package de.prilevex;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "de.prilevex.rmz.permission.C2D_MESSAGE";
  }
}
