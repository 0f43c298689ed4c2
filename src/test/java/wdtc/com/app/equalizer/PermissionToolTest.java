/*
 * Checks the three outcomes PermissionTool reports for a RECORD_AUDIO request, and that it lets go
 * of a destroyed activity. Each test builds a bare AppCompatActivity, registers the tool's
 * launchers, asks, and answers the system request directly. The shared callback appends one word
 * per outcome to results, so an assert on its text also proves that exactly one callback ran.
 */
package wdtc.com.app.equalizer;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import wetc.mylibrary.permissions.PermissionTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionToolTest {
    private final List<String> results = new ArrayList<>();
    private final PermissionTool.ResultCallback callback = new PermissionTool.ResultCallback() {
        @Override
        public void onGranted() {
            results.add("granted");
        }

        @Override
        public void onPermanentlyDenied() {
            results.add("permanently denied");
        }

        @Override
        public void onDenied() {
            results.add("denied");
        }
    };

    /** Registers the launchers as an activity's creation does, asks, and answers as the user would. */
    private AppCompatActivity ask(Host host, int answer) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).create();
        AppCompatActivity activity = controller.get();
        // Registration must come between create and start, because androidx result launchers have
        // to be registered before the lifecycle reaches STARTED.
        PermissionTool.registerAllLaunchers(activity);
        controller.start().resume().visible();
        PermissionTool.requestPermission(activity, Manifest.permission.RECORD_AUDIO, true,
                wetc.mylibrary.R.string.no_permission_audio, callback);
        // Lets the launch run so the permission request is recorded before it is read back.
        Host.idle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answers with a single result code for the single requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
        Host.idle(100);
        return activity;
    }

    @Test
    public void grantedReachesTheCaller() {
        Host host = new Host();
        ask(host, PackageManager.PERMISSION_GRANTED);
        assertEquals("[granted]", results.toString());
    }

    @Test
    public void deniedWithARationaleReachesTheCallerWithoutADialog() {
        Host host = new Host();
        // A denial while the rationale flag is set counts as an ordinary denial.
        shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        ask(host, PackageManager.PERMISSION_DENIED);
        assertEquals("[denied]", results.toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void permanentlyDeniedShowsTheSettingsDialog() {
        Host host = new Host();
        // With the rationale flag left at false, a denial counts as permanent, and the tool shows
        // a dialog carrying the message resource it was given.
        ask(host, PackageManager.PERMISSION_DENIED);
        assertEquals("[permanently denied]", results.toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.app.getString(wetc.mylibrary.R.string.no_permission_audio),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aDestroyedActivityIsNotHeldByTheTool() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).create();
        PermissionTool.registerAllLaunchers(controller.get());
        WeakReference<AppCompatActivity> activity = new WeakReference<>(controller.get());
        controller.start().resume().pause().stop().destroy();
        // Drops the last strong reference held here, so only the tool could still keep the
        // activity alive.
        controller = null;
        // One gc call does not guarantee collection, so it retries up to 20 times, idling between
        // tries so queued work can drop its references.
        for (int i = 0; i < 20 && activity.get() != null; i++) {
            System.gc();
            Host.idle(50);
        }
        assertNull(activity.get());
    }
}
