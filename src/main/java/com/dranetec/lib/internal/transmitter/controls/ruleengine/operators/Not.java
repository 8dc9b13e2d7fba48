/*
 * Negates the expression parsed right after "not", wrapping it in a single-operand node on the
 * parse stack.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine.operators;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.Expression;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operation.Operation;

import java.util.Map;
import java.util.Stack;

/**
 * Parses the expression following the symbol: not expression_1.
 * Returns false if expression_1 evaluates true otherwise true.
 */
public class Not extends Operation {

    public Not() {
        super("not");
    }

    @Override
    public Not copy() {
        return new Not();
    }

    @Override
    public int parse(String[] tokens, int currIdx, Stack<Expression> stack) {
        // Parses the first registered symbol after "not" and takes the node it pushed. If no
        // symbol follows, the null index cannot be unboxed into int and a NullPointerException is
        // thrown.
        currIdx = findNextExpression(tokens, currIdx + 1, stack);
        Expression rightOperand = stack.pop();
        this.rightOperand = rightOperand;
        stack.push(this);
        return currIdx;
    }

    @Override
    public boolean interpret(Map<String, Object> inputVariables) {
        // Only rightOperand is set for this node; leftOperand stays null.
        return !this.rightOperand.interpret(inputVariables);
    }
}
