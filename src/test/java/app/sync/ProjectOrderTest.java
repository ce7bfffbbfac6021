/*
 * Builds projects from a name, an update time and optional due and finished dates. It sorts them
 * with a kind-1 SortComparator, which is given a fragment whose sortOrder and filterType are set
 * beforehand. It then compares the sorted names with the expected order. One test covers four sort
 * and tab combinations.
 */
package app.sync;

import static org.junit.Assert.assertEquals;

import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.ProjectListFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The project list's orders, as its sort setting and filter tab choose them. */
@RunWith(RobolectricTestRunner.class)
public class ProjectOrderTest {

    private static Project project(String name, long updated, String due, String finished) throws Exception {
        // Only the name and the fields set below differ between projects; every other constructor
        // argument is fixed.
        Project project = new Project("", name, null, name, 0, 0, 0, false, null);
        project.setTimestampUpdated(updated);
        if (due != null) {
            project.setField("date_tobefinished", due);
        }
        if (finished != null) {
            project.setField("date_finished", finished);
        }
        return project;
    }

    private static List<String> order(int sortOrder, int filterType, Project... projects) {
        ProjectListFragment fragment = new ProjectListFragment();
        fragment.sortOrder = sortOrder;
        fragment.filterType = filterType;
        // The projects go into a mutable ArrayList, which is sorted in place.
        List<Project> list = new ArrayList<>(Arrays.asList(projects));
        list.sort(new SortComparator(1, fragment));
        List<String> names = new ArrayList<>();
        for (Project project : list) {
            names.add(project.getName());
        }
        return names;
    }

    @Test
    public void byNameByLastChangeAndByDates() throws Exception {
        // Dates are dd.MM.yyyy strings. Blouse is due on 15.01, before skirt's 01.03, and was
        // finished on 20.02, after apron's 05.01. Skirt and blouse share update time 300, so under
        // sort 1 only their names separate them.
        Project skirt = project("skirt", 300, "01.03.2025", null);
        Project apron = project("Apron", 100, null, "05.01.2025");
        Project blouse = project("blouse", 300, "15.01.2025", "20.02.2025");

        // The input order differs from the expected order, so a sort that left the list unchanged
        // would fail.
        assertEquals(Arrays.asList("Apron", "blouse", "skirt"), order(0, 0, skirt, apron, blouse));
        // newest change first, equal times by name
        assertEquals(Arrays.asList("blouse", "skirt", "Apron"), order(1, 0, skirt, apron, blouse));
        // due date first, undated last
        assertEquals(Arrays.asList("blouse", "skirt", "Apron"), order(2, 1, apron, skirt, blouse));
        // finished tab: latest finished first, unfinished last
        assertEquals(Arrays.asList("blouse", "Apron", "skirt"), order(2, 3, skirt, apron, blouse));
    }
}
