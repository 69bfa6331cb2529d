/*
 * Drives the interview list screen against the local API server. Each test logs in, then switches
 * pager tabs, types searches, picks sort menu items or taps rows, and checks the rows held by the
 * current tab's adapter and which screen or dialog a tap leads to. The helpers look up the visible
 * tab fragment through the pager adapter on every call, so they stay correct after a tab switch or
 * reload. waitForRows is the common sync point: it polls until the tab's loading view is gone and
 * a predicate over the rows holds. One test checks the page-range steps of EndlessScroll directly,
 * without any UI.
 */
package com.welralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welralin.common.scroll.EndlessScroll;
import com.welralin.common.scroll.interfaces.IEndlessScroll;
import com.welralin.fragments.SectionsPagerAdapter;
import com.welralin.sparkhireapilib.models.interviews.InterviewsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterviewListTest extends HostedTest {

    /**
     * Looks the fragment up afresh on each call instead of caching it, because a tab switch can
     * change which fragment the pager shows. It relies on the tab container being registered under
     * the "InterviewList" tag.
     */
    private static Fragment currentTab(DrawerActivity drawer) {
        Fragment tabs = drawer.getSupportFragmentManager().findFragmentByTag("InterviewList");
        ViewPager pager = tabs.getView().findViewById(R.id.container);
        return ((SectionsPagerAdapter) pager.getAdapter()).getCurrentFragment();
    }

    private static ListView list(DrawerActivity drawer) {
        return currentTab(drawer).getView().findViewById(R.id.interviewlist);
    }

    /**
     * Copies every adapter item into a new list. A tab with no adapter yet gives an empty list
     * rather than an exception, so waitForRows can keep polling while a tab is still being built.
     */
    private static List<InterviewsModel> rows(DrawerActivity drawer) {
        List<InterviewsModel> rows = new ArrayList<>();
        ListView list = list(drawer);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            rows.add((InterviewsModel) list.getAdapter().getItem(i));
        return rows;
    }

    /**
     * Passing false to setCurrentItem skips the page animation. Idling the host afterwards lets
     * the new tab attach and start its load before the caller begins waiting.
     */
    private void showTab(DrawerActivity drawer, int position) {
        Fragment tabs = drawer.getSupportFragmentManager().findFragmentByTag("InterviewList");
        ((ViewPager) tabs.getView().findViewById(R.id.container)).setCurrentItem(position, false);
        host.idle();
    }

    /**
     * Both checks must hold together. A GONE loading view alone could match a stale list, and the
     * row predicate alone could match rows that are about to be replaced. host.waitFor reports the
     * description if the condition never comes true.
     */
    private void waitForRows(DrawerActivity drawer, String what, java.util.function.Predicate<List<InterviewsModel>> condition) {
        host.waitFor(what, () -> {
            View loading = currentTab(drawer).getView().findViewById(R.id.loading_container);
            return loading.getVisibility() == View.GONE && condition.test(rows(drawer));
        });
    }

    /**
     * Assumes the id exists in the current tab's layout; a missing view throws instead of
     * returning false.
     */
    private boolean shows(DrawerActivity drawer, int id) {
        return currentTab(drawer).getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tabsLoadTheirOwnTypeAndShowEachRow() {
        DrawerActivity drawer = LoginTest.login(host, "jane@seeker.example", "jobs4jane");
        // The first tab holds every type. Eight rows here match the seven one-way and one live
        // rows the next two tabs show.
        waitForRows(drawer, "all interviews", rows -> rows.size() == 8);
        String texts = AppHost.texts(list(drawer));
        // Checks the field order of the first row (company, job title, then the " due " prefix) as
        // well as the rendered year.
        assertTrue(texts.startsWith("Acme Robotics\nRobot Trainer\n due ") && texts.contains("2026"));
        assertTrue(texts.contains("Night Watch") && texts.contains("Requested") && texts.contains("In Progress"));

        showTab(drawer, 1);
        waitForRows(drawer, "one-way interviews", rows -> rows.size() == 7);
        for (InterviewsModel row : rows(drawer))
            assertEquals("one_way", row.type);

        showTab(drawer, 2);
        waitForRows(drawer, "live interviews", rows -> rows.size() == 1 && rows.get(0).type.equals("live"));

        // The live tab filtered to completed has none: the empty view, not the no-results view.
        shadowOf(drawer).clickMenuItem(R.id.menuSortCompleted);
        // An empty list alone cannot tell the two empty states apart, so the two visibility checks
        // that follow do that.
        waitForRows(drawer, "an empty live tab", List::isEmpty);
        assertTrue(shows(drawer, R.id.interviewlistEmpty));
        assertTrue(!shows(drawer, R.id.noResultsFound));
    }

    @Test
    public void searchFilterAndPullToRefresh() throws Exception {
        DrawerActivity drawer = LoginTest.login(host, "jane@seeker.example", "jobs4jane");
        showTab(drawer, 1);
        waitForRows(drawer, "one-way interviews", rows -> rows.size() == 7);
        SearchView search = drawer.findViewById(R.id.searchViewField);

        // Passing true submits the query so the search runs. The later call with false only
        // changes the text and starts no search.
        search.setQuery("harbor", true);
        waitForRows(drawer, "matches", rows -> rows.size() == 2);
        for (InterviewsModel row : rows(drawer))
            assertEquals("Blue Harbor Foods", row.company.name);

        search.setQuery("nothing like this", true);
        waitForRows(drawer, "no matches", List::isEmpty);
        assertTrue(shows(drawer, R.id.noResultsFound));

        search.setQuery("", true);
        waitForRows(drawer, "all again", rows -> rows.size() == 7);

        shadowOf(drawer).clickMenuItem(R.id.menuSortExpired);
        // Each sort item replaces the previous filter rather than narrowing it: expired leaves one
        // row, and requested then leaves two.
        waitForRows(drawer, "expired ones", rows -> rows.size() == 1 && rows.get(0).status.equals("expired"));
        shadowOf(drawer).clickMenuItem(R.id.menuSortRequested);
        waitForRows(drawer, "requested ones", rows -> rows.size() == 2 && rows.get(1).status.equals("requested"));

        // Pulling down reloads the first page without the query and the filter.
        search.setQuery("harbor", false);
        SwipeRefreshLayout swipe = currentTab(drawer).getView().findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is read from the layout's private mListener field and invoked
        // directly, standing in for a swipe gesture. This depends on that field name in the
        // SwipeRefreshLayout library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Seven rows and a cleared search text show that the refresh dropped both the requested
        // filter and the "harbor" text set just before.
        waitForRows(drawer, "the refreshed list", rows -> rows.size() == 7);
        assertEquals("", search.getQuery().toString());

        // After 30 seconds an open row is fetched again before it opens; when that fails, the list
        // comes back.
        host.advance(31);
        host.server.stop();
        List<InterviewsModel> rows = rows(drawer);
        int open = 0;
        // Finds the first row whose status is requested or accepted. This assumes such a row
        // exists; otherwise get runs past the end and throws.
        while (!rows.get(open).status.matches("requested|accepted"))
            open++;
        host.tapItem(list(drawer), open);
        waitForRows(drawer, "the list after the failed check", shown -> shown.size() == 7 && list(drawer).getVisibility() == View.VISIBLE);
        // No activity was started by the failed check, so the row never opened.
        assertEquals(null, shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAShortOne() {
        // Appends 60 copies of the second interview, each with its own uuid and start minute. The
        // list then reaches 68 rows in total: a full first page of 50 and a short second page of
        // 18.
        JsonArray interviews = host.server.data.getAsJsonArray("interviews");
        JsonObject template = interviews.get(1).getAsJsonObject();
        for (int i = 0; i < 60; i++) {
            JsonObject copy = template.deepCopy();
            copy.addProperty("uuid", String.format("20000000-0000-4000-8000-%012d", i));
            copy.addProperty("scheduled_at", String.format("2025-01-01T10:%02d:00+0000", i));
            interviews.add(copy);
        }
        DrawerActivity drawer = LoginTest.login(host, "jane@seeker.example", "jobs4jane");
        waitForRows(drawer, "the first page", rows -> rows.size() == 50);

        ListView list = list(drawer);
        // Selecting the last row of the first page makes the scroll listener ask for the next
        // range.
        list.setSelection(49);
        host.idle();
        waitForRows(drawer, "the second page", rows -> rows.size() == 68);
        // Counts the list requests made so far. Reaching the end of the short page must not add
        // another one.
        long listCalls = host.server.requests.stream().filter(r -> r.equals("GET /v1.0/interviews")).count();

        list.setSelection(67);
        host.idle();
        // Idling twice gives any load queued by the first pass time to send its request before the
        // count is compared.
        host.idle();
        assertEquals(listCalls, host.server.requests.stream().filter(r -> r.equals("GET /v1.0/interviews")).count());
    }

    @Test
    public void nextRangeFollowsThePageLength() {
        // Five scroll reports near the end of the list produce exactly three requests. Ranges step
        // by the 50-row length of "0-50", and after resetEndlessScroll the next request is
        // "50-100" again, even though the total is only 12.
        EndlessScroll scroll = new EndlessScroll("0-50");
        List<String> asked = new ArrayList<>();
        scroll.delegate = asked::add;
        scroll.onScroll(null, 40, 10, 50);
        scroll.onScroll(null, 40, 10, 50);
        scroll.isLoading = false;
        scroll.onScroll(null, 40, 10, 50);
        scroll.onScroll(null, 90, 10, 100);
        scroll.resetEndlessScroll();
        scroll.onScroll(null, 0, 10, 12);
        assertEquals(java.util.Arrays.asList("50-100", "100-150", "50-100"), asked);
    }

    @Test
    public void jobSeekerOpensOnlyOpenOneWayInterviews() {
        DrawerActivity drawer = LoginTest.login(host, "jane@seeker.example", "jobs4jane");
        waitForRows(drawer, "all interviews", rows -> rows.size() == 8);
        List<InterviewsModel> rows = rows(drawer);
        for (int i = 0; i < rows.size(); i++) {
            InterviewsModel row = rows.get(i);
            host.tapItem(list(drawer), i);
            Intent started = host.nextIntent();
            // Only a one-way interview whose status is requested or accepted, and whose job post
            // is published or active, opens the intro screen with its uuid. Every other row shows
            // a dialog instead, which is dismissed so the next tap starts clean.
            boolean open = row.type.equals("one_way") && row.status.matches("requested|accepted")
                    && row.job_post.status.matches("published|active");
            if (open) {
                assertEquals(JobSeekerInterviewIntroActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(row.uuid, started.getStringExtra("interviewUuid"));
            } else {
                assertEquals(null, started);
                assertTrue(AppHost.dialog().isShowing());
                AppHost.dialog().dismiss();
            }
        }
        // Opening the requested interview makes the server store it as accepted. This is checked
        // in the server data, not in the list.
        host.waitFor("the requested interview to be accepted", () -> host.server.data.getAsJsonArray("interviews")
                .get(0).getAsJsonObject().get("status").getAsString().equals("accepted"));
    }

    @Test
    public void companyUserOpensTheCandidatesAnswers() {
        DrawerActivity drawer = LoginTest.login(host, "rob@acme.example", "hire4acme");
        waitForRows(drawer, "the company's interviews", rows -> !rows.isEmpty());
        List<InterviewsModel> rows = rows(drawer);
        int completed = 0;
        // Finds the first completed row. This assumes one exists in the company's list.
        while (!rows.get(completed).status.equals("completed"))
            completed++;
        host.tapItem(list(drawer), completed);
        Intent started = host.nextIntent();
        assertEquals(CompanyViewQuestionsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Jane Seeker", started.getStringExtra("userName"));
        assertEquals("completed", started.getStringExtra("status"));
        // The rating travels as a string extra, "3.5", not as a number.
        assertEquals("3.5", started.getStringExtra("interviewRating"));
    }
}
