package com.bumptech.glide;

import app.core.CurrencyListItem;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TreeMap;

/**
 * The app's currency and country tables (kept under this short name): the currencies with their
 * symbols, and per country its currency, whether numbers use a decimal dot and whether dates put
 * the month first.
 */
public final class c_2 {

    /**
     * Country code to CurrencyListItem(currency code, currency symbol, decimal dot, month first);
     * filled by {@link #f()}.
     */
    public static HashMap I;

    private static LinkedHashMap currencies;

    /**
     * Currency codes met in the user's notes; the notes list adds those it finds and then rebuilds
     * the list of {@link #h(boolean)}.
     */
    public static HashSet<String> M;

    private static ArrayList currencyList;

    /**
     * The currency of the device's locale, "EUR" when the locale has none.
     */
    public static String i() {
        try {
            Currency currency = Currency.getInstance(Locale.getDefault());
            if (currency != null) {
                return currency.getCurrencyCode();
            }
        } catch (Exception ignored) {
            // a locale without a country has no currency
        }
        return "EUR";
    }

    /**
     * Every currency code with its symbol, ordered by code.
     */
    public static synchronized LinkedHashMap j() {
        if (currencies == null) {
            TreeMap<String, CurrencyListItem> sorted = new TreeMap<>();
            for (Currency currency : Currency.getAvailableCurrencies()) {
                String code = currency.getCurrencyCode();
                String symbol = currency.getSymbol();
                sorted.put(code, new CurrencyListItem(code, symbol, !code.equals(symbol), true));
            }
            currencies = new LinkedHashMap(sorted);
        }
        return currencies;
    }

    /**
     * The currencies that the notes offer to choose from: every currency of {@link #j()}, then the
     * codes in {@link #M} that none of them has. Built on the first call and when rebuild is set.
     */
    public static synchronized ArrayList h(boolean rebuild) {
        if (currencyList == null || rebuild) {
            LinkedHashMap known = j();
            ArrayList list = new ArrayList(known.values());
            if (M != null) {
                for (String code : M) {
                    if (!known.containsKey(code)) {
                        list.add(new CurrencyListItem(code, code, false, true));
                    }
                }
            }
            currencyList = list;
        }
        return currencyList;
    }

    /**
     * Fills {@link #I} from the locales the device knows; the first locale of a country decides.
     */
    public static synchronized void f() {
        HashMap table = new HashMap();
        for (Locale locale : Locale.getAvailableLocales()) {
            String country = locale.getCountry();
            if (country.length() != 2 || table.containsKey(country)) {
                continue;
            }
            String currencyCode = null;
            String symbol = null;
            try {
                Currency currency = Currency.getInstance(locale);
                currencyCode = currency.getCurrencyCode();
                symbol = currency.getSymbol(locale);
            } catch (Exception ignored) {
                // no currency for this country
            }
            boolean decimalDot = new DecimalFormatSymbols(locale).getDecimalSeparator() == '.';
            boolean monthFirst = false;
            DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, locale);
            if (format instanceof SimpleDateFormat) {
                String pattern = ((SimpleDateFormat) format).toPattern();
                int month = pattern.indexOf('M');
                int day = pattern.indexOf('d');
                monthFirst = month >= 0 && day >= 0 && month < day;
            }
            table.put(country, new CurrencyListItem(currencyCode, symbol, decimalDot, monthFirst));
        }
        I = table;
    }
}
