/*
 * Tests the employment list end to end. Rows are stored through REST for the current user and for
 * another user, then the list screen is opened and laid out and its rows are read back as text.
 * The detail screen is started from the intent the list itself started, filled and saved, and its
 * result is handed back to the list as the system would. Submitting is checked both on screen and
 * on the server, including when the server refuses to create rows.
 */
package com.example.josh.chuangxing.Personal.EmploymentList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.josh.chuangxing.AppTest;
import com.example.josh.chuangxing.MainActivity;
import com.example.josh.chuangxing.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class EmploymentListActivityTest extends AppTest {
    /**
     * Field names in the order of EmploymentDetailActivity.FIELD_IDS; save relies on that shared
     * order to put each name in its own field.
     */
    static final String[] FIELDS = {"startTime", "endTime", "companyName", "position", "description",
            "englishCompanyName", "englishPosition", "englishDescription"};

    /** Stores an Employments row whose fields are the name with a suffix, e.g. companyName-A. */
    void store(String owner, String suffix) throws Exception {
        // Each field gets its name plus the suffix, e.g. suffix A gives companyName-A, so a shown
        // row tells which stored row it came from.
        JsonObject row = new JsonObject();
        for (String field : FIELDS) {
            row.addProperty(field, field + "-" + suffix);
        }
        // The owner's id; rows with another owner must not appear in this user's list.
        row.addProperty("userId", owner);
        rest("POST", "/classes/Employments", row.toString());
    }

    EmploymentListActivity openList(int rowCount) {
        EmploymentListActivity list = Robolectric.setupActivity(EmploymentListActivity.class);
        // Loading finishes later, so this waits until exactly the expected count of rows is laid
        // out; a wrong expected count ends in the 20-second timeout.
        waitFor(() -> rows(list).size() == rowCount);
        return list;
    }

    /** Each shown row as "company position start - end". */
    static List<String> rows(EmploymentListActivity list) {
        RecyclerView recyclerView = list.findViewById(R.id.employment_list_recycler_view);
        // Without a measure and layout pass RecyclerView creates no child views, so a fixed 480 by
        // 2000 pixel box is used, which must be tall enough for every row.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        // Children come in on-screen order, so tests can compare the order of rows as well as
        // their content.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View row = recyclerView.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.employment_item_company_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.employment_item_position)).getText() + " "
                    + ((TextView) row.findViewById(R.id.employment_item_time)).getText());
        }
        return rows;
    }

    static String row(String suffix) {
        // Matches the adapter's row text: company, position, then start and end joined by " - ",
        // e.g. row("A") is "companyName-A position-A startTime-A - endTime-A".
        return "companyName-" + suffix + " position-" + suffix + " startTime-" + suffix + " - endTime-" + suffix;
    }

    /** Opens the detail screen as the click does. */
    static EmploymentDetailActivity open(EmploymentListActivity list, View clicked) {
        clicked.performClick();
        // The detail activity is built from the very intent that the click started, so it gets the
        // same JSON list and position extras.
        return Robolectric.buildActivity(EmploymentDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Gives each field its name with the suffix, saves, and hands the result back to the list. */
    static void save(EmploymentListActivity list, EmploymentDetailActivity detail, String suffix) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) detail.findViewById(EmploymentDetailActivity.FIELD_IDS[i])).setText(FIELDS[i] + "-" + suffix);
        }
        detail.findViewById(R.id.employment_detail_save_button).performClick();
        // Saving must finish the detail screen with RESULT_OK before the result is passed on.
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Passes the result to the list as onActivityResult would receive it; giving the detail's
        // own intent as the request matches it to the request code the list used.
        shadowOf(list).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
    }

    @Test
    public void listShowsTheUsersRowsOnly() throws Exception {
        store(userId, "A");
        store(userId, "B");
        store("someoneElse", "C");
        EmploymentListActivity list = openList(2);
        // Compared as sets because the server returns the two rows in no fixed order; the other
        // user's row C must be absent.
        assertEquals(new TreeSet<>(Arrays.asList(row("A"), row("B"))), new TreeSet<>(rows(list)));
    }

    @Test
    public void addedEmploymentShowsBesideTheOthers() throws Exception {
        store(userId, "A");
        EmploymentListActivity list = openList(1);
        EmploymentDetailActivity detail = open(list, list.findViewById(R.id.employment_list_add_button));
        // The add button opens the form empty, with no position given.
        assertEquals("", ((EditText) detail.findViewById(R.id.employment_detail_company_name)).getText().toString());
        save(list, detail, "New");
        // The new entry is appended after the existing one, so the exact order is checked here.
        assertEquals(Arrays.asList(row("A"), row("New")), rows(list));
    }

    @Test
    public void tappedRowOpensFilledAndShowsTheChange() throws Exception {
        store(userId, "A");
        store(userId, "B");
        EmploymentListActivity list = openList(2);
        // The server's order decides where B shows, so its index is found first rather than
        // assumed.
        int tapped = rows(list).indexOf(row("B"));
        RecyclerView recyclerView = list.findViewById(R.id.employment_list_recycler_view);
        EmploymentDetailActivity detail = open(list, recyclerView.getChildAt(tapped));
        // The position goes over as the tapped row's index in string form.
        assertEquals(String.valueOf(tapped), detail.getIntent().getStringExtra("POSITION_KEY"));
        // The form is filled from the tapped entry, checked on its last field.
        assertEquals("englishDescription-B", ((EditText) detail.findViewById(R.id.employment_detail_english_description)).getText().toString());
        save(list, detail, "Changed");

        List<String> rows = rows(list);
        // The edited entry replaces B at the same index rather than being appended.
        assertEquals(row("Changed"), rows.get(tapped));
        assertEquals(new TreeSet<>(Arrays.asList(row("A"), row("Changed"))), new TreeSet<>(rows));
    }

    @Test
    public void submitReplacesTheStoredRowsAndReturnsToMain() throws Exception {
        store(userId, "A");
        EmploymentListActivity list = openList(1);
        save(list, open(list, list.findViewById(R.id.employment_list_add_button)), "New");
        // Submits with A stored on the server and New added only in memory.
        list.findViewById(R.id.employment_list_submit_button).performClick();

        dialog("提交成功！").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent next = nextStarted(list);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP returns to the main screen already on the stack instead of stacking a new one.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        String where = URLEncoder.encode("{\"userId\":\"" + userId + "\"}", "UTF-8");
        // Reads back every row of this user with the master key. Exactly A and New must remain,
        // which shows the stored rows were replaced rather than added to, since appending would
        // leave A twice.
        JsonArray stored = rest("GET", "/classes/Employments?where=" + where, null).getAsJsonArray("results");
        TreeSet<String> suffixes = new TreeSet<>();
        for (JsonElement element : stored) {
            JsonObject object = element.getAsJsonObject();
            // Takes the suffix from companyName, then checks that every field carries the same
            // suffix, so no field was swapped or lost.
            String suffix = object.get("companyName").getAsString().substring("companyName-".length());
            for (String field : FIELDS) {
                assertEquals(field + "-" + suffix, object.get(field).getAsString());
            }
            suffixes.add(suffix);
        }
        assertEquals(2, stored.size());
        assertEquals(new TreeSet<>(Arrays.asList("A", "New")), suffixes);
        // The flag may be written after the dialog shows, so this waits for it before reading it.
        waitFor(() -> user().has("fillin1Finished"));
        assertTrue(user().get("fillin1Finished").getAsBoolean());
    }

    @Test
    public void failedSaveShowsAnErrorAndStaysOnTheList() throws Exception {
        store(userId, "A");
        EmploymentListActivity list = openList(1);
        // Class-level permissions for Employments, where %s is the create rule: formatting with {}
        // lets no one create rows while every other operation stays open.
        String permissions = "{\"classLevelPermissions\":{\"find\":{\"*\":true},\"get\":{\"*\":true},\"count\":{\"*\":true},"
                + "\"update\":{\"*\":true},\"delete\":{\"*\":true},\"addField\":{\"*\":true},\"protectedFields\":{\"*\":[]},\"create\":%s}}";
        // Set after the list has loaded, so only the creates made by the submit fail.
        rest("PUT", "/schemas/Employments", String.format(permissions, "{}"));
        try {
            list.findViewById(R.id.employment_list_submit_button).performClick();
            dialog("发生未知错误，请稍后再试");
        } finally {
            // Restores open create in finally, so later tests can still store rows even if this
            // one fails.
            rest("PUT", "/schemas/Employments", String.format(permissions, "{\"*\":true}"));
        }
        // With no next screen started and the list unchanged, a failed submit leaves the user
        // where they were.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(Arrays.asList(row("A")), rows(list));
    }
}
