/*
 * Checks the dialog shown at launch that points to another package. It cannot be cancelled. OK
 * opens that package's market page, Cancel finishes the activity, and no dialog appears when the
 * package is already installed. The proxy is turned off and a user id set before launch, as in the
 * playback tests.
 */
package com.zalvalin.musicbubbleforvk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;

import com.zalvalin.musicbubbleforvk.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateTipTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        PreferenceHelper.getInstance().setUseProxy(false);
        PreferenceHelper.getInstance().setUserId("1");
    }

    @Test
    public void okOpensTheMarketLink() {
        Activity activity = TestHost.launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so only its two buttons close it.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the button's effects have run before the checks.
        TestHost.shown(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.proxyclientforvk", intent.getDataString());
    }

    @Test
    public void cancelClosesTheActivity() {
        Activity activity = TestHost.launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.shown(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noTipOnceThePackageIsInstalled() {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "com.example.proxyclientforvk";
        // Installed through the shadow package manager, so the app's check finds the package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
        TestHost.launch();
        // Robolectric resets the shadow dialogs between tests, so null means this launch showed
        // none.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
