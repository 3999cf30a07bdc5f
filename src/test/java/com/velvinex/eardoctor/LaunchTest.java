/*
 * Checks where the launch screen sends the user. With nobody logged in it opens LoginActivity.
 * Once login() has stored a doctor through the in-process server, the same splash opens
 * MainActivity instead.
 */
package com.velvinex.eardoctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class LaunchTest extends ServerTestBase {

    @Test
    public void splashWithoutUserOpensLogin() {
        AppSplashActivity splash = start(AppSplashActivity.class);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashWithLoggedInUserOpensMain() {
        login("123456");
        AppSplashActivity splash = start(AppSplashActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
