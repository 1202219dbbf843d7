/*
 * Launches the launcher's activity under Robolectric against the backend server that Host starts
 * once per JVM, then checks that the start screen greets with the app's name and fills the time
 * and date views.
 */
package br.tv.ole.oletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import br.com.maxvibe.oletv.R;

import host.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void startServer() {
        Host.startServer();
    }

    @Test
    public void startShowsWelcomeTimeAndDate() throws Exception {
        Activity activity = Host.launch();
        // Half a second on the main looper lets the launch's posted work and background replies
        // reach the views before they are read.
        Host.settle(500);
        String welcome = activity.getString(R.string.welcome, activity.getString(R.string.app_name));
        assertEquals(welcome, ((TextView) activity.findViewById(R.id.accountName)).getText().toString());
        assertFalse(((TextView) activity.findViewById(R.id.time)).getText().toString().isEmpty());
        assertFalse(((TextView) activity.findViewById(R.id.date)).getText().toString().isEmpty());
    }
}
