package com.velrotor.reader

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.velrotor.reader.base.model.Catalog
import java.io.File

/**
 * The page viewer of a stored issue: its pages side by side, opened at the page asked for.
 */
class SpreadActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val catalog = intent.getSerializableExtra("com.velrotor.reader.catalog") as Catalog
        title = catalog.formattedTitle
        val pages = ViewPager2(this).apply { id = R.id.spread_pager }
        setContentView(pages)
        pages.adapter = PagesAdapter(File(catalog.folder), catalog.pageCount)
        val page = intent.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 1)
        pages.setCurrentItem((page - 1).coerceIn(0, (catalog.pageCount - 1).coerceAtLeast(0)), false)
    }

    private class PagesAdapter(private val folder: File, private val count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = count

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.FIT_CENTER
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as ImageView).setImageBitmap(BitmapFactory.decodeFile(File(folder, "page-${position + 1}.png").path))
        }
    }
}
