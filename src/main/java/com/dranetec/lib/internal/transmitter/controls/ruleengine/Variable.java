/*
 * Leaf expression naming one fact; interpret looks that name up in the facts map.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine;

import java.util.Map;

public class Variable implements Expression {
    private String name;

    public Variable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * A variable on its own is true when the facts hold a value for it.
     */
    @Override
    public boolean interpret(Map<String, Object> variables) {
        // A key present with a null value counts as absent: facts {"speed": null} give false for
        // Variable("speed").
        return variables.get(name) != null;
    }
}
