// Stand-in for the androidx data-binding runtime, which the registry doesn't serve: the base of the
// app's binding classes. It maps a layout's tagged and ided views into the array the binding
// constructors read, observes LiveData for the bound expressions and runs executeBindings again,
// on the main thread, once something changed.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding extends BaseObservable {
    /** Root view -> its binding, so a root is bound only once. */
    private static final Map<View, WeakReference<ViewDataBinding>> sRoots = new WeakHashMap<>();

    private final View mRoot;
    private final LiveDataListener[] mLiveDataListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRebind = () -> {
        synchronized (this) {
            mRebindPending = false;
        }
        if (isStartedOrOwnerless()) executePendingBindings();
    };
    private final LifecycleEventObserver mOnStart = (source, event) -> {
        if (event == Lifecycle.Event.ON_START) executePendingBindings();
    };
    private LifecycleOwner mLifecycleOwner;
    private boolean mRebindPending;
    private boolean mIsExecuting;

    /** localFieldCount is the number of observable slots that updateLiveDataRegistration uses. */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
        mLiveDataListeners = new LiveDataListener[localFieldCount];
    }

    /**
     * Used by the binding classes to inflate their own layout.
     */
    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        DataBindingComponent component = bindingComponent instanceof DataBindingComponent
                ? (DataBindingComponent) bindingComponent : null;
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent, component);
    }

    /** Include support is left out: every caller passes null. */
    protected static class IncludedLayouts {
    }

    /**
     * Walks the tree under root and puts each view at its slot: a root tag "layout/NAME_N" or
     * "layout-QUALIFIER/NAME_N" and a tag "binding_N" give slot N, and a view whose id is a key
     * of viewsWithIds gets that slot. Slots that no view fills stay null.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapViews(root, true, bindings, viewsWithIds);
        return bindings;
    }

    /** The same for a merge layout's roots. */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View[] roots, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        for (View root : roots) mapViews(root, true, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapViews(View view, boolean isRoot, Object[] bindings, SparseIntArray viewsWithIds) {
        int index = slotOfTag(view.getTag(), isRoot);
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) bindings[index] = view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapViews(group.getChildAt(i), false, bindings, viewsWithIds);
            }
        }
    }

    private static int slotOfTag(Object tag, boolean isRoot) {
        if (!(tag instanceof String)) return -1;
        String text = (String) tag;
        if (!text.startsWith("binding_") && !(isRoot && text.startsWith("layout"))) return -1;
        try {
            return Integer.parseInt(text.substring(text.lastIndexOf('_') + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    protected void setRootTag(View root) {
        synchronized (sRoots) {
            sRoots.put(root, new WeakReference<>(this));
        }
    }

    protected void setRootTag(View[] roots) {
        for (View root : roots) setRootTag(root);
    }

    static ViewDataBinding getBinding(View root) {
        synchronized (sRoots) {
            WeakReference<ViewDataBinding> ref = sRoots.get(root);
            return ref == null ? null : ref.get();
        }
    }

    public View getRoot() {
        return mRoot;
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    /**
     * Bound LiveData is observed only while an owner is set, and rebinds wait until it is started.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        if (owner == mLifecycleOwner) return;
        if (mLifecycleOwner != null) mLifecycleOwner.getLifecycle().removeObserver(mOnStart);
        mLifecycleOwner = owner;
        if (owner != null) owner.getLifecycle().addObserver(mOnStart);
        for (LiveDataListener listener : mLiveDataListeners) {
            if (listener != null) listener.observe();
        }
    }

    public abstract boolean setVariable(int variableId, Object value);

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    /** Writes the bound values into the views; the binding class knows which ones changed. */
    protected abstract void executeBindings();

    /** Called when the observable in slot localFieldId changed; true asks for a rebind. */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Runs the pending bindings now, on the calling thread. */
    public void executePendingBindings() {
        if (mIsExecuting) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) return;
        mIsExecuting = true;
        try {
            executeBindings();
        } finally {
            mIsExecuting = false;
        }
    }

    /** Schedules executePendingBindings on the main thread (once the lifecycle owner is started). */
    protected void requestRebind() {
        if (!isStartedOrOwnerless()) return;
        synchronized (this) {
            if (mRebindPending) return;
            mRebindPending = true;
        }
        mHandler.post(mRebind);
    }

    /** An owner that is not started yet runs the pending bindings itself, on ON_START. */
    private boolean isStartedOrOwnerless() {
        LifecycleOwner owner = mLifecycleOwner;
        return owner == null || owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * Puts data in observable slot localFieldId, dropping what was there; its changes reach
     * onFieldChange(localFieldId, data, 0). Returns whether the slot changed.
     */
    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> data) {
        LiveDataListener listener = mLiveDataListeners[localFieldId];
        if (listener == null) {
            if (data == null) return false;
            listener = mLiveDataListeners[localFieldId] = new LiveDataListener(localFieldId);
        }
        if (listener.target == data) return false;
        listener.setTarget(data);
        return true;
    }

    private void handleFieldChange(int localFieldId, Object object, int fieldId) {
        if (onFieldChange(localFieldId, object, fieldId)) requestRebind();
    }

    protected static boolean safeUnbox(Boolean boxed) {
        return boxed != null && boxed;
    }

    protected static int safeUnbox(Integer boxed) {
        return boxed == null ? 0 : boxed;
    }

    protected static int getColorFromResource(View view, int resourceId) {
        return view.getContext().getColor(resourceId);
    }

    /** Observes one slot's LiveData through the binding's lifecycle owner. */
    private final class LiveDataListener implements Observer<Object> {
        final int localFieldId;
        LiveData<?> target;

        LiveDataListener(int localFieldId) {
            this.localFieldId = localFieldId;
        }

        void setTarget(LiveData<?> data) {
            if (target != null) target.removeObserver(this);
            target = data;
            observe();
        }

        void observe() {
            if (target == null) return;
            target.removeObserver(this);
            if (mLifecycleOwner != null) target.observe(mLifecycleOwner, this);
        }

        @Override
        public void onChanged(Object value) {
            LiveData<?> data = target;
            if (data != null) handleFieldChange(localFieldId, data, 0);
        }
    }
}
