/*
 * Checks on the live server that launching leaves an anonymous user, then that each of the two
 * main buttons starts its own screen.
 */
package com.example.josh.chuangxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.example.josh.chuangxing.Personal.EmploymentList.EmploymentListActivity;
import com.example.josh.chuangxing.Personal.Fillin.Fillin2.Fillin21Activity;

import org.junit.Test;

public class MainActivityTest extends AppTest {
    @Test
    public void startLogsInAndEachButtonOpensItsScreen() throws Exception {
        // The user's authData has an anonymous entry because the anonymous login created it.
        assertTrue(user().getAsJsonObject("authData").has("anonymous"));

        main.findViewById(R.id.main_activity_fillin1_button).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // second button's start.
        assertEquals(EmploymentListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_activity_fillin2_button).performClick();
        assertEquals(Fillin21Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
