/*
 * Stores a DraneTecCallback result in public fields and lets a test block on it. Both await
 * methods use Host.waitFor, which runs the main looper until either field is set or ten seconds
 * pass.
 */
package testsupport;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.annotation.NonNull;

import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;

/** Keeps the one answer a DraneTec call gives. */
public class Answer implements DraneTecCallback {
    public SuccessResponse success;
    public ErrorResponse error;

    @Override
    public void onSuccess(@NonNull SuccessResponse successResponse) {
        success = successResponse;
    }

    @Override
    public void onError(@NonNull ErrorResponse errorResponse) {
        error = errorResponse;
    }

    /** The answer's object, once it comes; an error fails the test. */
    public Object await() throws Exception {
        assertTrue("no answer", Host.waitFor(() -> success != null || error != null, 10000));
        // The error message is the assertion text, so a failure shows the server's reason; the
        // conditional avoids calling getErrorMessage on a null error.
        assertNull(error == null ? null : error.getErrorMessage(), error);
        // Reached only when success is non-null, since the two asserts above fail otherwise.
        return success.getResponseObject();
    }

    /** The answer's error, once it comes; a success fails the test. */
    public ErrorResponse awaitError() throws Exception {
        assertTrue("no answer", Host.waitFor(() -> success != null || error != null, 10000));
        // A success fails here even if an error was also recorded.
        assertNull(success);
        return error;
    }
}
