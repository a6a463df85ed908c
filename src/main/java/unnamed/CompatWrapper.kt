/*
 * Provides one class that serves as many callback roles. The kind number chooses which object
 * delegate holds, and each override casts delegate to the type that its role expects. Kinds 1, 8,
 * 13, 23 and any other kind passed with the marker byte build their own delegate. The typed
 * constructors fix kind at 9, 12, 14, 15 or 22. Calling a method whose cast does not match the
 * delegate fails with ClassCastException, so callers must pair each role with the right kind.
 */
package unnamed

import android.content.ClipData
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import java.lang.reflect.InvocationTargetException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Objects
import java.util.concurrent.atomic.AtomicInteger

/**
 * Shared implementation of several callbacks; [kind] decides which object [delegate] holds
 * and which of the implemented roles is actually used.
 */
open class CompatWrapper : MenuCallback, ContentInfoSource, ConnectionProgressCallbacks, MenuHoverListener, PageChangeListener, UpdatableStore, ChildBoundsCallback, InstanceFactory, ValueObserver {
	/**
	 * The role object behind every override, set once in a constructor and never replaced.
	 */
	@JvmField val delegate: Any
	/**
	 * Chosen in the constructor; besides the constructor, only toString reads it (kind 12).
	 */
	@JvmField val kind: Int

	companion object {
		@JvmField val pool = IndexedComponent(21)
		@Volatile @JvmField var sInstance: CompatWrapper? = null
		@JvmField val cache = SharedCache()

		/**
		 * Writes one line to standard error, made of a timestamp, the log site and the message.
		 */
		@JvmStatic
		fun reportLoggingError(message: String, record: LogRecord) {
			val builder = StringBuilder()
			// the record keeps its timestamp in nanoseconds
			val date = Date(record.timestampNanos / 1000000L)
			// A new formatter is built on each call, so concurrent callers do not share
			// SimpleDateFormat state.
			val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
			builder.append(formatter.format(date))
			builder.append(": logging error [")
			val logSite = record.logSite
			if (logSite != null) {
				LogSiteFormat.append(1, logSite, builder)
				builder.append("]: ").append(message)
				System.err.println(builder)
				System.err.flush()
				return
			}
			// When the record has no log site, nothing is printed and the illegal-state failure is
			// raised.
			Failures.illegalState("cannot request log site information prior to postProcess()")
		}
	}

	constructor(kind: Int, delegate: Any) {
		this.kind = kind
		this.delegate = delegate
	}

	constructor(view: TextView) {
		this.kind = 15
		this.delegate = TextViewHelper(view)
	}

	/**
	 * The marker byte only separates this overload from constructor(kind, delegate). Any kind
	 * other than 1, 8, 13 or 23 gets an empty HashSet.
	 */
	constructor(kind: Int, marker: Byte) {
		this.kind = kind
		when (kind) {
			1 -> {
				val flag = InitFlags.value
				val components = arrayOf<Component>(Components.DEFAULT, pool)
				val group = CompositeComponent(8, components)
				this.delegate = group
			}
			8 -> {
				this.delegate = AtomicInteger()
			}
			13 -> {
				val mainLooper = Looper.getMainLooper()
				val handler: Handler
				// On API 28 and later, an async main-thread handler comes from a helper. Earlier
				// releases try the hidden three-argument constructor through reflection.
				if (Build.VERSION.SDK_INT >= 28) {
					handler = HandlerApi28.createAsync(mainLooper)
				} else {
					// async handler through the hidden constructor on older releases
					handler = try {
						Handler::class.java
							.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
							.newInstance(mainLooper, null, true)
					} catch (e: IllegalAccessException) {
						Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
						Handler(mainLooper)
					} catch (e: InstantiationException) {
						Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
						Handler(mainLooper)
					} catch (e: NoSuchMethodException) {
						Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
						Handler(mainLooper)
					} catch (e: InvocationTargetException) {
						// The constructor itself threw, so its cause is rethrown as is when it is
						// unchecked, or wrapped otherwise.
						val cause = e.cause
						if (cause is RuntimeException) {
							throw cause
						}
						if (cause is Error) {
							throw cause
						}
						throw RuntimeException(cause)
					}
				}
				this.delegate = handler
			}
			23 -> {
				this.delegate = HashMap<Any, Any>()
			}
			else -> {
				this.delegate = HashSet<Any>()
			}
		}
	}

	constructor(text: EditText) {
		this.kind = 14
		this.delegate = EditTextHelper(text, 0x10)
	}

