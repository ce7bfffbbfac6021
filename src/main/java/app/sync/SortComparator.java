package app.sync;

import app.log.AppResourceHolder;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.ProjectListFragment;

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

	public final int compare(Object paramObject1, Object paramObject2)
	{
		switch(kind)
		{
			case 0:
				Comparator valueComparator = (Comparator)target;
				Map.Entry lhs = (Map.Entry)paramObject1;
				Map.Entry rhs = (Map.Entry)paramObject2;

				return valueComparator.compare(lhs.getValue(), rhs.getValue());

			default:
				ProjectListFragment projectListFragment = (ProjectListFragment)target;
				Project project1 = (Project)paramObject1;
				Project project2 = (Project)paramObject2;

				try
				{
					if (projectListFragment.sortOrder == 2 && projectListFragment.filterType != 0)
					{
						if (projectListFragment.filterType == 3)
						{
							if (((project1.getDateFinishedMillis() == null) && (project2.getDateFinishedMillis() == null)) || ((project1.getDateFinishedMillis() != null) && (project2.getDateFinishedMillis() != null) && (project1.getDateFinishedMillis().equals(project2.getDateFinishedMillis()))))
							{
								return project1.getName().toLowerCase().compareTo(project2.getName().toLowerCase());
							}

							if (project1.getDateFinishedMillis() == null) return 1;

							if (project2.getDateFinishedMillis() == null) return -1;

							return Long.compare(project2.getDateFinishedMillis(), project1.getDateFinishedMillis());
						}

						if (((project1.getDateToBeFinishedMillis() == null) && (project2.getDateToBeFinishedMillis() == null)) || ((project1.getDateToBeFinishedMillis() != null) && (project2.getDateToBeFinishedMillis() != null) && (project1.getDateToBeFinishedMillis().equals(project2.getDateToBeFinishedMillis()))))
						{
							if (project1.getTimestampUpdated() == project2.getTimestampUpdated())
							{
								return project1.getName().toLowerCase().compareTo(project2.getName().toLowerCase());
							}

							return Long.compare(project2.getTimestampUpdated(), project1.getTimestampUpdated());
						}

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
					AppResourceHolder.getInstance().logException(e);
				}

				return 0;
		}
	}

}
