/*
 * Checks three things: Robolectric builds the manifest's Application, App.CONTEXT holds that same
 * instance, and App.getCurProcessName reports the package name as the process name.
 */
package com.dalnoren.daling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appFromTheManifestStartsInTheMainProcess() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, App.CONTEXT);
        assertEquals(app.getPackageName(), App.getCurProcessName(app));
    }
}
