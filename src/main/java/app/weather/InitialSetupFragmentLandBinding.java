package app.weather;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds layout-land/initial_setup_fragment, which has the same views and bindings as the portrait
 * layout.
 */
public class InitialSetupFragmentLandBinding extends InitialSetupFragmentBindingImpl {

    public InitialSetupFragmentLandBinding(@NonNull View root, @Nullable DataBindingComponent component) {
        super(root, component);
    }
}
