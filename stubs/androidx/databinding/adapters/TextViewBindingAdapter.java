// Stand-in for the androidx data-binding runtime, which the registry doesn't serve: the binding
// adapters of TextView's "text" attribute, one-way and two-way.
package androidx.databinding.adapters;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.databinding.InverseBindingListener;

import java.util.Map;
import java.util.WeakHashMap;

public class TextViewBindingAdapter {
    /** The watcher setTextWatcher added to each view, so the next call can replace it. */
    private static final Map<TextView, TextWatcher> sWatchers = new WeakHashMap<>();

    private TextViewBindingAdapter() {
    }

    public interface BeforeTextChanged {
        void beforeTextChanged(CharSequence s, int start, int count, int after);
    }

    public interface OnTextChanged {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public interface AfterTextChanged {
        void afterTextChanged(Editable s);
    }

    /** Leaves a view that already shows the same characters alone (and its cursor with it). */
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0)) return;
        if (text != null && old != null && TextUtils.equals(text.toString(), old.toString())) return;
        view.setText(text);
    }

    public static String getTextString(TextView view) {
        return view.getText().toString();
    }

    /** Replaces the view's bound watcher; textAttrChanged hears every text change. */
    public static void setTextWatcher(TextView view, BeforeTextChanged before, OnTextChanged on,
            AfterTextChanged after, InverseBindingListener textAttrChanged) {
        TextWatcher watcher = null;
        if (before != null || on != null || after != null || textAttrChanged != null) {
            watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int afterCount) {
                    if (before != null) before.beforeTextChanged(s, start, count, afterCount);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int beforeCount, int count) {
                    if (on != null) on.onTextChanged(s, start, beforeCount, count);
                    if (textAttrChanged != null) textAttrChanged.onChange();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (after != null) after.afterTextChanged(s);
                }
            };
        }
        TextWatcher old;
        synchronized (sWatchers) {
            old = watcher == null ? sWatchers.remove(view) : sWatchers.put(view, watcher);
        }
        if (old != null) view.removeTextChangedListener(old);
        if (watcher != null) view.addTextChangedListener(watcher);
    }
}
