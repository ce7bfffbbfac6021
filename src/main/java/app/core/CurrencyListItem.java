/*
 * Immutable value for one currency row: a code, a symbol, and flags for whether a symbol exists
 * and whether the row is enabled, read through public fields or two getters.
 */
package app.core;

import app.text.StringBuilderHelper;

public final class CurrencyListItem {

  public final String currencyCode;
  public final String currencySymbol;
  public final boolean hasSymbol;
  public final boolean enabled;

  public CurrencyListItem (String currencyCode, String currencySymbol, boolean hasSymbol, boolean enabled) {
    this.currencyCode = currencyCode;
    this.currencySymbol = currencySymbol;
    this.hasSymbol = hasSymbol;
    this.enabled = enabled;
  }

  @Override
  public final String toString () {
    // Only the code and symbol are printed, so two items that differ only in hasSymbol or enabled
    // produce the same text.
    return StringBuilderHelper.appendAndBuild ((new StringBuilder ("CurrencyListItem{currencyCode='")).append (currencyCode).append ("', currencySymbol='"), currencySymbol, "'}");
  }

  public final String getCurrencyCode () {
    return currencyCode;
  }

  public final String getCurrencySymbol () {
    return currencySymbol;
  }
}
