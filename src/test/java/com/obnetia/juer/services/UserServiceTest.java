/*
 * Checks that UserService keeps a logged-in user, with its id in the U-I preference, and that
 * setting null clears both. Each set sends one broadcast, and the second one, from the logout, is
 * ACTION_LOGIN_CHANGE.
 */
package com.obnetia.juer.services;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.obnetia.juer.model.UserEntity;
import com.obnetia.juer.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

    @Test
    public void loginKeepsTheUserAndItsIdAndLogoutClearsBoth() {
        Application app = RuntimeEnvironment.getApplication();
        UserService service = UserService.getInstance();
        // A fresh application has no stored user, so a login is needed.
        assertTrue(service.isNeedLogin(app));

        service.setUserBean(new Gson().fromJson("{\"id\":\"u1\",\"userName\":\"a\",\"rongcloudToken\":\"t\"}", UserEntity.class), app);
        assertFalse(service.isNeedLogin(app));
        assertEquals("t", service.getUserBean(app).getRongcloudToken());
        assertEquals("u1", PreferencesUtils.getPreferences("U-I"));

        service.setUserBean(null, app);
        assertNull(service.getUserBean(app));
        assertEquals("", PreferencesUtils.getPreferences("U-I"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Robolectric records the broadcasts the application sent: one for the login and one for
        // the logout.
        assertEquals(2, sent.size());
        assertEquals("ACTION_LOGIN_CHANGE", sent.get(1).getAction());
    }
}