	constructor(client: ServiceClient) {
		this.kind = 9
		this.delegate = Objects.requireNonNull(client)
	}

	/**
	 * A zero-filled int array of the given length; a negative size throws.
	 */
	constructor(size: Int) {
		this.kind = 22
		this.delegate = IntArrays.wrap(IntArray(size))
	}

	constructor(info: ContentInfo) {
		this.kind = 12
		this.delegate = info
	}

	fun release() {
		(this.delegate as SessionHolder).session.release()
	}

	override fun getClip(): ClipData {
		return (this.delegate as ContentInfo).clip
	}

	/**
	 * Closing a submenu closes its whole root menu tree without notifying. The presenter's
	 * callback, if there is one, is then told.
	 */
	override fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean) {
		if (menu is SubMenuModel) {
			menu.parentMenu.rootMenu().close(false)
		}
		val callback = (this.delegate as MenuPresenterImpl).callback
		if (callback != null) {
			callback.onCloseMenu(menu, allMenusAreClosing)
		}
	}

	override fun create(container: InstanceContainer): Any? {
		return (this.delegate as FactoryDelegate).create(container)
	}

	override fun onPageScrollStateChanged(state: Int) {
	}

	override fun getParentEnd(): Int {
		val layoutManager = this.delegate as ListLayoutManager
		// Right edge of the usable area; for example, width 1080 and right padding 16 give 1064.
		return layoutManager.width - layoutManager.paddingRight()
	}

	override fun onItemHoverExit(menu: MenuModel, item: MenuItem) {
		(this.delegate as CascadingPopup).hoverHandler.removeCallbacksAndMessages(menu)
	}

	override fun getChildStart(view: View): Int {
		val paramsLeft = view.getLayoutParams() as ItemLayoutParams
		// Outer start edge of the child, including its decoration and margin; for example, left
		// 100, decor 8 and margin 4 give 88.
		return view.left - paramsLeft.decorInsets.left - paramsLeft.leftMargin
	}

	override fun onReportServiceBinding(result: ConnectionResultInfo) {
		// Status code 0 counts as success and requests the remote service with the client's
		// scopes. Any other code goes to the failure listener, if one is set.
		val success = result.statusCode == 0
		val client = this.delegate as ServiceClient
		if (success) {
			client.requestRemoteService(null, client.scopes())
			return
		}
		val listener = client.connectionFailedListener
		if (listener != null) listener.onConnectionFailed(result)
	}

	override fun onChanged(value: Any?) {
		(this.delegate as ValueSink).accept(value)
	}

	/**
	 * Drops all pending hover work, then schedules the next shown menu after the hovered one to
	 * run 200 ms later.
	 */
	override fun onItemHoverEnter(menu: MenuModel, item: MenuItemModel) {
		val popup = this.delegate as CascadingPopup
		val handler = popup.hoverHandler
		handler.removeCallbacksAndMessages(null)
		val menus = popup.showingMenus
		val size = menus.size
		var index = 0
		// Linear search by identity; index becomes -1 when the menu is not shown.
		while (true) {
			if (index >= size) {
				index = -1
				break
			}
			if (menu === (menus[index] as ShownMenuInfo).menu) {
				break
			}
			index++
		}
		if (index == -1) {
			return
		}
		// For shown menus [A, B, C], hovering B gives next C, and hovering C gives index 3, which
		// is past the end, so next is null.
		index++
		val next = if (index < menus.size) menus[index] as ShownMenuInfo else null
		// Using the menu as the token lets onItemHoverExit cancel just this menu's runnable.
		handler.postAtTime(HoverRunnable(this, next, item, menu, 0), menu, SystemClock.uptimeMillis() + 200L)
	}

	override fun getFlags(): Int {
		return (this.delegate as ContentInfo).flags
	}

	override fun getWrapped(): ContentInfo {
		return this.delegate as ContentInfo
	}

	override fun getChildAt(index: Int): View {
		return (this.delegate as ListLayoutManager).getChildAt(index)
	}

	override fun onPageSelected(position: Int) {
	}

	override fun getParentStart(): Int {
		return (this.delegate as ListLayoutManager).paddingLeft()
	}

	override fun updateData(transform: Function2<Any?, Any?, Any?>, callback: CoroutineCallback): Any? {
		return ((this.delegate as UpdatableStore).updateData(TransformWrapper(transform, null, 0), callback))
	}

	override fun getSource(): Int {
		return (this.delegate as ContentInfo).source
	}

	override fun getChildEnd(view: View): Int {
		val paramsLeft = view.getLayoutParams() as ItemLayoutParams
		return view.right + paramsLeft.decorInsets.right + paramsLeft.rightMargin
	}

	override fun onPageScrolled(position: Int, offset: Float) {
	}

	override fun getData(): DataFlow {
		return (this.delegate as UpdatableStore).getData()
	}

	/**
	 * Only kind 12 wraps a ContentInfo, so only kind 12 gets the descriptive text.
	 */
	override fun toString(): String {
		return if (this.kind != 12) super.toString() else "ContentInfoCompat{" + (this.delegate as ContentInfo) + "}"
	}

	override fun onOpenSubMenu(menu: MenuModel): Boolean {
		val presenter = this.delegate as MenuPresenterImpl
		// The presenter's own menu is not treated as a submenu. For a submenu, the item id is
		// recorded before the callback runs, and the result is false when no callback is set.
		if (menu !== presenter.menu) {
			presenter.openSubMenuId = (menu as SubMenuModel).item.itemId
			val callback = presenter.callback ?: return false
			return callback.onOpenSubMenu(menu)
		}
		return false
	}

	fun soft(placement: Placement): Placement {
		if (placement is StaticPlacement) {
			return placement
		}
		// Static placements pass through unchanged; any other placement is shifted back by the
		// provider's offset.
		return OffsetPlacement(-(this.delegate as OffsetProvider).offset(), placement)
	}

	fun areContentsSame(oldPosition: Int, newPosition: Int): Boolean {
		val diff = this.delegate as DiffRunnable
		val oldItem = (diff.oldList as List<*>)[oldPosition]
		val newItem = (diff.newList as List<*>)[newPosition]
		// Two entries are compared with equals. Exactly one null is rejected as impossible, and
		// two nulls count as the same.
		if (oldItem != null && newItem != null) {
			val config = (diff.differ as ListDiffer).config
			return (oldItem as ListEntry) == (newItem as ListEntry)
		}
		if (oldItem != null || newItem != null) {
			throw AssertionError()
		}
		return true
	}

	fun areItemsSame(oldPosition: Int, newPosition: Int): Boolean {
		val diff = this.delegate as DiffRunnable
		val oldItem = (diff.oldList as List<*>)[oldPosition]
		val newItem = (diff.newList as List<*>)[newPosition]
		if (oldItem != null && newItem != null) {
			val config = (diff.differ as ListDiffer).config
			val first = oldItem as ListEntry
			val second = newItem as ListEntry
			// Same item means equal id, name and detail; unlike contents, a null on one side gives
			// false instead of an assertion.
			if (first.id != second.id || !Checks.areEqual(first.name, second.name) || !Checks.areEqual(first.detail, second.detail)) {
				return false
			}
		} else if (oldItem != null || newItem != null) {
			return false
		}
		return true
	}

	fun collectInto(collector: ValueCollector, callback: CoroutineCallback) {
		val continuation: CollectContinuation
		// a set top bit marks a continuation that is being resumed
		if (callback is CollectContinuation && (callback.label and Int.MIN_VALUE) != 0) {
			// For example, a label of MIN_VALUE + 1 becomes 1 again.
			callback.label = callback.label - Int.MIN_VALUE
			continuation = callback
		} else {
			continuation = CollectContinuation(this, callback)
		}
		val result = continuation.result
		val label = continuation.label
		// Label 1 means collection has returned, so after rethrowing any failure the method always
		// throws CollectEndedException.
		if (label != 0) {
			if (label == 1) {
				CoroutineSupport.throwOnFailure(result)
				throw CollectEndedException(3)
			}
			Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
			return
		}
		CoroutineSupport.throwOnFailure(result)
		val stream = this.delegate as ValueStream
		// Label is set before collect so that a later resume enters the label 1 branch.
		continuation.label = 1
		stream.collect(collector, continuation)
	}

	fun checkChangePayload(oldPosition: Int, newPosition: Int) {
		val diff = this.delegate as DiffRunnable
		val oldItem = (diff.oldList as List<*>)[oldPosition]
		val newItem = (diff.newList as List<*>)[newPosition]
		// Both positions must hold entries; a null on either side throws.
		if (oldItem == null || newItem == null) {
			throw AssertionError()
		}
		val config = (diff.differ as ListDiffer).config
	}

}
