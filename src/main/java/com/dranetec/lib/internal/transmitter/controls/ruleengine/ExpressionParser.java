/*
 * Turns a whitespace-separated rule string into an Expression tree on one shared Stack, with each
 * registered operation reading its operands from the token array and pushing its node.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.operation.Operation;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operation.Operations;

import java.util.Stack;

public class ExpressionParser {

    /**
     * Splits the text on whitespace and hands each registered symbol to a fresh copy of its
     * operation, which parses its operands and pushes itself. Tokens that are no symbol are
     * operands and are skipped. The last expression pushed is the result.
     */
    public static Expression fromString(String expression) {
        // Because of trim, leading spaces do not yield an empty first token; an empty input still
        // gives one empty token, and if no operation matches it, pop throws EmptyStackException.
        String[] tokens = expression.trim().split("\\s+");
        Stack<Expression> stack = new Stack<>();
        for (int idx = 0; idx < tokens.length; idx++) {
            Operation operation = Operations.INSTANCE.getOperation(tokens[idx]);
            if (operation != null) {
                // The returned index replaces idx and the loop's idx++ then moves one past it, so
                // parse must return the last index it used.
                idx = operation.copy().parse(tokens, idx, stack);
            }
        }
        return stack.pop();
    }
}
