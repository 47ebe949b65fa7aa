/*
 * Binds each product image into a banner slide by loading it with Glide into the holder's image
 * view, and links slides that carry a video to an outside video player.
 */
package galretor.app.ui.product

import android.content.Intent
import android.net.Uri
import android.view.View
import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import galretor.app.R
import galretor.app.model.Image

class ProductImageAdapter(images: ArrayList<Image>, private val activity: ProductDetailActivity) : BannerImageAdapter<Image>(images) {
    override fun onBindView(holder: BannerImageHolder, data: Image, position: Int, size: Int) {
        // Glide loads thumbL, and uses coverUrl only when thumbL is null; holder_4 shows while the
        // image loads.
        Glide.with(activity).load(data.thumbL ?: data.coverUrl).placeholder(R.drawable.holder_4).into(holder.imageView)
        // A video slide plays in the device's video player; image slides take no tap.
        holder.imageView.setOnClickListener(data.video?.let { v ->
            View.OnClickListener { activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(v.url), "video/*")) }
        })
    }
}
