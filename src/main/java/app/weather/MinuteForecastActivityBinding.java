/*
 * Holds typed references to nine views of the minute forecast layout, taken once in the
 * constructor from the views that mapBindings finds. It also stores a nullable view model, set
 * through setViewModel or setVariable.
 */
package app.weather;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotra.weatherinterface.minuteforecast.MinuteForecastViewModel;

/**
 * Binding for the minute forecast screen (layout minute_forecast_activity). The activity drives
 * the views itself; viewModel is kept for the layout's variable.
 */
public final class MinuteForecastActivityBinding extends ViewDataBinding {

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final View backgroundLayout;

    @NonNull
    public final TextView locationText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ImageView playButton;

    @NonNull
    public final View errorLayout;

    @NonNull
    public final View progressBar;

    @NonNull
    public final View contentLayout;

    @Bindable
    @Nullable
    private MinuteForecastViewModel mViewModel;

    public MinuteForecastActivityBinding(@NonNull View root, @Nullable DataBindingComponent component) {
        // mapBindings is asked for ten slots; the private constructor reads slots 0 to 8 in a
        // fixed order, so each view's slot must match its position in the layout.
        this(component, root, ViewDataBinding.mapBindings(component, root, 10, null, null));
    }

    private MinuteForecastActivityBinding(DataBindingComponent component, View root, Object[] bindings) {
        // The 0 tells the base class that no observable fields are tracked, which matches
        // onFieldChange always returning false.
        super(component, root, 0);
        backgroundLayout = (View) bindings[0];
        toolbar = (Toolbar) bindings[1];
        locationText = (TextView) bindings[2];
        titleText = (TextView) bindings[3];
        recyclerView = (RecyclerView) bindings[4];
        playButton = (ImageView) bindings[5];
        errorLayout = (View) bindings[6];
        progressBar = (View) bindings[7];
        contentLayout = (View) bindings[8];
        // Tags the root with this binding so the data-binding library can find the binding again
        // from the view.
        setRootTag(root);
    }

    @Nullable
    public MinuteForecastViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable MinuteForecastViewModel viewModel) {
        mViewModel = viewModel;
        // Uses the same variable id, 5, that setVariable routes here, so observers of that
        // property hear of the change.
        notifyPropertyChanged(5);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // Any other id returns false, which tells the caller this layout has no such variable; a
        // value of the wrong type makes the cast throw.
        if (variableId == 5) {
            setViewModel((MinuteForecastViewModel) value);
            return true;
        }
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
