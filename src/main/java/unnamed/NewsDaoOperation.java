package unnamed;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

/** A NewsDao write run by Room off the caller's thread; operation 0 inserts the entries. */
public final class NewsDaoOperation implements Callable<Unit> {
    public final int operation;
    public final NewsDao dao;
    public final List<NewsEntry> entries;

    public NewsDaoOperation(int operation, NewsDao dao, List<NewsEntry> entries) {
        this.operation = operation;
        this.dao = dao;
        this.entries = entries;
    }

    @Override
    public Unit call() {
        dao.insert(entries);
        return Unit.INSTANCE;
    }
}
