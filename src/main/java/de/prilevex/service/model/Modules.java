/*
 * Model telling which optional app modules (newsletter, waiting ticker, opening hours) are
 * available, as delivered through ModulesRequest. The flags sit in a nested AvailableModules
 * object. Every has* method reads through availableModules, so that object must be populated
 * before any of them is called.
 */
package de.prilevex.service.model;

public class Modules {

  protected class AvailableModules {
    boolean newsletter;
    boolean waitingTicker;
    boolean openingHours;

    public AvailableModules() {
      super();
    }
  }

  AvailableModules availableModules;

  public Modules() {
    super();
  }

  public boolean hasNewsletter() {
    return availableModules.newsletter;
  }

  public boolean hasWaitingTicker() {
    return availableModules.waitingTicker;
  }

  public boolean hasOpeningHours() {
    return availableModules.openingHours;
  }
}
