package org.lorvorio.srms.cheminventory.ui.activity.login;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ServerTest;
import org.lorvorio.srms.cheminventory.ui.activity.home.HomeActivity;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ServerTest {

    @Test
    public void logsInAndOpensHome() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText(PHONE);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(PASSWORD);
        activity.findViewById(R.id.text_login).performClick();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
