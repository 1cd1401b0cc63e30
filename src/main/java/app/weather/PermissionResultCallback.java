package app.weather;

import androidx.activity.result.ActivityResultCallback;

/**
 * Result of the notification-permission request of the notifications screen; passes it to
 * NotificationPreferencesFragment.onNotificationPermissionResult. The int is the callback's slot
 * number in the screen and picks no action.
 */
final class PermissionResultCallback implements ActivityResultCallback<Boolean> {

    private final NotificationPreferencesFragment fragment;

    PermissionResultCallback(NotificationPreferencesFragment fragment, int slot) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(Boolean isGranted) {
        NotificationPreferencesFragment.onNotificationPermissionResult(fragment, isGranted);
    }
}
