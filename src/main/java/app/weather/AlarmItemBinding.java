/*
 * Data-binding class for the alarm_item row layout. It exposes each view of the row as a final
 * field and holds two bindable variables, an AlarmItem and an AlarmViewModel. Callers create it
 * through inflate, then call setAlarm and setSettings to fill the row. Both setters are abstract,
 * so the layout's generated implementation decides how the values reach the views.
 */
package app.weather;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalrotra.alarm.util.CircleView;
import com.zalrotra.d3flipclockweather.premium.R;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;

public abstract class AlarmItemBinding extends ViewDataBinding {

    @NonNull
    public final CircleView circleFri;

    @NonNull
    public final CircleView circleMon;

    @NonNull
    public final CircleView circleSat;

    @NonNull
    public final CircleView circleSun;

    @NonNull
    public final CircleView circleThu;

    @NonNull
    public final CircleView circleTue;

    @NonNull
    public final CircleView circleWed;

    @NonNull
    public final LinearLayout daysContainer;

    @NonNull
    public final SwitchMaterial enabledSwitch;

    @NonNull
    public final MaterialTextView labelText;

    @Bindable
    protected AlarmItem mAlarm;

    @Bindable
    protected AlarmViewModel mSettings;

    @NonNull
    public final MaterialTextView summaryText;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView titleText;

    /**
     * Views arrive by position, and that order differs from the field order. The first TextView
     * becomes titleText and the second timeText; the first MaterialTextView becomes summaryText
     * and the second labelText. A caller that swaps two arguments of the same type binds the wrong
     * view without any error.
     */
    protected AlarmItemBinding(Object obj, @NonNull View view, TextView textView, CircleView circleView, LinearLayout linearLayout, CircleView circleView2, CircleView circleView3, CircleView circleView4, CircleView circleView5, CircleView circleView6, CircleView circleView7, SwitchMaterial switchMaterial, MaterialTextView materialTextView, TextView textView2, MaterialTextView materialTextView2) {
        // The 2 is ViewDataBinding's count of local observable fields that this binding may listen
        // to.
        super(obj, view, 2);
        this.titleText = textView;
        this.circleSun = circleView;
        this.daysContainer = linearLayout;
        this.circleMon = circleView2;
        this.circleTue = circleView3;
        this.circleWed = circleView4;
        this.circleThu = circleView5;
        this.circleFri = circleView6;
        this.circleSat = circleView7;
        this.enabledSwitch = switchMaterial;
        this.summaryText = materialTextView;
        this.timeText = textView2;
        this.labelText = materialTextView2;
    }

    @NonNull
    public static AlarmItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup) {
        // attachToParent is false, so viewGroup only supplies layout parameters and the caller,
        // such as a RecyclerView, attaches the root. The result is cast to this class, so
        // alarm_item must be a data-binding layout whose generated binding extends it.
        return (AlarmItemBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.alarm_item, viewGroup, false, DataBindingUtil.getDefaultComponent());
    }

    public abstract void setAlarm(@Nullable AlarmItem alarmModel);

    public abstract void setSettings(@Nullable AlarmViewModel alarmViewModel);
}
