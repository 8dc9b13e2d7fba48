/*
 * A boolean test evaluated against a map of named fact values.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine;

import java.util.Map;

public interface Expression {
    boolean interpret(Map<String, Object> variables);
}
