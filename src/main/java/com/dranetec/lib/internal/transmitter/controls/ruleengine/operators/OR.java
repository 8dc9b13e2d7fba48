package com.dranetec.lib.internal.transmitter.controls.ruleengine.operators;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.Expression;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operation.Operation;

import java.util.Map;
import java.util.Stack;

/**
 * Takes the left operand from the stack and parses the right one after the symbol:
 * expression_1 or expression_2.
 * Returns true if expression_1 or expression_2 evaluates true.
 */

public class OR extends Operation {

    public OR() {
        super("or");
    }

    @Override
    public OR copy() {
        return new OR();
    }

    @Override
    public int parse(String[] tokens, int currIdx, Stack<Expression> stack) {
        // The left operand is the expression parsed just before the symbol. The right operand is
        // parsed from the tokens that follow it.
        Expression leftOperand = stack.pop();
        currIdx = findNextExpression(tokens, currIdx + 1, stack);
        Expression rightOperand = stack.pop();
        this.leftOperand = leftOperand;
        this.rightOperand = rightOperand;
        stack.push(this);
        return currIdx;
    }

    @Override
    public boolean interpret(Map<String, Object> inputVariables) {
        // If the left operand is true, the right one is not evaluated.
        return this.leftOperand.interpret(inputVariables) || this.rightOperand.interpret(inputVariables);
    }
}
