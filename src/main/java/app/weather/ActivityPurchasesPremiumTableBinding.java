/*
 * Wraps the premium table screen's LinearLayout root and a nested PurchaseTableBinding built from
 * all of the root's children. invalidateAll, hasPendingBindings and executeBindings act on this
 * binding's own dirty flag and then pass the same call to content. A rebind of the outer binding
 * thus also refreshes the table.
 */
package app.weather;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the premium table screen: the root and the included table content, a merge whose
 * views are the root's children. It has no variables, so setVariable accepts anything and
 * executeBindings only clears the dirty flag.
 */
public final class ActivityPurchasesPremiumTableBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout mainLayout;
    @NonNull
    public final PurchaseTableBinding content;

    private long dirtyFlags = -1;

    public ActivityPurchasesPremiumTableBinding(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        // mapBindings fills a one-slot array, which the private constructor reads as mainLayout.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
    }

    private ActivityPurchasesPremiumTableBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mainLayout = (LinearLayout) bindings[0];
        // The included table is a merge, so its views are direct children of mainLayout. Every
        // child is copied in order, for example 3 children into a 3-slot array. A root with no
        // children yields an empty array.
        final View[] contentRoots = new View[mainLayout.getChildCount()];
        for (int i = 0; i < contentRoots.length; i++) {
            contentRoots[i] = mainLayout.getChildAt(i);
        }
        // content must exist before invalidateAll below, which calls content.invalidateAll.
        this.content = new PurchaseTableBinding(bindingComponent, contentRoots);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 marks the binding dirty and replaces the initial -1; executeBindings resets it
            // to 0.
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
        // The nested check runs after the lock is released, so both monitors are never held at
        // once.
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
        // The own flag is cleared, then the table binding runs its pending work in the same pass.
        content.executePendingBindings();
    }
}
