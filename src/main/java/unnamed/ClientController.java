/*
 * Exposes a ClientApi, held in the inherited message field, through a controller whose mutating
 * methods each call ensureMutable before delegating. The read methods getState, getCount and
 * getItems skip that call. Holder arguments are turned into concrete Impl objects with build() and
 * a cast before delegation. getItems returns an unmodifiable view rather than the list itself.
 */
package unnamed;

import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ClientController extends BaseController {

    /**
     * ensureMutable runs before the cast and the call on message, so if it throws, the ClientApi
     * is not touched; every mutator below follows this order.
     */
    public final void setEnabled(boolean isEnabled) {
        ensureMutable();
        ((ClientApi) message).setEnabled(isEnabled);
    }
    public final void setPort(int port) {
        ensureMutable();
        ((ClientApi) message).setPort(port);
    }
    public final void setTimeout(long timeout) {
        ensureMutable();
        ((ClientApi) message).setTimeout(timeout);
    }
    public final void setDelay(long delay) {
        ensureMutable();
        ((ClientApi) message).setDelay(delay);
    }

    public final void refresh() {
        String str = Build.MODEL;
        ensureMutable();
        ((ClientApi) message).refresh();
    }
    public final void setHost(String host) {
        ensureMutable();
        ((ClientApi) message).setHost(host);
    }
    public final void setToken(String token) {
        ensureMutable();
        ((ClientApi) message).setToken(token);
    }
    public final void setRetry(long retry) {
        ensureMutable();
        ((ClientApi) message).setRetry(retry);
    }

   /**
    * A null recordHolder throws NullPointerException only after ensureMutable has run, and a
    * build() result that is not a RecordImpl throws ClassCastException.
    */
   public final void setRecord(RecordHolder recordHolder) {
        ensureMutable();
        ((ClientApi) message).setRecord((RecordImpl) recordHolder.build());
    }

   public final void setDescription(String description) {
        ensureMutable();
        ((ClientApi) message).setDescription(description);
    }
   public final void setAnchor(AnchorHolder anchorHolder) {
        ensureMutable();
        ((ClientApi) message).setAnchor((AnchorImpl) anchorHolder.build());
    }
   public final void setKey(String key) {
        ensureMutable();
        ((ClientApi) message).setKey(key);
    }
   /**
    * The index is passed through unchanged; any range check belongs to ClientApi.setEntry.
    */
   public final void setEntry(int index, EntryHolder entryHolder) {
        ensureMutable();
        ((ClientApi) message).setEntry(index, (EntryImpl)entryHolder.build());
    }

   public final void pause() {
        ensureMutable();
        ((ClientApi) message).pause();
    }
   public final void setStart(long start) {
        ensureMutable();
        ((ClientApi) message).setStart(start);
    }
   public final void setInterval(long interval) {
        ensureMutable();
        ((ClientApi) message).setInterval(interval);
    }
   public final void setSecret(String secret) {
        ensureMutable();
        ((ClientApi) message).setSecret(secret);
    }

   public final void setEnd(long end) {
        ensureMutable();
        ((ClientApi) message).setEnd(end);
    }
   public final void setDeadline(long deadline) {
        ensureMutable();
        ((ClientApi) message).setDeadline(deadline);
    }
   /**
    * The spec is passed as is; unlike the record, anchor and entry setters, this one takes no
    * holder to build.
    */
   public final void setFilter(FilterSpec spec) {
        ensureMutable();
        ((ClientApi) message).setFilter(spec);
    }

   public final void setTitle(String title) {
        ensureMutable();
        ((ClientApi) message).setTitle(title);
    }
   public final void setMode(int mode) {
        ensureMutable();
        ((ClientApi) message).setMode(mode);
    }
   public final void setSize(long size) {
        ensureMutable();
        ((ClientApi) message).setSize(size);
    }

   public final void setOwner(String owner) {
        ensureMutable();
        ((ClientApi) message).setOwner(owner);
    }
   public final void setIdentifier(String identifier) {
        ensureMutable();
        ((ClientApi) message).setIdentifier(identifier);
    }
   public final void setLabel(String label) {
        ensureMutable();
        ((ClientApi) message).setLabel(label);
    }

   public final void setUrl(String url) {
        ensureMutable();
        ((ClientApi) message).setUrl(url);
    }

    public final void setConfig(Config2 config) {
        ensureMutable();
        ((ClientApi) message).setConfig(config);
    }

    /**
     * There is no ensureMutable call here, unlike the mutators.
     */
    public final String getState() {
        return ((ClientApi) message).getState();
    }
    /**
     * The list is handed to ClientApi as given, not copied or built from holders here.
     */
    public final void setItems(ArrayList list) {
        ensureMutable();
        ((ClientApi) message).setItems(list);
    }
    public final void addName(String name) {
        ensureMutable();
        ((ClientApi) message).addName(name);
    }

    public final void setLimit(int limit) {
        ensureMutable();
        ((ClientApi) message).setLimit(limit);
    }

    public final void reset() {
        ensureMutable();
        ((ClientApi) message).reset();
    }

    public final List getItems() {
        // Callers get a read-only view: add or remove on it throws UnsupportedOperationException,
        // yet later changes made inside ClientApi's list show through. A null list from ClientApi
        // throws NullPointerException here.
        return Collections.unmodifiableList(((ClientApi) message)
                .getItems());
    }

    public final int getCount() {
        return ((ClientApi) message).getCount();
    }

    /**
     * Appends rather than replacing at an index; the holder is built and cast to EntryImpl just as
     * in setEntry.
     */
    public final void addEntry(EntryHolder entryHolder) {
        ensureMutable();
        ((ClientApi) message).addEntry((EntryImpl) entryHolder.build());
    }

    public final void removeAt(int position) {
        ensureMutable();
        ((ClientApi) message).removeAt(position);
    }

    /**
     * Unlike addEntry, the elements go to ClientApi as they are, with no build() or cast.
     */
    public final void addAll(List list) {
        ensureMutable();
        ((ClientApi) message).addAll(list);
    }

    public final void flush() {
        ensureMutable();
        ((ClientApi) message).flush();
    }

    public final void stop() {
        ensureMutable();
        ((ClientApi) message).stop();
    }

    public final void start() {
        ensureMutable();
        ((ClientApi) message).start();
    }

    public final void setVisible(boolean isVisible) {
        ensureMutable();
        ((ClientApi) message).setVisible(isVisible);
    }

    public final void setPriority(int priority) {
        ensureMutable();
        ((ClientApi) message).setPriority(priority);
    }

    public final void clearQueue() {
        ensureMutable();
        ((ClientApi) message).clearQueue();
    }

    public final void removeKey(String entryKey) {
        ensureMutable();
        ((ClientApi) message).removeKey(entryKey);
    }
    public final void clearAll() {
        ensureMutable();
        ((ClientApi) message).clearAll();
    }

    public final void resume() {
        ensureMutable();
        ((ClientApi) message).resume();
    }

    /**
     * Closing is treated as a mutation, so it too requires ensureMutable to pass.
     */
    public final void close() {
        ensureMutable();
        ((ClientApi) message).close();

    }

    /**
     * The context is handed to BaseController unchanged.
     */
    public ClientController(ControllerContext context) {
        super(context);
    }

}
