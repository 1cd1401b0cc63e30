/*
 * Keeps two labels and two switches in step with four LiveData values of the view model. A
 * LiveData change sets a bit in mDirtyFlags through onFieldChange, a new model sets one through
 * setViewModel, and invalidateAll sets the full-rebind bit. requestRebind later runs
 * executeBindings, which takes and clears the bits under the lock, registers the four LiveData
 * again and updates only the views whose bits are set.
 */
package app.weather;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.ui.setup.InitialSetupViewModel;
import com.zalrotra.weather.controls.labeledswitch.LabelToggle;

/**
 * Binds layout/initial_setup_fragment: the wind speed and pressure unit labels show
 * viewModel.timeZone and viewModel.countryCode, the alerts and notification switches follow
 * viewModel.autoLocation and viewModel.settingsSaved. The toggles are set by the fragment.
 */
public class InitialSetupFragmentBindingImpl extends InitialSetupFragmentBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to the index of its slot in the array that mapBindings fills. The
        // private constructor casts slots 1 to 7 out of that 8-entry array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.autoLocationToggle, 1);
        sViewsWithIds.put(R.id.display24HourToggle, 2);
        sViewsWithIds.put(R.id.windSpeedUnitText, 3);
        sViewsWithIds.put(R.id.pressureUnitText, 4);
        sViewsWithIds.put(R.id.weatherAlertsSwitch, 5);
        sViewsWithIds.put(R.id.forecastNotificationSwitch, 6);
        sViewsWithIds.put(R.id.cancelButton, 7);
    }

    /**
     * Pending-change bits: 1 timeZone, 2 countryCode, 4 autoLocation, 8 settingsSaved (the four
     * LiveData slots), 16 the view model, 32 a full rebind.
     */
    private long mDirtyFlags = -1L;

    public InitialSetupFragmentBindingImpl(@NonNull View root, @Nullable DataBindingComponent component) {
        this(component, root, ViewDataBinding.mapBindings(component, root, 8, (ViewDataBinding.IncludedLayouts) null, sViewsWithIds));
    }

    private InitialSetupFragmentBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 4, (LabelToggle) bindings[1], (LabelToggle) bindings[2], (TextView) bindings[3],
                (TextView) bindings[4], (CompoundButton) bindings[5], (CompoundButton) bindings[6], (Button) bindings[7]);
        root.setTag(null);
        this.setRootTag(root);
        // Marks everything dirty, so the first executeBindings fills every view.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The single bit 32 is enough, because every view test in executeBindings includes 32.
            mDirtyFlags = 32L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 5 is BR.viewModel
        if (5 == variableId) {
            // Any other type of object passed under id 5 fails this cast.
            setViewModel((InitialSetupViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable InitialSetupViewModel viewModel) {
        mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 16L;
        }
        // Uses the same id 5 that setVariable checks, so observers of this binding learn that
        // viewModel changed.
        notifyPropertyChanged(5);
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            // localFieldId is the LiveData slot, 0 to 3, that executeBindings registered. A
            // countryCode change (slot 1) sets bit 2 and refreshes only pressureUnitText.
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are read and cleared in one locked step. A change that arrives during binding
        // sets a fresh bit for the next pass, so it is not lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        InitialSetupViewModel viewModel = mViewModel;
        LiveData<String> windSpeedUnit = viewModel == null ? null : viewModel.getTimeZone();
        LiveData<String> pressureUnit = viewModel == null ? null : viewModel.getCountryCode();
        LiveData<Boolean> alerts = viewModel == null ? null : viewModel.getAutoLocation();
        LiveData<Boolean> notification = viewModel == null ? null : viewModel.getSettingsSaved();
        // Registering again on every pass moves the observers to the current model's LiveData, or
        // drops them for a null model. Later changes then come back through onFieldChange.
        updateLiveDataRegistration(0, windSpeedUnit);
        updateLiveDataRegistration(1, pressureUnit);
        updateLiveDataRegistration(2, alerts);
        updateLiveDataRegistration(3, notification);
        if ((dirtyFlags & (1L | 16L | 32L)) != 0L) {
            // Each view updates on its own LiveData bit, a new model (16) or a full rebind (32).
            windSpeedUnitText.setText(windSpeedUnit == null ? null : windSpeedUnit.getValue());
        }
        if ((dirtyFlags & (2L | 16L | 32L)) != 0L) {
            pressureUnitText.setText(pressureUnit == null ? null : pressureUnit.getValue());
        }
        if ((dirtyFlags & (4L | 16L | 32L)) != 0L) {
            // safeUnbox turns a null LiveData or a null value into false. The switch is written
            // only when its state differs, so an unchanged state is not set again.
            boolean checked = safeUnbox(alerts == null ? null : alerts.getValue());
            if (weatherAlertsSwitch.isChecked() != checked) weatherAlertsSwitch.setChecked(checked);
        }
        if ((dirtyFlags & (8L | 16L | 32L)) != 0L) {
            boolean checked = safeUnbox(notification == null ? null : notification.getValue());
            if (forecastNotificationSwitch.isChecked() != checked) forecastNotificationSwitch.setChecked(checked);
        }
    }
}
