/*
 * Wraps the ringtone picker dialog's views, a list of sounds and two buttons, which are found once
 * when the layout is inflated. The list gets a linear layout manager at construction, so an
 * adapter can be attached straight away. There are no bound variables or observables, so every
 * binding hook does nothing.
 */
package app.weather;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotra.d3flipclockweather.premium.R;

/**
 * Binding for the ringtone picker (layout alarm_ringtone_dialog): the list and the OK and cancel
 * buttons. There are no bound variables.
 */
public final class AlarmRingtoneDialogBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView ringtoneList;

    @NonNull
    public final Button navigationButton;

    @NonNull
    public final Button cancelButton;

    public AlarmRingtoneDialogBinding(@NonNull View root, @Nullable DataBindingComponent component) {
        // A four-slot array is mapped, and the three views are read from slots 1 to 3.
        this(component, root, ViewDataBinding.mapBindings(component, root, 4, null, null));
    }

    private AlarmRingtoneDialogBinding(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0);
        ringtoneList = (RecyclerView) bindings[1];
        navigationButton = (Button) bindings[2];
        cancelButton = (Button) bindings[3];
        // LinearLayoutManager's default orientation is vertical. A RecyclerView with no layout
        // manager shows no rows at all.
        ringtoneList.setLayoutManager(new LinearLayoutManager(root.getContext()));
        setRootTag(root);
    }

    @NonNull
    public static AlarmRingtoneDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // The view is not attached to container, so the caller must add it; container only
        // supplies layout parameters.
        return (AlarmRingtoneDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.alarm_ringtone_dialog, container, false, DataBindingUtil.getDefaultComponent());
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // Returns false for every id because this binding has no variables to set.
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
