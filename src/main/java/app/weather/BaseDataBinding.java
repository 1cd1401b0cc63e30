/*
 * Gives generated binding code typed handles to the twelve views of the purchase-table layout. A
 * subclass looks the views up and passes them to the constructor, which stores each in a final
 * field, so every view is fixed for the binding's life and can't be swapped afterwards. No
 * variables or observable fields are bound here; the class only holds view references for callers
 * to use directly.
 */
package app.weather;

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

/**
 * Data binding for the premium_table_content_view layout (implemented by PurchaseTableBinding):
 * the close button, the info header, the plan list, the feature table, the restore and terms
 * texts and the progress bar.
 */
public abstract class BaseDataBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout aMain;
    @NonNull
    public final ImageView aShadowImage;
    @NonNull
    public final LinearLayout aShadowLayout;
    @NonNull
    public final ImageView aToolbarCloseBtn;
    /**
     * The field is typed as a ProgressBar, so callers get the ProgressBar API on it.
     */
    @NonNull
    public final ProgressBar adViewAnchor;
    @NonNull
    public final RecyclerView purchaseRecyclerView;
    @NonNull
    public final RecyclerView recyclerTable;
    @NonNull
    public final TextView restorePurchases;
    @NonNull
    public final TextView termsText;
    @NonNull
    public final TextView textInfo1Features;
    @NonNull
    public final TextView textInfo1Title;
    @NonNull
    public final TextView textReadMore;

    /**
     * The parameters follow the field order, so a subclass must pass the views in exactly this
     * sequence; swapping two views of the same type, such as the two RecyclerViews or the
     * TextViews, would compile and silently bind the wrong view.
     */
    protected BaseDataBinding(@Nullable DataBindingComponent bindingComponent, View root, LinearLayout aMain,
            ImageView aShadowImage, LinearLayout aShadowLayout, ImageView aToolbarCloseBtn,
            ProgressBar adViewAnchor, RecyclerView purchaseRecyclerView, RecyclerView recyclerTable,
            TextView restorePurchases, TextView termsText, TextView textInfo1Features,
            TextView textInfo1Title, TextView textReadMore) {
        // A count of 0 means this binding tracks no observable fields.
        super(bindingComponent, root, 0);
        // These assignments are the only writes to the fields, which are final.
        this.aMain = aMain;
        this.aShadowImage = aShadowImage;
        this.aShadowLayout = aShadowLayout;
        this.aToolbarCloseBtn = aToolbarCloseBtn;
        this.adViewAnchor = adViewAnchor;
        this.purchaseRecyclerView = purchaseRecyclerView;
        this.recyclerTable = recyclerTable;
        this.restorePurchases = restorePurchases;
        this.termsText = termsText;
        this.textInfo1Features = textInfo1Features;
        this.textInfo1Title = textInfo1Title;
        this.textReadMore = textReadMore;
    }
}
