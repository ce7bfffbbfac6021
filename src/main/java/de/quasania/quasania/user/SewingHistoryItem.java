/*
 * Holds one dated entry of a sewing history, tied to a question by its id and mode, with optional
 * nested child entries added after construction. Items sort chronologically, by year and then
 * month, through a text key built in compareTo.
 */
package de.quasania.quasania.user;

import java.io.Serializable;
import java.util.ArrayList;

import app.core.PreloadDefaults;
import app.log.AppResourceHolder;

public class SewingHistoryItem implements Serializable, PreloadDefaults, Comparable<Object> {
	
	private static final long serialVersionUID = 8020962921291135055L;
	
	private Integer dateMonth, dateYear;
	private String title, text;
	private ArrayList<SewingHistoryItem> children;
	private int questionId, questionMode;
	private Boolean checked;
	
	
	public SewingHistoryItem (int questionId, int questionMode, Integer dateMonth, Integer dateYear, String title, String text, Boolean checked) {
		this.dateMonth = dateMonth;
		this.dateYear = dateYear;
		this.title = title;
		this.text = text;
		children = null;
		this.questionId = questionId;
		this.checked = checked;
		this.questionMode = questionMode;
	}
	
	
	public final void addChild(SewingHistoryItem child) {
		// The child list is created lazily, so getChildren returns null until the first addChild.
		if (children == null) children = new ArrayList<SewingHistoryItem>();
		children.add(child);
	}
	
	
	@Override 
	public final int compareTo(Object cmp) { // zum Sortieren auf Basis der Jahreszahl//Monatszahl
		try {
			// Builds a key such as "2019/03" for each item. With padding, March sorts before
			// November ("2019/03" < "2019/11"), while "2019/3" would sort after it. A null month
			// or year appears as the text "null" inside the key.
			return (dateYear + "/" + padMonth(dateMonth)).compareTo(((SewingHistoryItem) cmp).dateYear + "/" + padMonth(((SewingHistoryItem) cmp).dateMonth));
		} catch (Exception ce) {
			// An argument that is not an item fails the cast; the error is logged and the pair
			// counts as equal.
			AppResourceHolder.getInstance().logException(ce);
			return 0;
		}
	}
	
	
	// one-digit months get a leading zero so that the string comparison sorts chronologically
	private static String padMonth(Integer month) {
		return (month != null && month < 10 ? "0" : "") + month;
	}
	
	
	public final boolean isChecked() {
		// A null flag reads as unchecked.
		return (checked == null) ? false : checked;
	}
	
	
	public final ArrayList<SewingHistoryItem> getChildren() {
		return children;
	}
	
	
	public final Integer getDateMonth() {
		return dateMonth;
	}
	
	
	public final Integer getDateYear() {
		return dateYear;
	}
	
	
	public final int getQuestionId() {
		return questionId;
	}
	
	
	public final int getQuestionMode() {
		return questionMode;
	}
	
	
	public final String getText() {
		return text;
	}
	
	
	public final String getTitle() {
		return title;
	}
	
	
	@Override
	public final String toString() {
		return "SewingHistoryItem{" + "date='" + dateMonth + '/' + dateYear + '\'' + ", title='" + title + '\'' + ", text='" + text + '\'' + ", children=" + children + ", checked=" + checked + '}';
	}
	
}
