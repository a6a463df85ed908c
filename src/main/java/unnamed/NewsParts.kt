package unnamed

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bravotor.android.client.R
import com.evvario.model.Config
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

/** A news card: the page its preview shows and a click opens; the url is its id. */
data class NewsItem(val url: String)

/**
 * The connection screen's news: analyze stores the ids of a config's news as seen in Room, and
 * cards.flow holds the cards the list shows.
 */
class NewsRepository(@JvmField val dao: NewsDao, @JvmField val coroutineScope: CoroutineScope) {
    @JvmField val cards = Cards()

    /** Runs NewsLoadCoroutine's seen-ids body with the caller's continuation. */
    fun analyze(config: Config, continuation: Continuation<Any?>): Any? =
        NewsLoadCoroutine(config.news, this, null, 15).invoke(null, continuation)

    class Cards {
        val flow = MutableStateFlow<List<NewsItem>>(emptyList())
    }
}

class NewsAdapter : RecyclerView.Adapter<NewsPreviewHolder>() {
    @JvmField var itemClickHandler: NewsItemClickHandler? = null
    private var items: List<NewsItem> = emptyList()

    fun submit(cards: List<NewsItem>) {
        items = cards
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        NewsPreviewHolder(NewsPreviewViews.inflate(LayoutInflater.from(parent.context), parent))

    override fun onBindViewHolder(holder: NewsPreviewHolder, position: Int) =
        holder.bind(items[position], position, itemClickHandler!!)
}

abstract class NewsHolderBase(card: CardView) : RecyclerView.ViewHolder(card) {
    abstract fun bind(item: NewsItem, position: Int, clickHandler: NewsItemClickHandler)
}

interface PageListener {
    fun onPageFinished(view: WebView)
}

/** Tells the listener when a page has fully loaded. */
class ChromeClient(private val listener: PageListener) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        if (newProgress == 100) listener.onPageFinished(view)
    }
}

class NewsClickListener(
    private val clickHandler: NewsItemClickHandler,
    private val item: NewsItem,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        clickHandler.invoke(item)
    }
}

/** The gap below each card. */
class SpacingItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = view.resources.getDimensionPixelSize(R.dimen.news_card_spacing)
    }
}
