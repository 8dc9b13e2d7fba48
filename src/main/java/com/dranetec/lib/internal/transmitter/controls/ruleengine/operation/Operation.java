/*
 * Base class for operators that parse themselves out of a token array onto a shared Stack of
 * Expression nodes and later evaluate against a variable map. Registered instances serve as
 * prototypes: copy gives a fresh node, so parse can set operands without changing the registry
 * entry.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine.operation;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.Expression;

import java.util.Stack;

public abstract class Operation implements Expression {
    protected String symbol;
    protected Expression leftOperand = null;
    protected Expression rightOperand = null;

    public Operation(String symbol) {
        this.symbol = symbol;
    }

    public abstract Operation copy();

    public String getSymbol() {
        return symbol;
    }

    /**
     * Scans forward from currIdx, skipping tokens that are not registered symbols. At the first
     * symbol it finds, it parses a copy of that operation and returns the index that parse
     * returns. It returns null when no symbol follows.
     */
    protected Integer findNextExpression(String[] tokens, int currIdx, Stack<Expression> stack) {
        for (int idx = currIdx; idx < tokens.length; idx++) {
            Operation nextOp = Operations.INSTANCE.getOperation(tokens[idx]);
            if (nextOp != null) {
                return nextOp.copy().parse(tokens, idx, stack);
            }
        }
        return null;
    }

    /**
     * An implementation pops or builds its operands, pushes itself onto the stack, and returns a
     * token index.
     */
    public abstract int parse(String[] tokens, int currIdx, Stack<Expression> stack);
}
