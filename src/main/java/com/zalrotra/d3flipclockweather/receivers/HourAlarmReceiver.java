/*
 * Plays an hourly chime each time the hour alarm fires, then re-arms the alarm while
 * "playHourSound" stays on. playHourSoundIfAllowed first drops out in silent or vibrate mode. It
 * then reads start and end hours from "H:M" preference strings and decides whether the current
 * hour falls inside that window, which may wrap past midnight. Playback runs on a new thread using
 * either the bundled beep or a user-chosen sound URI. Each MediaPlayer releases itself when
 * playback completes.
 */
package com.zalrotra.d3flipclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.zalrotra.d3flipclockweather.premium.R;

import java.util.Calendar;

import app.weather.HourAlarmScheduler;
import app.weather.WidgetUpdater2;
import app.weather.PreferenceStore;
import timber.log.Timber;
import app.weather.AppLogger2;

public class HourAlarmReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, Intent intent) {
        // The whole handler sits in a try, so any failure, including a malformed time preference,
        // is logged through Timber instead of crashing the receiver.
        try {
            AppLogger2.logAsync(context, "[hal] [fire] hour");

            playHourSoundIfAllowed(context);

            // Rescheduling is tied to the same preference that armed the alarm, so turning the
            // chime off stops the cycle at the next fire.
            if (PreferenceStore.getInstance().getBoolean(context, "playHourSound", false)) {
                AppLogger2.logAsync(context, "[hal] Rescheduling hour alarm");
                HourAlarmScheduler.schedule(context);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public static void playHourSoundIfAllowed(Context appContext) {
        // read relevant system settings
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

        // skip alarm if the preferences are set to mute.
        boolean doNotPlayHourSound;
        // Silent and vibrate both suppress the chime, and only any other ringer mode lets it
        // continue.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                doNotPlayHourSound = true;
                break;

            default:
                doNotPlayHourSound = false;
                break;
        }

        if (doNotPlayHourSound) {
            return;
        }

        WidgetUpdater2.init(appContext);

        // read preferences
        String strStartTime = PreferenceStore.getInstance().getString(appContext, "hourSoundStartTime", "7:0");
        // Only the text before the colon is used, so minutes are ignored and "7:0" gives hour 7.
        // An empty or non-numeric hour fails to parse and leaves 0.
        String[] strStartTimeList = strStartTime.split(":");
        int startHour = 0;
        try {
            startHour = Integer.parseInt(strStartTimeList[0]);
        } catch (NumberFormatException nfe) {
            // do nothing here
        }

        // read preferences
        String strEndTime = PreferenceStore.getInstance().getString(appContext, "hourSoundEndTime", "23:0");
        String[] strEndTimeList = strEndTime.split(":");
        // Parsed the same way as the start, so the default "23:0" gives 23.
        int endHour = 0;
        try {
            endHour = Integer.parseInt(strEndTimeList[0]);
        } catch (NumberFormatException nfe) {
            // do nothing here
        }

        final int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // adjust the endhour if it's 00.00
        if (endHour == 0) {
            endHour = 24;
            AppLogger2.logAsync(appContext, "[hal] Adjusting end hour to 24");
        }

        AppLogger2.logAsync(appContext, "[hal] Hour alarm: " + startHour + " >= " + currentHour + " <= " + endHour);

        boolean playAlarm = false;

        // Equal hours impose no window. For example, 8 and 8 chime every hour.
        if (startHour == endHour) {
            playAlarm = true;
        } else if (startHour < endHour) {
            // process the rule: Starthour <= Currenthour <= Endhour
            boolean lowerLimit = currentHour >= startHour;
            // Both bounds are inclusive. With the defaults 7 and 23, hours 7 through 23 chime and
            // hours 0 through 6 stay silent.
            boolean upperLimit = currentHour <= endHour;
            playAlarm = lowerLimit && upperLimit;
        } else if (startHour > endHour) {

            // process the rule: Currenthour >= Starthour or Currenthour <= Endhour (range spans midnight)
            boolean afterStart = currentHour >= startHour;
            boolean beforeEnd = currentHour <= endHour;
            // For a window that wraps, such as start 22 and end 6, hours 22, 23 and 0 through 6
            // chime.
            playAlarm = afterStart || beforeEnd;
        }

        // play the hour alarm
        if (playAlarm) {

            // The sound preference is read and played on this thread, so the receiver returns
            // without waiting on media setup.
            Thread th = new Thread() {
                @Override
                public final void run() {
                    String hourAlarmSound = PreferenceStore.getInstance().getString(appContext, "hourNotificationSound", "");
                    boolean doNotPlayHourSound;

                    // An empty sound preference, which is also the default, selects the bundled
                    // beep.
                    if (hourAlarmSound.equalsIgnoreCase("")) {
                        // play a sound from raw

                        // skip alarm if the preferences are set to mute.
                        switch (((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE)).getRingerMode()) {
                            case AudioManager.RINGER_MODE_SILENT:
                            case AudioManager.RINGER_MODE_VIBRATE:
                                doNotPlayHourSound = true;
                                break;

                            default:
                                doNotPlayHourSound = false;
                                break;
                        }

                        if (!doNotPlayHourSound) {

                            // MediaPlayer.create returns null when the resource cannot be
                            // prepared, and then nothing plays. Otherwise the completion listener
                            // frees the player.
                            MediaPlayer mp = MediaPlayer.create(appContext, R.raw.time_beep);
                            if (mp != null) {
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer player) {
                                        player.release();
                                    }
                                });
                                mp.start();
                            }
                        }

                    } else {
                        // play the selected notification sound
                        Uri notification;
                        // The stored string is treated as a sound URI. If it cannot be opened,
                        // create returns null and the chime is skipped.
                        notification = Uri.parse(hourAlarmSound);

                        // skip alarm if the preferences are set to mute.
                        switch (((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE)).getRingerMode()) {
                            case AudioManager.RINGER_MODE_SILENT:
                            case AudioManager.RINGER_MODE_VIBRATE:
                                doNotPlayHourSound = true;
                                break;

                            default:
                                doNotPlayHourSound = false;
                                break;
                        }

                        if (!doNotPlayHourSound) {
                            MediaPlayer mp = MediaPlayer.create(appContext, notification);
                            if (mp != null) {
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer player) {
                                        player.release();
                                    }
                                });
                                mp.start();
                            }
                        }
                    }
                }
            };
            th.start();
        }
    }
}
