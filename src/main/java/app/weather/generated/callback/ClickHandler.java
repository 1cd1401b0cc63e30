package app.weather.generated.callback;

import android.view.View;

/**
 * The click callback of a data-bound layout: hands each click to its binding with the id of the
 * bound expression.
 */
public final class ClickHandler implements View.OnClickListener {

    public interface Listener {
        void onSaveClick(int sourceId);
    }

    final Listener mListener;
    final int mSourceId;

    public ClickHandler(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        mListener.onSaveClick(mSourceId);
    }
}
