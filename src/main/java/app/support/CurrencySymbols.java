/*
 * Maps each currency to a locale that uses it, so symbols are shown the way that locale writes
 * them. The map is built once when the class loads, and getCurrencySymbol reads it.
 */
package app.support;

import android.text.TextUtils;

import app.log.AppResourceHolder;
import app.sync.SortComparator;

import java.util.Currency;
import java.util.Locale;
import java.util.TreeMap;

public abstract class CurrencySymbols {
    public static final TreeMap currencyLocales = new TreeMap<Currency, Locale>(new SortComparator(4));

    static {
        for (Locale locale : Locale.getAvailableLocales()) {
            try {
                // Locales with no country have no currency, so Currency.getInstance throws for
                // them and they are skipped.
                currencyLocales.put(Currency.getInstance(locale), locale);
            } catch (Exception e) {
            }
        }
    }

    public static String getCurrencySymbol(String currencyCode) {
        try {
            Currency currencyInstance = Currency.getInstance(currencyCode);
            // A code missing from the map gives a null locale, so getSymbol throws; that case and
            // unknown codes return the code itself. A blank symbol also falls back to the code.
            String symbol = currencyInstance.getSymbol((Locale) currencyLocales.get(currencyInstance));
            return TextUtils.isEmpty(symbol.trim()) ? currencyCode : symbol;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return currencyCode;
        }
    }
}
