/*
 * Gates app start on runtime permissions: onCreate checks the four permissions in
 * PERMISSION_TYPES_SRM and, when all are held, opens DorbezaAppStartActivity with LOGIN_FORCED
 * false and finishes. Otherwise EasyPermissions asks for them under RC_PERMISSION_TYPES_PERM; a
 * full grant brings control back into locationAndContactsTask through its annotation, a denial
 * ends in a toast and finish, and a permanent denial sends the user to app settings. On return
 * from settings, onActivityResult checks again, opens the start activity only if everything is now
 * granted, and finishes either way.
 */
package com.dorbeza.srmApp;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Requests the runtime permissions through EasyPermissions and then starts DorbezaAppStartActivity.
 *
 * Extends AppCompatActivity and implements EasyPermissions.PermissionCallbacks because
 * EasyPermissions.onRequestPermissionsResult() needs the callbacks to report the result to.
 */
public class DorbezaPermissionActivity extends AppCompatActivity implements  EasyPermissions.PermissionCallbacks,
                                                                            EasyPermissions.RationaleCallbacks
{
    private static final int       RC_PERMISSION_TYPES_PERM = 124;

    private static final String    TAG = "DorbezaPermissionActivit";

    /**
     * The set actually checked and requested: phone calls, phone state, and external storage read
     * and write.
     */
    private static final String    PERMISSION_TYPES_SRM [] =
    {
        Manifest.permission.CALL_PHONE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String    PERMISSION_TYPES [] =
    {
        Manifest.permission.CAMERA,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dorbeza_app_start_main);
        locationAndContactsTask();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


    /**
     * True only when every entry of PERMISSION_TYPES_SRM is granted; one missing permission makes
     * it false.
     */
    private boolean hasAllPermissions()
    {
        return EasyPermissions.hasPermissions(this, PERMISSION_TYPES_SRM);
    }

    /**
     * EasyPermissions calls this again once all permissions requested under this code are granted,
     * so the grant path starts the next activity from here.
     */
    @AfterPermissionGranted(RC_PERMISSION_TYPES_PERM)
    public void locationAndContactsTask()
    {
        if (hasAllPermissions())
        {
            // Have permissions, do the thing!
            Intent it2DorbezaAppStartActivity = new Intent();
                    // false lets the start activity log in with stored credentials instead of
                    // always showing the login dialog.
                    it2DorbezaAppStartActivity.putExtra( "LOGIN_FORCED",
                                                        false);

                    it2DorbezaAppStartActivity.setClass( DorbezaPermissionActivity.this,
                                                        DorbezaAppStartActivity.class);

                    startActivity(it2DorbezaAppStartActivity);

            // Finishing removes this screen so Back from the start activity does not land here.
            this.finish();
        }
        else
        {
            // Ask for the permissions
            EasyPermissions.requestPermissions(this,
                                               getString(R.string.rationale_location_contacts),
                                               RC_PERMISSION_TYPES_PERM,
                                               PERMISSION_TYPES_SRM);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and, on a full grant, the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms)
    {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List <String> perms)
    {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms))
        {
            // The settings dialog's result comes back in onActivityResult under
            // AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE.
            new AppSettingsDialog.Builder(this).build().show();
        }
        else
        {
            String strYes = getString(R.string.yes);
            String strNo = getString(R.string.no);

            // An ordinary denial closes the app start after the message; the user must relaunch to
            // be asked again.
            Toast.makeText(this, getString(R.string.returned_from_app_settings_to_activity), Toast.LENGTH_LONG).show();

            this.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings-screen return is handled; other request codes are passed to the
        // superclass and otherwise ignored.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE)
        {
            String strYes = getString(R.string.yes);
            String strNo = getString(R.string.no);


            // The user may have changed the permissions in settings, so they are checked again
            // rather than assumed.
            if (hasAllPermissions())
            {
                Intent it2DorbezaAppStartActivity = new Intent();
                it2DorbezaAppStartActivity.putExtra( "LOGIN_FORCED",
                                                    false);

                it2DorbezaAppStartActivity.setClass( DorbezaPermissionActivity.this,
                                                    DorbezaAppStartActivity.class);

                startActivity(it2DorbezaAppStartActivity);
            }

            // The toast and finish run whether or not the start activity was opened.
            Toast.makeText(this, getString(R.string.returned_from_app_settings_to_activity), Toast.LENGTH_LONG).show();

            this.finish();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode)
    {
        // Rationale choices are only logged; the outcome arrives through onPermissionsGranted or
        // onPermissionsDenied.
        Log.d(TAG, "onRationaleAccepted:" + requestCode);
    }

    @Override
    public void onRationaleDenied(int requestCode)
    {
        Log.d(TAG, "onRationaleDenied:" + requestCode);
    }
}
