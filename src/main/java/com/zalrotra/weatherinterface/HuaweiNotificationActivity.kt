/*
 * Shows a dialog over an empty layout with the app's icon, name, an underlined link and an OK
 * button. The dialog uses the classic dialog theme with a transparent window background and can't
 * be dismissed by the back key. The actions of the OK button and the link are handled by
 * DialogOkClickListener and AppLinkClickListener, which receive the dialog and this activity.
 */
package com.zalrotra.weatherinterface

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.weather.BaseActivity
import com.zalrotra.d3flipclockweather.premium.R

class HuaweiNotificationActivity : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.empty_activity)

        val dlg = Dialog(this, android.R.style.Theme_Dialog)
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dlg.setContentView(R.layout.huawei_deprecation_dialog)
        if (dlg.window != null) {
            dlg.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dlg.setCanceledOnTouchOutside(true)
        dlg.setCancelable(false)

        val image = dlg.findViewById<View>(R.id.imgIcon) as ImageView
        image.setImageResource(R.mipmap.ic_launcher)


        val appName = dlg.findViewById<View>(R.id.textAppTitle) as TextView
        appName.text = getString(R.string.app_name)

        val link = dlg.findViewById<View>(R.id.txtAppLink) as TextView

        // The overload that takes a theme exists from API 23 on; older versions use the deprecated
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            link.setTextColor(
                resources.getColor(
                    R.color.ucd_color_link,
                    null
                )
            )
        } else {
            @Suppress("DEPRECATION") link.setTextColor(resources.getColor(R.color.ucd_color_link))
        }

        val spannableString =
            SpannableString(resources.getString(R.string.app_name))
        // Underlining the whole app name makes the text look like a link.
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)

        link.text = spannableString

        val btnOk = dlg.findViewById<View>(R.id.btnOk) as Button
        btnOk.text = getString(R.string.btnOk)

        btnOk.setOnClickListener(DialogOkClickListener(dlg, this))

        link.setOnClickListener(AppLinkClickListener(this))

        dlg.show()
    }

    companion object {
        const val RESULT_CANCELED = 0
    }
}
