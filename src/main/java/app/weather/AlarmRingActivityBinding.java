/*
 * Holds direct references to the four views of the alarm ring screen, so the activity can set
 * their texts and click handlers without looking the views up. It keeps no bound data, and every
 * binding hook reports nothing to do, so the views change only when the activity writes to them.
 */
package app.weather;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the ring screen (layout alarm_ring_activity): the alarm's time and label and the
 * snooze and stop buttons. The activity writes the texts itself; there are no bound variables.
 */
public final class AlarmRingActivityBinding extends ViewDataBinding {

    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final Button snoozeButton;

    @NonNull
    public final Button stopButton;

    public AlarmRingActivityBinding(@NonNull View root, @Nullable DataBindingComponent component) {
        // mapBindings walks the tagged layout into a five-slot array, and the fields below read
        // slots 1 to 4.
        this(component, root, ViewDataBinding.mapBindings(component, root, 5, null, null));
    }

    private AlarmRingActivityBinding(DataBindingComponent component, View root, Object[] bindings) {
        // No observable fields are registered, which is why onFieldChange never has anything to
        // report.
        super(component, root, 0);
        timeText = (TextView) bindings[1];
        labelText = (TextView) bindings[2];
        snoozeButton = (Button) bindings[3];
        stopButton = (Button) bindings[4];
        // Tags the root view with this binding so the library can find the binding again from the
        // view.
        setRootTag(root);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // No variable id is accepted, and returning false tells the caller the id was not handled.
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
