package unnamed;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A news item that was seen, by its id, with the time it was stored. */
@Entity(tableName = "news_entry")
public final class NewsEntry {
    @PrimaryKey
    @NonNull
    public final String id;
    public final long time;

    public NewsEntry(String id, long time) {
        this.id = id;
        this.time = time;
    }
}
