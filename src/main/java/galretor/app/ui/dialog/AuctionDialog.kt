package galretor.app.ui.dialog

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import galretor.app.R
import galretor.app.ui.product.AuctionAgreementClick
import kotlinx.android.synthetic.main.dialog_auction.*
import org.jetbrains.anko.onClick

class AuctionDialog : DialogFragment(R.layout.dialog_auction) {
    private var cb: (Boolean) -> Unit = {}

    fun show(fm: FragmentManager, callback: (Boolean) -> Unit) {
        cb = callback
        show(fm, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val click = AuctionAgreementClick(agreementLL)
        agreementLL.setOnClickListener { click(it) }
        confirmTV.onClick {
            dismiss()
            cb(offCB.isChecked)
        }
    }
}
