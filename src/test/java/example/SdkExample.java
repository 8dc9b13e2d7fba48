/*
 * Runs the DraneTec SDK calls in sequence against a local server, printing each result. answer
 * turns each callback-style call into a returned value. It waits through Host.waitFor, which runs
 * the main looper, and rethrows an error answer as an exception, so each step gets the previous
 * step's result. The created action's id is then reused to track the action and to complete it.
 */
package example;

import android.support.annotation.NonNull;

import com.dranetec.lib.DraneTec;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActionParamsBuilder;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import testsupport.Host;

/**
 * The SDK used as a library against the stand-in server: initialize, get or create a user, create
 * an action, track it and complete it, printing each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * Lets each SDK call be written as a lambda that receives the callback to answer on.
     */
    private interface Call {
        void run(DraneTecCallback callback);
    }

    /** Makes the call and gives its answer once the main looper has delivered it. */
    private static Object answer(Call call) throws Exception {
        // A one-element array, because the anonymous callback can capture only effectively final
        // locals yet must store the result.
        final Object[] answer = new Object[1];
        call.run(new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                answer[0] = successResponse.getResponseObject();
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                // Storing the error as an exception makes a non-null value mark either outcome, so
                // the wait ends on both.
                answer[0] = new IllegalStateException(errorResponse.getErrorMessage());
            }
        });
        // A success whose response object is null looks the same as no answer and ends in this
        // exception after ten seconds.
        if (!Host.waitFor(() -> answer[0] != null, 10000))
            throw new IllegalStateException("no answer");
        if (answer[0] instanceof Exception)
            throw (Exception) answer[0];
        return answer[0];
    }

    @Test
    public void run() throws Exception {
        try {
            Host.startServer();
        } catch (IllegalStateException e) {
            System.out.println("Using the stand-in server already running: " + e.getMessage());
        }
        // initialize comes first, since every call below goes through the SDK set up here with the
        // application and key.
        DraneTec.initialize(RuntimeEnvironment.getApplication(), "pk_example");

        // The cast takes the response object to be a User; any other type throws
        // ClassCastException.
        User user = (User) answer(callback -> DraneTec.getOrCreateUser(null, callback));
        System.out.println("User: " + user.getId());

        Place place = new Place();
        place.setName("India Gate");
        place.setLocation(28.6129, 77.2295);
        Action action = (Action) answer(callback -> DraneTec.createAction(new ActionParamsBuilder()
                .setType(Action.TYPE_DROPOFF).setExpectedPlace(place).build(), callback));
        System.out.println("Created: " + action.getId() + " " + action.getStatus() + ", tracking link " + action.getTrackingURL());

        @SuppressWarnings("unchecked")
        List<Action> tracked = (List<Action>) answer(callback ->
                DraneTec.trackAction(Collections.singletonList(action.getId()), callback));
        for (Action each : tracked)
            System.out.println("Tracked: " + each.getId() + " " + each.getStatus() + " for " + each.getUser().getId()
                    + " to " + each.getExpectedPlace().getDisplayText());

        // The completed action comes back in the answer, so its status and completion time can be
        // printed without another call.
        Action completed = (Action) answer(callback -> DraneTec.completeActionInSync(action.getId(), callback));
        System.out.println("Completed: " + completed.getId() + " " + completed.getStatus() + " at " + completed.getCompletedAT());
    }
}
