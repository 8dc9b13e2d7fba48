/*
 * Holds a single-instance registry that maps symbol strings to prototype Operations, which
 * findNextExpression looks up while parsing.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine.operation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum Operations {
    INSTANCE;
    private final Map<String, Operation> operations;

    Operations() {
        operations = new HashMap<>();
    }

    /**
     * The first registration for a symbol wins and later ones are silently ignored; this overload
     * lets one operation be registered under an additional symbol.
     */
    public void registerOperation(Operation op, String symbol) {
        if (!operations.containsKey(symbol)) {
            operations.put(symbol, op);
        }
    }

    public void registerOperation(Operation op) {
        if (!operations.containsKey(op.getSymbol())) {
            operations.put(op.getSymbol(), op);
        }
    }

    public Operation getOperation(String symbol) {
        return operations.get(symbol);
    }

    /**
     * Returns the live key view of the underlying HashMap rather than a snapshot.
     */
    public Set<String> getDefinedSymbols() {
        return operations.keySet();
    }
}
