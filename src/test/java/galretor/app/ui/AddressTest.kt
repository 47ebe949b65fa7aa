/*
 * Signs in with its own mobile number and fills the address form with one field blank. It checks
 * that the form is refused and stays open, then fills the field, saves and waits for the form to
 * close. It then opens AddressActivity in order mode, taps the new row and expects an
 * AddressSelectEvent carrying that address.
 */
package galretor.app.ui

import galretor.app.AppTest
import galretor.app.bus.AddressSelectEvent
import galretor.app.model.Address
import galretor.app.ui.usercenter.AddressActivity
import galretor.app.ui.usercenter.AddressModifyActivity
import galretor.core.bus.RxBus
import kotlinx.android.synthetic.main.activity_address.addressRV
import kotlinx.android.synthetic.main.activity_address_modify.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class AddressTest : AppTest() {
    @Test
    fun emptyFieldIsRefusedAndAddedAddressIsPickedForOrder() {
        signIn("13900000401")
        val m = open<AddressModifyActivity>()
        listOf(m.nameET, m.mobileET, m.provinceET, m.cityET, m.districtET).zip(listOf("张三", "13800000001", "浙江省", "杭州市", "西湖区")).forEach { (e, s) -> e.setText(s) }
        m.saveTV.performClick()
        assertEquals("请填写完整的地址信息", toast())
        assertFalse(m.isFinishing)
        m.detailET.setText("文三路1号")
        m.saveTV.performClick()
        until { m.isFinishing }
        var picked: Address? = null
        // Subscribes before the screen opens, because the bus does not replay events posted
        // earlier.
        val s = RxBus.defaultBus.toObservable(AddressSelectEvent::class.java).subscribe { picked = it.data }
        val a = open<AddressActivity> { putExtra("order", true) }
        // Waits because the list loads over the network after the screen opens.
        until { "浙江省杭州市西湖区|文三路1号|张三 13800000001" in texts(a) }
        a.addressRV.getChildAt(0).performClick()
        // Disposing keeps this subscription from outliving the test on the shared bus.
        s.dispose()
        assertEquals("文三路1号", picked?.detail)
        until { a.isFinishing }
    }
}
