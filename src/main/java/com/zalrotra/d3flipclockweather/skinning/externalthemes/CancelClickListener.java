/*
 * Handles the download dialog's cancel button with an empty body, so pressing it only closes the
 * dialog.
 */
package com.zalrotra.d3flipclockweather.skinning.externalthemes;

import android.content.DialogInterface;

final class CancelClickListener implements android.content.DialogInterface.OnClickListener {

    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
