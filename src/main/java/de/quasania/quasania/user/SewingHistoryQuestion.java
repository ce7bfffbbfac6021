/*
 * Describes one sewing-history question with German and English texts, a parent id, a sort order
 * and a numeric mode. The language getters return the German text only for the exact code "DE",
 * and the English text for anything else, including null. Modes fall into overlapping groups:
 * groups one, two and three by position within a block, and the mid and late groups by range.
 * Static tests check a bare mode number, and instance twins check the stored mode.
 */
package de.quasania.quasania.user;

import java.io.Serializable;

import app.core.PreloadDefaults;

public class SewingHistoryQuestion
		implements Serializable, Comparable<Object>, PreloadDefaults {

	private static final long serialVersionUID = -1859022274175692647L;

	private int id, questionMode;
	private Integer parent, order;
	private String germanTitle, germanQuestion, germanQuestionDate, germanHint, englishTitle, englishQuestion,
			englishQuestionDate, englishHint;

	public SewingHistoryQuestion(int id, int questionMode, Integer parent, String title, String question,
			String questionDate, String hint, String engTitle, String engQuestion, String engQuestionDate,
			String engHint, int order) {
		this.id = id;
		this.questionMode = questionMode;
		this.parent = parent;
		germanTitle = title;
		germanQuestion = question;
		germanHint = hint;
		// The int parameter is boxed here, so order is never null after construction.
		this.order = order;
		germanQuestionDate = questionDate;
		englishTitle = engTitle;
		englishQuestion = engQuestion;
		englishQuestionDate = engQuestionDate;
		englishHint = engHint;
	}

	@Override
	public final int compareTo(Object cmp) { // zum Sortieren auf Basis des order
												// int
		try {
			// Sorts ascending by order. If the argument fails the cast, the pair counts as equal
			// and nothing is logged.
			return order.compareTo(((SewingHistoryQuestion) cmp).order);
		} catch (Exception ce) {
			return 0;
		}
	}

	public final String getTitleFor(String lang) {
		// The comparison is case-sensitive, so "de" selects the English title.
		return "DE".equals(lang) ? germanTitle : englishTitle;
	}

	public final String getQuestion(String lang) {
		return "DE".equals(lang) ? germanQuestion : englishQuestion;
	}

	public final String getQuestionDate(String lang) {
		return "DE".equals(lang) ? germanQuestionDate : englishQuestionDate;
	}

	public final String getHint(String lang) {
		return "DE".equals(lang) ? germanHint : englishHint;
	}

	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder("SewingHistoryQuestion{");
		sb.append("id=").append(id);
		sb.append(", questionMode=").append(questionMode);
		sb.append(", parent=").append(parent);
		sb.append(", order=").append(order);
		sb.append(", title='").append(germanTitle).append('\'');
		sb.append(", question='").append(germanQuestion).append('\'');
		sb.append(", questionDate='").append(germanQuestionDate).append('\'');
		sb.append(", hint='").append(germanHint).append('\'');
		sb.append(", english title='").append(englishTitle).append('\'');
		sb.append(", english question='").append(englishQuestion).append('\'');
		sb.append(", english questionDate='").append(englishQuestionDate).append('\'');
		sb.append(", english hint='").append(englishHint).append('\'');
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Groups one, two and three each take one mode from each of the blocks 0-2, 3-5, 7-9 and
	 * 11-13. For example, mode 8 is in group two and mode 11 is in group one. Modes 6, 10 and 14
	 * belong to none of the three.
	 */
	public static boolean isGroupOne(int questModus) {
		return (questModus == 0 || questModus == 3
				|| questModus == 7
				|| questModus == 11);
	}

	public static boolean isGroupTwo(int questModus) {
		return (questModus == 1 || questModus == 4
				|| questModus == 8
				|| questModus == 12);
	}

	public static boolean isGroupThree(int questModus) {
		return (questModus == 2 || questModus == 5
				|| questModus == 9
				|| questModus == 13);
	}

	/**
	 * Late covers modes 11 to 14 and mid covers 7 to 10, so mode 12 is late but not mid.
	 */
	public static boolean isLateGroup(int questModus) {
		return (questModus == 11 || questModus == 12
				|| questModus == 13 || questModus == 14);
	}

	public static boolean isMidGroup(int questModus) {
		return (questModus == 7 || questModus == 8
				|| questModus == 9 || questModus == 10);
	}

	/**
	 * Gives the same result as isMidGroup or isLateGroup, written as one test, so mode 12 is
	 * extended.
	 */
	public static boolean isExtendedGroup(int questModus) {
		return (questModus == 7 || questModus == 8
				|| questModus == 9 || questModus == 10
				|| questModus == 11 || questModus == 12
				|| questModus == 13 || questModus == 14);
	}

	/**
	 * Same test as the static isGroupOne, applied to this question's stored mode.
	 */
	public final boolean isGroupOneMode() {
		return (questionMode == 0 || questionMode == 3
				|| questionMode == 7
				|| questionMode == 11);
	}

	public final boolean isGroupTwoMode() {
		return (questionMode == 1 || questionMode == 4
				|| questionMode == 8
				|| questionMode == 12);
	}

	public final boolean isGroupThreeMode() {
		return (questionMode == 2 || questionMode == 5
				|| questionMode == 9
				|| questionMode == 13);
	}

	public final int getId() {
		return id;
	}

	public final Integer getParent() {
		return parent;
	}

	public final int getQuestionMode() {
		return questionMode;
	}

	public final boolean isAfterBaseGroup() {
		// True for every mode other than 0, 1 and 2, including 6 and negative values. Unlike the
		// group tests, it has no static form.
		return (questionMode != 0 && questionMode != 1
				&& questionMode != 2);
	}

	public final boolean isLateGroupMode() {
		return (questionMode == 11 || questionMode == 12
				|| questionMode == 13
				|| questionMode == 14);
	}

	public final boolean isMidGroupMode() {
		return (questionMode == 7 || questionMode == 8
				|| questionMode == 9
				|| questionMode == 10);
	}

	public final boolean isExtendedGroupMode() {
		return (questionMode == 7 || questionMode == 8
				|| questionMode == 9
				|| questionMode == 10
				|| questionMode == 11
				|| questionMode == 12
				|| questionMode == 13
				|| questionMode == 14);
	}

}
