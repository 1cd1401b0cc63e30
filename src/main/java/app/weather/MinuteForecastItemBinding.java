/*
 * Binds one minute forecast row. The time and amount texts come from the item, and the selected
 * state compares the view model's index live data with the row's position. Each setter records a
 * dirty bit and asks for a rebind. executeBindings snapshots and clears the bits, rewrites the
 * texts only when the item changed or everything is dirty, and recomputes the selection on every
 * pass. Index changes arrive through onFieldChange.
 */
package app.weather;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.weatherinterface.minuteforecast.MinuteForecastViewModel;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Binding for one minute forecast row (layout minute_forecast_item): its time and precipitation.
 * The row the animation has reached (the view model's index) is shown selected. Variables: item
 * (3), position (4) and viewModel (5).
 */
public final class MinuteForecastItemBinding extends ViewDataBinding {

    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView precipText;

    @Nullable
    private MinuteForecastItem mItem;

    private int mPosition;

    @Nullable
    private MinuteForecastViewModel mViewModel;

    /** Bits: 1 index, 2 item, 4 position, 8 view model, 16 full. */
    private long mDirtyFlags = -1L;

    public MinuteForecastItemBinding(@NonNull View root, @Nullable DataBindingComponent component) {
        // The bindings array has three slots: the root and the two text views read by the private
        // constructor.
        this(component, root, ViewDataBinding.mapBindings(component, root, 3, null, null));
    }

    private MinuteForecastItemBinding(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 1);
        timeText = (TextView) bindings[1];
        precipText = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static MinuteForecastItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        return (MinuteForecastItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.minute_forecast_item, parent, false, DataBindingUtil.getDefaultComponent());
    }

    public void setItem(@Nullable MinuteForecastItem item) {
        mItem = item;
        markDirty(2L, 3);
    }

    public void setPosition(int position) {
        mPosition = position;
        markDirty(4L, 4);
    }

    public void setViewModel(@Nullable MinuteForecastViewModel viewModel) {
        mViewModel = viewModel;
        markDirty(8L, 5);
    }

    private void markDirty(long bit, int propertyId) {
        synchronized (this) {
            mDirtyFlags |= bit;
        }
        notifyPropertyChanged(propertyId);
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        switch (variableId) {
            case 3:
                setItem((MinuteForecastItem) value);
                return true;
            case 4:
                setPosition(value == null ? 0 : (Integer) value);
                return true;
            case 5:
                setViewModel((MinuteForecastViewModel) value);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 16 replaces any pending bits, and because 16 counts as a full rebuild,
            // executeBindings still rewrites the texts.
            mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Flags are read and cleared together under the lock, so a setter that runs during
            // binding leaves its bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        MinuteForecastItem item = mItem;
        LiveData<Integer> index = mViewModel != null ? mViewModel.getIndexLiveData() : null;
        // Re-registering on every pass makes the binding follow the current view model's live
        // data, or stop observing when there is none.
        updateLiveDataRegistration(0, index);

        // 0x12 is the item bit 2 plus the full bit 16, so a position or index change alone skips
        // the text work. Snow wins over rain: 0.5 cm of snow shows "0.5 cm" whatever the rain
        // amount. A null item clears both texts.
        if ((dirtyFlags & 0x12L) != 0L) {
            String time = null;
            String precip = null;
            if (item != null) {
                time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(item.getTimestamp()));
                precip = item.getSnowCm() > 0f
                        ? String.format(Locale.getDefault(), "%.1f cm", item.getSnowCm())
                        : String.format(Locale.getDefault(), "%.1f mm", item.getPrecipMm());
            }
            timeText.setText(time);
            precipText.setText(precip);
        }
        Integer current = index != null ? index.getValue() : null;
        // Example: with index 3, only the row bound at position 3 is selected; a null index or no
        // view model deselects every row.
        getRoot().setSelected(current != null && current == mPosition);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only a whole-object change (field id 0) of the observed live data marks the index bit
        // and asks for a rebind.
        if (fieldId != 0) return false;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        return true;
    }
}
