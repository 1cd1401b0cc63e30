/*
 * Wraps an inflated subscription card. The public constructor has mapBindings collect the four
 * tagged views. The private constructor passes them to the base binding, clears their tags and
 * tags the root. It then calls invalidateAll, which sets the dirty flag and requests a rebind. The
 * rebind's executeBindings only resets that flag, which hasPendingBindings reads.
 */
package app.weather;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds one subscription card: slot 0 the card, 1 the title, 2 the subtitle, 3 the price. It has
 * no variables, so setVariable accepts anything and executeBindings only clears the dirty flag.
 */
public final class PremiumSubscriptionItemBindingImpl extends PremiumSubscriptionItemBinding {

    /**
     * Starts with every bit set, so a pending rebind is reported even before the constructor's
     * invalidateAll narrows it to bit 1.
     */
    private long mDirtyFlags = -1L;

    public PremiumSubscriptionItemBindingImpl(@NonNull View root, @Nullable DataBindingComponent component) {
        // mapBindings looks in root for 4 views by their binding tags, with no included layouts
        // and no id table.
        this(component, root, ViewDataBinding.mapBindings(component, root, 4, (ViewDataBinding.IncludedLayouts) null, null));
    }

    private PremiumSubscriptionItemBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        super(root, (TextView) bindings[3], (TextView) bindings[2], (TextView) bindings[1], (CardView) bindings[0], component);
        // The binding tags were needed only for mapBindings to find these views, so they are
        // removed before the root gets its own tag.
        cardView.setTag(null);
        titleView.setTag(null);
        subtitleView.setTag(null);
        priceView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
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
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
