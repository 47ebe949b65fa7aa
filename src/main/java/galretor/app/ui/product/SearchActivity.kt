/*
 * A search screen marked AutoHideKeyboard that adds a ProductListFragment into resultFL, built
 * from the "type" extra or an empty string. Each tap on the search button writes the input text
 * into the fragment's keyword.
 */
package galretor.app.ui.product

import android.os.Bundle
import galretor.app.R
import galretor.app.ui.BaseActivity
import galretor.app.ui.main.ProductListFragment
import galretor.core.annotation.AutoHideKeyboard
import kotlinx.android.synthetic.main.activity_search.*
import org.jetbrains.anko.onClick

@AutoHideKeyboard
class SearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        val fragment = ProductListFragment.newInstance(intent.getStringExtra("type") ?: "")
        supportFragmentManager.beginTransaction().add(R.id.resultFL, fragment).commit()
        // The text is passed as typed, untrimmed; an empty field sets an empty keyword.
        searchTV.onClick { fragment.keyword = keywordET.text.toString() }
    }
}
