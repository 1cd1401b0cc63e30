/*
 * Holds references to the views of the premium carousel content layout, found once when the
 * binding is built. A static table maps each view id to a slot in the array that mapBindings
 * fills, and the private constructor casts slots 1 to 11 to their view types. With no variables or
 * observed fields, the dirty flag only tracks whether a bind pass is pending, and executeBindings
 * sets no view values.
 */
package app.weather;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.weatherinterface.carouselview.ViewPagerCarouselView;

/**
 * Binding for the premium carousel content: the carousel, the header texts, the plan list and
 * the buttons, each found by its id. It has no variables, so setVariable accepts anything and
 * executeBindings only clears the dirty flag.
 */
public final class PremiumCarouselContentViewBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray viewsWithIds;
    static {
        // Slot 0 is the root.
        viewsWithIds = new SparseIntArray();
        // Slot numbers here must match the indexes read in the private constructor; a mismatch
        // would cast the wrong view.
        viewsWithIds.put(R.id.carouselView, 1);
        viewsWithIds.put(R.id.closeButton, 2);
        viewsWithIds.put(R.id.headerLayout, 3);
        viewsWithIds.put(R.id.titleText, 4);
        viewsWithIds.put(R.id.subtitleText, 5);
        viewsWithIds.put(R.id.freeTrialText, 6);
        viewsWithIds.put(R.id.progressBar, 7);
        viewsWithIds.put(R.id.recyclerView, 8);
        viewsWithIds.put(R.id.infoText, 9);
        viewsWithIds.put(R.id.cancelInfoButton, 10);
        viewsWithIds.put(R.id.actionButton, 11);
    }

    @NonNull
    public final ViewPagerCarouselView carouselView;
    @NonNull
    public final ImageView closeButton;
    @NonNull
    public final LinearLayout headerLayout;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView freeTrialText;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView infoText;
    @NonNull
    public final TextView cancelInfoButton;
    @NonNull
    public final TextView actionButton;

    private long dirtyFlags = -1;

    public PremiumCarouselContentViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // There are 12 slots: the root plus the eleven mapped views. Every view in the roots array
        // is searched.
        this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 12, null, viewsWithIds));
    }

    private PremiumCarouselContentViewBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // The first root becomes the binding's root. The last argument is the number of observed
        // fields; it is 0, so none are registered and onFieldChange just returns false.
        super(bindingComponent, roots[0], 0);
        this.carouselView = (ViewPagerCarouselView) bindings[1];
        this.closeButton = (ImageView) bindings[2];
        this.headerLayout = (LinearLayout) bindings[3];
        this.titleText = (TextView) bindings[4];
        this.subtitleText = (TextView) bindings[5];
        this.freeTrialText = (TextView) bindings[6];
        this.progressBar = (ProgressBar) bindings[7];
        this.recyclerView = (RecyclerView) bindings[8];
        this.infoText = (TextView) bindings[9];
        this.cancelInfoButton = (TextView) bindings[10];
        this.actionButton = (TextView) bindings[11];
        // Tagging every root lets the binding be found again from any of them.
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 1 replaces the initial -1; any nonzero value only means a pass is pending.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returning true for every id means a caller's variable counts as handled, though nothing
        // is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // This only clears the flag, so hasPendingBindings turns false after a pass.
            this.dirtyFlags = 0;
        }
    }
}
