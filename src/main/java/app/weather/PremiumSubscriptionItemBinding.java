/*
 * Data binding for the premium subscription item layout. The constructor keeps the card view and
 * the title, subtitle and price text views. inflate builds the binding from
 * R.layout.premium_subscription_item using the default binding component.
 */
package app.weather;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalrotra.d3flipclockweather.premium.R;

public abstract class PremiumSubscriptionItemBinding extends ViewDataBinding {

    @NonNull
    public final CardView cardView;
    @NonNull
    public final TextView priceView;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final TextView titleView;

    protected PremiumSubscriptionItemBinding(View rootView, TextView priceView, TextView subtitleView, TextView titleView,
            CardView cardView, Object bindingComponent) {
        // The zero is the count of observable local fields passed to ViewDataBinding.
        super(bindingComponent, rootView, 0);
        this.cardView = cardView;
        this.titleView = titleView;
        this.priceView = priceView;
        this.subtitleView = subtitleView;
    }

    @NonNull
    public static PremiumSubscriptionItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root) {
        // Passing false keeps the new view out of root, which only supplies layout parameters; the
        // cast relies on the layout producing this binding type.
        return (PremiumSubscriptionItemBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.premium_subscription_item, root, false, DataBindingUtil.getDefaultComponent());
    }
}
