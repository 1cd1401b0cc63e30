/*
 * Binds one alarm row. An AlarmItem and an AlarmViewModel come in through setAlarm, setSettings or
 * setVariable; each call sets a bit in mDirtyFlags and requests a rebind, and executeBindings
 * later copies the values onto the title, day circles, switch, time, summary and label views. Two
 * LiveData values from the view model, the 24-hour flag and the time-changed flag, are observed
 * through updateLiveDataRegistration, and onFieldChange sets a separate bit for each so only the
 * views that depend on it are redrawn. Bit 1 is the 24-hour LiveData, 2 the time-changed LiveData,
 * 4 the alarm, 8 the settings and 16 a full invalidate.
 */
package app.weather;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zalrotra.alarm.util.CircleView;
import com.zalrotra.d3flipclockweather.premium.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class DayItemBinding extends AlarmItemBinding {

    /**
     * Maps a view id that has no binding expression to slot 14 of the bindings array, so
     * mapBindings still collects that view.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.button_more, 14);
    }

    /**
     * Starting at -1 sets every bit, so hasPendingBindings reports true before the first
     * executeBindings.
     */
    private long mDirtyFlags = -1L;

    public DayItemBinding(@NonNull View root, @Nullable DataBindingComponent component) {
        // 15 is the size of the bindings array: slots 0 to 13 are the bound views and slot 14
        // holds button_more.
        this(component, root, ViewDataBinding.mapBindings(component, root, 15, (ViewDataBinding.IncludedLayouts)null, sViewsWithIds));
    }

    private DayItemBinding(DataBindingComponent component, View root, Object[] bindings) {
        // Views are handed to the parent from fixed array slots. For example, slot 13 is the title
        // text, slot 3 the switch and slots 5 to 11 the day circles.
        super(component, root, (TextView)bindings[13], (CircleView)bindings[10], (LinearLayout)bindings[4], (CircleView)bindings[6], (CircleView)bindings[11], (CircleView)bindings[5], (CircleView)bindings[9], (CircleView)bindings[7], (CircleView)bindings[8], (SwitchMaterial)bindings[3], (MaterialTextView)bindings[1], (TextView)bindings[12], (MaterialTextView)bindings[2]);
        titleText.setTag(null);
        // Each day circle is tagged with a two-letter day abbreviation. The other bound views,
        // including the card root at slot 0, get null tags.
        circleFri.setTag("Fr");
        daysContainer.setTag(null);
        circleMon.setTag("Mo");
        circleSat.setTag("Sa");
        circleSun.setTag("Su");
        circleThu.setTag("Th");
        circleTue.setTag("Tu");
        circleWed.setTag("We");
        ((MaterialCardView)bindings[0]).setTag(null);
        enabledSwitch.setTag(null);
        summaryText.setTag(null);
        timeText.setTag(null);
        labelText.setTag(null);
        // Setting the root tag and then calling invalidateAll makes the first pass bind every view
        // from scratch.
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public final void setAlarm(@Nullable AlarmItem value) {
        // Bit 4 marks the alarm as changed. Id 3 is the same variable id that setVariable routes
        // to setAlarm.
        mAlarm = value;
        synchronized(this) {
            mDirtyFlags |= 4L;
        }

        this.notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public final void setSettings(@Nullable AlarmViewModel value) {
        // Bit 8 marks the settings as changed. Id 5 matches the id that setVariable routes to
        // setSettings.
        mSettings = value;
        synchronized(this) {
            mDirtyFlags |= 8L;
        }

        this.notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected final void executeBindings() {
        long dirtyFlags;
        // The flags are copied and cleared under the lock. A change that arrives while this pass
        // runs sets a fresh bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        AlarmItem alarmValue = mAlarm;
        AlarmViewModel settingsValue = mSettings;
        boolean timeChanged = false;
        int minute;
        List<String> days;
        boolean enabled;
        int titleVisibility;
        int daysVisibility;
        int summaryColor;
        int labelColor;
        int hour;
        int timeVisibility;
        String title;
        // Each mask lists the inputs a value depends on. 0x1d is bits 1, 4, 8 and 16, so hour is
        // reread when the 24-hour flag, the alarm, the settings or a full invalidate is pending.
        if ((dirtyFlags & 0x1dL) != 0L) {
            if ((dirtyFlags & 0x1cL) != 0L && alarmValue != null) {
                minute = alarmValue.getMinute();
            } else {
                minute = 0;
            }
            // 0x14 is the alarm bit or a full invalidate. Only in that case are the alarm's days,
            // label, enabled state and repeating flag read.
            long alarmFlags = dirtyFlags & 0x14L;
            if (alarmFlags != 0L) {
                boolean repeating;
                if (alarmValue != null) {
                    days = alarmValue.getDays();
                    repeating = alarmValue.isRepeating();
                    title = alarmValue.getLabel();
                    enabled = alarmValue.isEnabled();
                } else {
                    // A null alarm is shown as a disabled one-time alarm with no label and no
                    // days, so the time text is visible and the days row is hidden.
                    days = null;
                    repeating = false;
                    enabled = false;
                    title = null;
                }
                if (alarmFlags != 0L) {
                    if (repeating) {
                        dirtyFlags = dirtyFlags | 0x40L | 4096L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x20L | 2048L;
                    }
                }
                // The title starts GONE and becomes VISIBLE only for a non-empty label; a null or
                // "" label keeps it hidden.
                titleVisibility = View.GONE;
                // A repeating alarm shows the days row and hides the time text, and a one-time
                // alarm does the reverse.
                timeVisibility = repeating ? View.GONE : View.VISIBLE;
                daysVisibility = repeating ? View.VISIBLE : View.GONE;
                boolean titleEmpty = TextUtils.isEmpty(title);
                if ((dirtyFlags & 0x14L) != 0L) {
                    dirtyFlags |= titleEmpty ? 256L : 128L;
                }
                if ((dirtyFlags & 0x14L) != 0L) {
                    if (enabled) {
                        dirtyFlags = dirtyFlags | 0x400L | 16384L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x200L | 8192L;
                    }
                }
                if (!titleEmpty) {
                    titleVisibility = View.VISIBLE;
                }
                // Enabled alarms use the normal on-surface colour for the summary and label text,
                // and disabled alarms use the dimmed variant.
                summaryColor = enabled ? ViewDataBinding.getColorFromResource(summaryText, R.color.onSurface)
                        : ViewDataBinding.getColorFromResource(summaryText, R.color.onSurfaceDisabled);
                labelColor = enabled ? ViewDataBinding.getColorFromResource(labelText, R.color.onSurface)
                        : ViewDataBinding.getColorFromResource(labelText, R.color.onSurfaceDisabled);
            } else {
                // Without the alarm bit or a full invalidate, these placeholders are never
                // applied, because the same 0x14 mask guards the view updates below.
                days = null;
                daysVisibility = 0;
                summaryColor = 0;
                labelColor = 0;
                enabled = false;
                titleVisibility = 0;
                timeVisibility = 0;
                title = null;
            }
            // Hour is read whenever 0x1d matches, even when only the 24-hour flag changed, because
            // bindHour below needs it.
            if (alarmValue != null) {
                hour = alarmValue.getHour();
            } else {
                hour = 0;
            }
        } else {
            hour = 0;
            minute = 0;
            days = null;
            daysVisibility = 0;
            summaryColor = 0;
            labelColor = 0;
            timeVisibility = 0;
            enabled = false;
            titleVisibility = 0;
            title = null;
        }
        String formattedTime;
        boolean labelEnabled;
        boolean is24Hour;
        if ((dirtyFlags & 0x1fL) != 0L) {
            boolean use24Hour;
            if ((dirtyFlags & 0x1dL) != 0L) {
                LiveData is24HourFormat;
                if (settingsValue != null) {
                    is24HourFormat = settingsValue.is24HourFormat();
                } else {
                    is24HourFormat = null;
                }
                // Registering in slot 0 keeps this LiveData observed, and a later change arrives
                // as onFieldChange with localFieldId 0. safeUnbox turns an absent or null value
                // into false.
                this.updateLiveDataRegistration(0, is24HourFormat);
                use24Hour = ViewDataBinding.safeUnbox(is24HourFormat != null ? (Boolean) is24HourFormat.getValue() : null);
            } else {
                use24Hour = false;
            }
            if ((dirtyFlags & 0x1aL) != 0L) {
                LiveData timeChangedData;
                if (settingsValue != null) {
                    timeChangedData = settingsValue.getTimeChanged();
                } else {
                    timeChangedData = null;
                }
                // Slot 1 observes the time-changed LiveData. Its value decides whether labelText
                // is drawn as enabled.
                this.updateLiveDataRegistration(1, timeChangedData);
                timeChanged = ViewDataBinding.safeUnbox(timeChangedData != null ? (Boolean) timeChangedData.getValue() : null);
            }
            // The time is formatted only when the alarm, the settings or a full invalidate is
            // pending. With no settings it stays null, and summaryText is then cleared.
            formattedTime = (dirtyFlags & 0x1cL) != 0L && settingsValue != null ? settingsValue.formatTime(hour, minute) : null;
            labelEnabled = timeChanged;
            is24Hour = use24Hour;
        } else {
            labelEnabled = false;
            is24Hour = false;
            formattedTime = null;
        }

        // All alarm-driven views are updated together, and every day circle receives the same days
        // list.
        if ((dirtyFlags & 0x14L) != 0L) {
            TextViewBindingAdapter.setText(titleText, title);
            titleText.setVisibility(titleVisibility);
            ViewBindingAdapters.bindAlarmEnabled(titleText, enabled);
            ViewBindingAdapters.bindCheckedDay(circleFri, days);
            daysContainer.setVisibility(daysVisibility);
            ViewBindingAdapters.bindAlarmEnabled(daysContainer, enabled);
            ViewBindingAdapters.bindCheckedDay(circleMon, days);
            ViewBindingAdapters.bindCheckedDay(circleSat, days);
            ViewBindingAdapters.bindCheckedDay(circleSun, days);
            ViewBindingAdapters.bindCheckedDay(circleThu, days);
            ViewBindingAdapters.bindCheckedDay(circleTue, days);
            ViewBindingAdapters.bindCheckedDay(circleWed, days);
            CompoundButtonBindingAdapter.setChecked(enabledSwitch, enabled);
            summaryText.setTextColor(summaryColor);
            ViewBindingAdapters.bindAlarmEnabled(summaryText, enabled);
            timeText.setVisibility(timeVisibility);
            ViewBindingAdapters.bindAlarmEnabled(timeText, enabled);
            // "today" while the alarm time is still ahead, "tomorrow" otherwise
            TextView dayView = timeText;
            Integer alarmHour = hour;
            Integer alarmMinute = minute;
            if (alarmHour != null && alarmMinute != null) {
                // The alarm time is placed on today's date with seconds and milliseconds zeroed.
                // For a 07:30 alarm, a current time of 06:00 gives today and 08:00 gives tomorrow,
                // while exactly 07:30:00.000 compares equal and also gives tomorrow.
                Date now = Calendar.getInstance().getTime();
                Calendar alarmTime = Calendar.getInstance();
                alarmTime.set(Calendar.HOUR_OF_DAY, alarmHour.intValue());
                alarmTime.set(Calendar.MINUTE, alarmMinute.intValue());
                alarmTime.set(Calendar.SECOND, 0);
                alarmTime.set(Calendar.MILLISECOND, 0);
                dayView.setText(now.compareTo(alarmTime.getTime()) < 0 ? R.string.day_today : R.string.day_tomorrow);
            }
            labelText.setTextColor(labelColor);
        }

        // summaryText shows the formatted alarm time. labelText below takes its enabled look from
        // timeChanged and its hour display from bindHour.
        if ((dirtyFlags & 0x1cL) != 0L) {
            TextViewBindingAdapter.setText(summaryText, formattedTime);
        }

        if ((dirtyFlags & 0x1aL) != 0L) {
            ViewBindingAdapters.bindAlarmEnabled(labelText, labelEnabled);
        }

        if ((dirtyFlags & 0x1dL) != 0L) {
            ViewBindingAdapters.bindHour(labelText, hour, is24Hour);
        }

    }

    @Override
    public final boolean hasPendingBindings() {
        // Any set bit, including the starting value -1, means a binding pass is still owed.
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // This assigns bit 16 rather than adding it. Because bit 16 is in every mask, the next
            // pass redraws everything anyway.
            mDirtyFlags = 16L;
        }

        super.requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration: 0 sets bit 1 and 1 sets
        // bit 2. Only fieldId 0 counts, and returning true tells the framework a rebind is needed.
        switch(localFieldId) {
            case 0:
                MutableLiveData liveData = (MutableLiveData)object;
                if (fieldId == 0) {
                    synchronized(this) {
                        mDirtyFlags |= 1L;
                    }

                    return true;
                }

                return false;
            case 1:
                liveData = (MutableLiveData)object;
                if (fieldId == 0) {
                    synchronized(this) {
                        mDirtyFlags |= 2L;
                    }

                    return true;
                }

                return false;
            default:
                return false;
        }
    }

    @Override
    public final boolean setVariable(@Nullable int variableId, Object value) {
        boolean handled;
        // Ids other than 3 and 5 return false, which tells the caller this binding has no such
        // variable.
        if (3 == variableId) {
            this.setAlarm((AlarmItem)value);
            handled = true;
        } else if (5 == variableId) {
            this.setSettings((AlarmViewModel)value);
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }
}
