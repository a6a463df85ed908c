/*
 * Reads from a loader or a file and turns most failures into result values, so callers usually get
 * a value rather than an exception.
 */
package unnamed

import java.io.FileInputStream
import java.io.FileNotFoundException

private suspend fun readLoader(onDispose: Loader): Outcome {
    return Outcome(try {
        onDispose.load(true)
    } catch (e: Throwable) {
        // Any Throwable becomes an ErrorResult carrying the loader's error code, so an Outcome is
        // always returned.
        ErrorResult(e, onDispose.errorCodes().code())
    }, true)
}

// A FileNotFoundException is retried once if the file exists; a missing file yields ReadResult(true).
private suspend fun readFile(f: FileSource): ReadResult {
    try {
        // use closes the stream even if readAll throws.
        return FileInputStream(f.file).use { it.readAll() }
    } catch (notFound: FileNotFoundException) {
        if (f.file.exists()) {
            try {
                return FileInputStream(f.file).use { it.readAll() }
            } catch (e: Exception) {
                // A second FileNotFoundException is wrapped with the parent directory path; other
                // exceptions propagate unchanged.
                throw if (e is FileNotFoundException) Failures.wrap(f.file.parent, e) else e
            }
        }
        return ReadResult(true)
    }
}
