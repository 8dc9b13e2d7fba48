/*
 * Collects ActionsUpdateCallback events as short strings in the object's own list, so a test can
 * check their order and sizes with a single equals. For example, a refresh of three actions
 * followed by a failure leaves "refresh 3" and then "error".
 */
package testsupport;

import com.dranetec.lib.callbacks.ActionsUpdateCallback;
import com.dranetec.lib.models.Action;

import java.util.ArrayList;
import java.util.List;

/** Records each change that the consumer client hands on: "count n", "refresh n" or "error". */
public class ActionChanges extends ArrayList<String> implements ActionsUpdateCallback {

    @Override
    public void onActionsCountChange(List<Action> actionList) {
        add("count " + actionList.size());
    }

    @Override
    public void onActionsRefresh(List<Action> actionList) {
        add("refresh " + actionList.size());
    }

    @Override
    public void onErrorOccurred() {
        add("error");
    }
}
