package galretor.app.ui.product

import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import galretor.app.R
import galretor.app.model.Image

class ProductImageAdapter(images: ArrayList<Image>, private val activity: ProductDetailActivity) : BannerImageAdapter<Image>(images) {
    override fun onBindView(holder: BannerImageHolder, data: Image, position: Int, size: Int) {
        Glide.with(activity).load(data.thumbL ?: data.coverUrl).placeholder(R.drawable.holder_4).into(holder.imageView)
    }
}
