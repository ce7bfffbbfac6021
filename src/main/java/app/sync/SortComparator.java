/*
 * Comparator whose behavior is chosen by a kind number. Some kinds delegate to the compared
 * objects or to a supplied comparator; others compare names, numbers, timestamps or directory
 * paths. Kind 0 and the fallback case for unlisted kinds read settings from the target given at
 * construction. The fallback orders projects by the sort order and filter of a
 * ProjectListFragment.
 */
package app.sync;

import app.log.AppResourceHolder;
import de.quasania.quasania.messaging.ChatMessage;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.ProjectListFragment;
import de.quasania.quasania.user.User;
import de.quasania.quasania.projects.SewingItemSource;

import java.util.Comparator;
import java.util.Map;

public final class SortComparator implements Comparator
{
	public final int kind;
	public final Object target;

	public SortComparator(int kind, Object target)
	{
		this.kind = kind;
		this.target = target;
	}

	/**
	 * Kinds that need no target: 5, 7 and 10 order chat messages oldest first, 6 newest first,
	 * 8 users by shown name, 9 map entries by their number, 11 projects by name, 12 strings
	 * alphabetically, 13 and 14 sort note directory paths, 15 projects by name and 16
	 * diary items newest first.
	 */
	public SortComparator(int kind)
	{
		this(kind, null);
	}

	public final int compare(Object paramObject1, Object paramObject2)
	{
		switch(kind)
		{
			case 0:
				// The target must be a Comparator, which is applied to the values of the two
				// Map.Entry objects.
				Comparator valueComparator = (Comparator)target;
				Map.Entry lhs = (Map.Entry)paramObject1;
				Map.Entry rhs = (Map.Entry)paramObject2;

				return valueComparator.compare(lhs.getValue(), rhs.getValue());

			case 5:
			case 7:
			case 10:
				return ((ChatMessage) paramObject1).compareTo(paramObject2);

			case 6:
				return ((ChatMessage) paramObject1).compareByNewest(paramObject2);

			case 8:
				return ((User) paramObject1).compareTo(paramObject2);

			case 9:
				return Double.compare(((Number) ((Map.Entry) paramObject1).getValue()).doubleValue(), ((Number) ((Map.Entry) paramObject2).getValue()).doubleValue());

			case 11:
				// String.valueOf turns a null name into the text "null" instead of failing; kind
				// 15 needs both names to be non-null.
				return String.valueOf(((Project) paramObject1).getName()).compareToIgnoreCase(String.valueOf(((Project) paramObject2).getName()));

			case 12:
				return String.valueOf(paramObject1).compareToIgnoreCase(String.valueOf(paramObject2));

			case 13:
			case 14:
				return compareDirectories((String) paramObject1, (String) paramObject2);

			case 15:
				return ((Project) paramObject1).getName().compareToIgnoreCase(((Project) paramObject2).getName());

			case 16:
				// The arguments are swapped, so the larger timestamp sorts first.
				return Long.compare(((SewingItemSource) paramObject2).getTimestamp(), ((SewingItemSource) paramObject1).getTimestamp());

			default:
				// This cast sits outside the try, so a target that is not a ProjectListFragment
				// throws here instead of being logged.
				ProjectListFragment projectListFragment = (ProjectListFragment)target;
				Project project1 = (Project)paramObject1;
				Project project2 = (Project)paramObject2;

				try
				{
					// Sort order 2 with a filter set sorts by date: filter 3 uses the finished
					// date, and any other filter uses the due date.
					if (projectListFragment.sortOrder == 2 && projectListFragment.filterType != 0)
					{
						if (projectListFragment.filterType == 3)
						{
							if (((project1.getDateFinishedMillis() == null) && (project2.getDateFinishedMillis() == null)) || ((project1.getDateFinishedMillis() != null) && (project2.getDateFinishedMillis() != null) && (project1.getDateFinishedMillis().equals(project2.getDateFinishedMillis()))))
							{
								return project1.getName().toLowerCase().compareTo(project2.getName().toLowerCase());
							}

							// Projects without a finished date go last, and dated ones are newest
							// first. For example, 200 versus 100 returns Long.compare(100, 200) =
							// -1, which puts the 200 project first.
							if (project1.getDateFinishedMillis() == null) return 1;

							if (project2.getDateFinishedMillis() == null) return -1;

							return Long.compare(project2.getDateFinishedMillis(), project1.getDateFinishedMillis());
						}

						// When both due dates are missing or equal, the most recently updated
						// project comes first, then the lower-cased name decides.
						if (((project1.getDateToBeFinishedMillis() == null) && (project2.getDateToBeFinishedMillis() == null)) || ((project1.getDateToBeFinishedMillis() != null) && (project2.getDateToBeFinishedMillis() != null) && (project1.getDateToBeFinishedMillis().equals(project2.getDateToBeFinishedMillis()))))
						{
							if (project1.getTimestampUpdated() == project2.getTimestampUpdated())
							{
								return project1.getName().toLowerCase().compareTo(project2.getName().toLowerCase());
							}

							return Long.compare(project2.getTimestampUpdated(), project1.getTimestampUpdated());
						}

						// Undated projects go last and dated ones sort earliest due first. For
						// example, project1 due 100 against an undated project2 returns -1.
						if (project1.getDateToBeFinishedMillis() == null) return 1;

						if (project2.getDateToBeFinishedMillis() == null) return -1;

						return Long.compare(project1.getDateToBeFinishedMillis(), project2.getDateToBeFinishedMillis());
					}

					if (projectListFragment.sortOrder == 1)
					{
						if (project1.getTimestampUpdated() == project2.getTimestampUpdated())
						{
							return project1.getName().toLowerCase().compareTo(project2.getName().toLowerCase());
						}

						return Long.compare(project2.getTimestampUpdated(), project1.getTimestampUpdated());
					}

					return project1.getName().toLowerCase().compareTo(project2.getName().toLowerCase());
				}
				catch (Exception e)
				{
					// A failure such as a null name is logged, and the pair counts as equal by
					// returning 0.
					AppResourceHolder.getInstance().logException(e);
				}

				return 0;
		}
	}

	/**
	 * Compares directory paths level by level, the levels joined by "~@", so that a directory is
	 * followed by its subdirectories: "A", "A~@B", "AB". Levels compare ignoring case.
	 */
	private static int compareDirectories(String path1, String path2)
	{
		// The limit -1 keeps trailing empty levels, so "A~@" has the levels "A" and "", and it
		// sorts after "A" by the length test below.
		String[] levels1 = path1.split("~@", -1);
		String[] levels2 = path2.split("~@", -1);
		for (int i = 0; i < Math.min(levels1.length, levels2.length); i++)
		{
			int result = levels1[i].compareToIgnoreCase(levels2[i]);
			if (result != 0) return result;
		}
		return Integer.compare(levels1.length, levels2.length);
	}

}
