/*
 * Wraps the premium screen's root and a nested PremiumCarouselContentViewBinding built from the
 * root's first child. invalidateAll, hasPendingBindings and executeBindings each act on this
 * binding's own flag first and then on content. One rebind of the outer binding therefore carries
 * through to the inner one.
 */
package app.weather;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the premium subscription screen: the root (mainLayout) and the included carousel
 * content, whose root is the root's only child. It has no variables, so setVariable accepts
 * anything and executeBindings only clears the dirty flag.
 */
public final class ActivityPurchasesPremiumBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout mainLayout;
    @NonNull
    public final PremiumCarouselContentViewBinding content;

    private long dirtyFlags = -1;

    public ActivityPurchasesPremiumBinding(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        // mapBindings fills a one-slot array, which the private constructor reads as mainLayout.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
    }

    private ActivityPurchasesPremiumBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mainLayout = (FrameLayout) bindings[0];
        // content must be assigned before invalidateAll runs below, because invalidateAll calls
        // content.invalidateAll. Only child 0 is passed, so the carousel content is expected to
        // have a single root view.
        this.content = new PremiumCarouselContentViewBinding(bindingComponent,
                new View[]{mainLayout.getChildAt(0)});
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 marks the binding dirty and replaces the -1 the field starts with;
            // executeBindings resets it to 0.
            dirtyFlags = 0x1L;
        }
        content.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // The nested check runs outside the lock, so this binding's monitor is not held while
        // content takes its own.
        return content.hasPendingBindings();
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
            this.dirtyFlags = 0;
        }
        // The own flag is cleared first, then the nested binding runs its pending work, so one
        // outer pass covers both.
        content.executePendingBindings();
    }
}
