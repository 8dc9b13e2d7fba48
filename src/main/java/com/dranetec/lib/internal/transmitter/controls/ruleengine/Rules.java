/*
 * Ordered list of rules evaluated against one map of facts; rules are added with addRule and
 * removed all at once with clear.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Rules {
    /**
     * Insertion order is evaluation order, so an earlier rule shadows any later rule that would
     * also match.
     */
    private List<Rule> rules = new ArrayList<>();

    public void addRule(Rule rule) {
        rules.add(rule);
    }

    public void clear() {
        rules.clear();
    }

    public boolean isEmpty() {
        return rules.isEmpty();
    }

    /**
     * Rules are tried in the order they were added. The first result that is not null wins; no
     * rule, or no match, gives null.
     */
    public Object eval(Map<String, Object> facts) {
        for (Rule rule : rules) {
            // A null result lets the next rule try; an empty list skips the loop entirely.
            Object result = rule.eval(facts);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
