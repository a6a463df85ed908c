package unnamed

import android.content.Intent
import android.net.Uri
import android.view.View
import com.bravotor.android.client.R
import com.bravotor.android.client.ui.follow.FollowUsFragment

/** Opens the index'th link of R.array.follow_us_links in the app that handles it. */
class FollowUsClickListener(private val fragment: FollowUsFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val link = fragment.resources.getStringArray(R.array.follow_us_links)[index]
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }
}
