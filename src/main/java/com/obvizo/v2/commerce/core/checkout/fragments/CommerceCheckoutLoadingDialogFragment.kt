/*
 * A full-screen, non-cancelable loading dialog that shows an optional title and closes itself once
 * a LiveData supplied by the caller turns false. newInstance puts the section id, text and color
 * into the arguments and swaps in the caller's MutableLiveData. onCreate reads those arguments and
 * observes the LiveData, dismissing on false. onViewCreated styles the title from the section's
 * settings and hides it when the text is not valid.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.data.Settings

class CommerceCheckoutLoadingDialogFragment : DialogFragment() {

    private var text: String? = null
    private var textColor: Int? = Color.WHITE
    private var sectionId: String? = null
    /**
     * Starts true through init, so the dialog stays up until the value turns false; newInstance
     * replaces it with the caller's instance, which is how the caller closes the dialog.
     */
    var mIsLoading: MutableLiveData<Boolean> = MutableLiveData()

    init {
        mIsLoading.value = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature has to be requested before the dialog gets its content, which is why
        // this is done at creation rather than in onCreateView.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Applied once the dialog's window exists, so the overlay fills the screen instead of
            // wrapping its layout.
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sectionId = arguments?.getString(EXTRA_SECTIONID)
        text = arguments?.getString(EXTRA_TEXT)
        // Falls back to white when the color argument is absent.
        textColor = arguments?.getInt(EXTRA_TEXTCOLOR, Color.WHITE)

        // Rebuilt after a configuration change, it has lost its caller's LiveData, and the caller
        // shows a new dialog: this one closes.
        if (savedInstanceState != null) mIsLoading.value = false

        // Bound to this fragment's lifecycle, so a false value already set, as in the restored
        // case above, reaches the observer once the fragment is active and closes it at once.
        mIsLoading.observe(this,
            Observer<Boolean> { isLoading ->
                if (!isLoading) {
                    dismiss()
                }
            })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(
            R.layout.commerce_checkout_loading_dialog,
            container,
            false
        ) as ViewGroup

        // A transparent window background leaves only the layout's own content drawn over the
        // screen below.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val titleView = view.findViewById<GBTextView>(R.id.view_tv_title)
        titleView.text = text
        titleView.setGBSettingsFont(Settings.getGbsettingsSectionsCheckoutInfosTitlefont(sectionId))

        titleView.setTextColor(textColor!!)
        // With no valid text, the title takes no space, and the dialog shows only the rest of its
        // layout.
        titleView.visibility = if (Utils.isStringValid(text)) View.VISIBLE else View.GONE
    }

    companion object {
        val EXTRA_SECTIONID = "sectionID"
        val EXTRA_TEXT = "text"
        val EXTRA_TEXTCOLOR = "textColor"

        /**
         * Create a loading dialog.
         */
        fun newInstance(sectionId: String?, text: String, textColor: Int, isLoading: MutableLiveData<Boolean>): CommerceCheckoutLoadingDialogFragment {
            val fragment = CommerceCheckoutLoadingDialogFragment()
            val args = Bundle()
            args.putString(EXTRA_SECTIONID, sectionId)
            args.putString(EXTRA_TEXT, text)
            args.putInt(EXTRA_TEXTCOLOR, textColor)
            fragment.arguments = args
            // Back presses and outside taps cannot close it, so the shared LiveData is the only
            // way it ends.
            fragment.isCancelable = false
            fragment.mIsLoading = isLoading
            return fragment
        }
    }
}
