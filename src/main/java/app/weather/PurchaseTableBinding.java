/*
 * Binds the purchase table layout's views; there are no bound variables. The constructor collects
 * twelve views through ViewDataBinding.mapBindings. It finds the two listed in viewsWithIds by
 * their id and the rest through their binding tags, hands them to the base type and clears those
 * tags. dirtyFlags tracks whether a rebind is pending: invalidateAll sets it and requests a
 * rebind, and executeBindings clears it without touching any view.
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

public final class PurchaseTableBinding extends BaseDataBinding {

  @Nullable
  private static final SparseIntArray viewsWithIds;
  static {
    viewsWithIds = new SparseIntArray();
    // The values are slots in the bindings array: 10 becomes the table RecyclerView and 11 the
    // restore purchases TextView, as read in the constructor.
    viewsWithIds.put(R.id.recyclerTable, 10);
    viewsWithIds.put(R.id.restore_purchases, 11);
  }
  /**
   * Starts at -1, so every bit reads as dirty until invalidateAll in the constructor sets it to 1.
   */
  private long dirtyFlags = -1;

  public PurchaseTableBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
    this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 12, null, viewsWithIds));
  }

  private PurchaseTableBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
    super(bindingComponent, roots[0], (LinearLayout) bindings[7]
      , (ImageView) bindings[1]
      , (LinearLayout) bindings[4]
      , (ImageView) bindings[0]
      , (ProgressBar) bindings[9]
      , (RecyclerView) bindings[5]
      , (RecyclerView) bindings[10]
      , (TextView) bindings[11]
      , (TextView) bindings[6]
      , (TextView) bindings[3]
      , (TextView) bindings[2]
      , (TextView) bindings[8]
    );
    // The tags used to find the views are cleared once the views are captured.
    this.aMain.setTag(null);
    this.aShadowImage.setTag(null);
    this.aShadowLayout.setTag(null);
    this.aToolbarCloseBtn.setTag(null);
    this.adViewAnchor.setTag(null);
    this.purchaseRecyclerView.setTag(null);
    this.termsText.setTag(null);
    this.textInfo1Features.setTag(null);
    this.textInfo1Title.setTag(null);
    this.textReadMore.setTag(null);
    setRootTag(roots);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // With no variables to set, every id is accepted and ignored.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      this.dirtyFlags = 0;
    }
  }
}
