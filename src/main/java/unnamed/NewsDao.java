package unnamed;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.RoomDatabase;

import java.util.List;

/** The seen news ids in Room. */
@Dao
public abstract class NewsDao {
    public final RoomDatabase database;

    public NewsDao(RoomDatabase database) {
        this.database = database;
    }

    /** A news id seen again keeps one row, with the later time. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(List<NewsEntry> entries);
}
