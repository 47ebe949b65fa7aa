/*
 * Builds the market screen's list adapter and attaches it to the activity's recyclerView. The
 * adapter handles four row types, each bound by its own layout: a banner of images loaded with
 * Glide, a row of tab labels, product rows bound by productRow, and an EmptyWrapper text line. The
 * tab row reads activity.currentTab when it is bound to choose each label's color, and a tap
 * writes a new value back into currentTab.
 */
package galretor.app.ui.product

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import galretor.app.R
import galretor.app.model.Banner
import galretor.app.model.Banners
import galretor.app.model.Tabs
import galretor.core.extensions.asDp
import galretor.core.extensions.resColor
import galretor.core.wrapper.EmptyWrapper
import galretor.app.ui.main.productRow
import net.idik.lib.slimadapter.SlimAdapter
import org.jetbrains.anko.onClick
import com.youth.banner.Banner as BannerView

fun createMarketAdapter(activity: MarketActivity): SlimAdapter = SlimAdapter.create()
    .register<Banners>(R.layout.item_market_banner) { d, i ->
        (i.findViewById<View>(R.id.banner) as BannerView<Banner, BannerImageAdapter<Banner>>).setAdapter(object : BannerImageAdapter<Banner>(d.data) {
            override fun onBindView(holder: BannerImageHolder, data: Banner, position: Int, size: Int) {
                Glide.with(activity).load(data.image).into(holder.imageView)
            }
        })
    }
    .register<Tabs>(R.layout.item_market_tabs) { d, i ->
        val ll = i.findViewById<View>(R.id.tabsLL) as LinearLayout
        // Rows are recycled, so the old labels must be removed before new ones are added. Without
        // this, each rebind would append a second set.
        ll.removeAllViews()
        // Sections of all tabs are flattened into one row, and null sections are skipped. For
        // example, tabs with 2 and 3 sections give 5 labels.
        d.data.flatMap { it.sections.orEmpty() }.forEach { t ->
            ll.addView(TextView(activity).apply {
                text = t.title
                setPadding(0, 0, 16.asDp(), 0)
                // The color is chosen at bind time by equality with currentTab as it is at that
                // moment.
                setTextColor(resColor(if (t == activity.currentTab) R.color.accent else R.color.text_main))
                onClick { activity.currentTab = t }
            })
        }
    }
    .register(R.layout.item_home_product, productRow)
    .register<EmptyWrapper>(android.R.layout.simple_list_item_1) { w, i ->
        (i.text(android.R.id.text1, w.text).findViewById<View>(android.R.id.text1) as TextView).minHeight = w.height.asDp()
    }
    .attachTo(activity.findViewById(R.id.recyclerView))
