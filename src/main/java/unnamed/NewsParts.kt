package unnamed

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.bravotor.android.client.R
import com.bravotor.android.client.report.ReportWorker
import com.evvario.go.model.EventParam
import com.evvario.model.Config
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** A news card: the page its preview shows and a click opens; the url is its id. */
data class NewsItem(val url: String)

/**
 * The connection screen's news: analyze stores the ids of a config's news as seen in Room, and
 * scope.flow holds the cards the list shows.
 */
class NewsRepository(@JvmField val dao: NewsDao, @JvmField val coroutineScope: CoroutineScope) {
    @JvmField val scope = Cards()

    /** Runs NewsLoadCoroutine's seen-ids body with the caller's continuation. */
    fun analyze(config: Config, continuation: CoroutineContinuation): Any? =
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

/**
 * Events waiting for the report worker (EventParam url and source): the web screen's pages and the
 * loaded news previews are kept as they happen, and load hands them to ReportWorker in one request.
 */
object NewsCache {
    @JvmField val items = ArrayList<EventParam>()
    private val json = Json { encodeDefaults = true }

    @JvmStatic
    fun add(url: String, source: Int) {
        synchronized(items) { items.add(EventParam(url, source)) }
    }

    @JvmStatic
    fun record(url: String, source: Int) = add(url, source)

    @JvmStatic
    fun load(context: Context) {
        val events = synchronized(items) { ArrayList(items).also { items.clear() } }
        if (events.isEmpty()) return
        val request = OneTimeWorkRequestBuilder<ReportWorker>()
            .setInputData(workDataOf("events" to json.encodeToString(ListSerializer(EventParam.serializer()), events)))
            .build()
        WorkManager.getInstance(context).enqueue(request)
    }
}
