/*
 * Holds a month and year as display strings with a "month / year" label and a tag, and orders
 * entries newest first by comparing their text.
 */
package de.quasania.quasania.user;

import app.log.AppResourceHolder;
import app.sync.AppUtils;

public final class MonthYearEntry implements Comparable {

	public final String name;
	public final String year;
	public final String month;
	public final String label;
	public final String tag;

	public MonthYearEntry(final String name, final Integer month, final Integer year, final String tag) {

		this.name = name;
		this.year = String.valueOf(year);
		this.month = AppUtils.getInstance().twoDigits(month);
		label = this.month + " / " + this.year;
		this.tag = tag;

	}

	// Sorts newest entries first
	@Override
	public final int compareTo(final Object o) {

		try {

			MonthYearEntry oMonthYearEntry = (MonthYearEntry) o;

			// The argument order is reversed so that later dates sort first. For example, with
			// this entry at 2020/12 and the other at 2021/03, "2021/03".compareTo("2020/12") is
			// positive, so this entry sorts after the other one.
			return (oMonthYearEntry.year + "/" + oMonthYearEntry.month).compareTo((year + "/" + month));

		} catch (final Exception e) {

			// An argument of another type, or null, fails the cast, is logged, and falls through
			// to compare as equal.
			AppResourceHolder.getInstance().logException(e);

		}

		return 0;

	}

}
