/*
 * Builds an equality test in prefix form: parse takes the variable name and the literal from the
 * two tokens after "eq", and interpret looks the variable up in the input map and compares it with
 * the literal.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine.operators;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.BaseType;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.Expression;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.Variable;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operation.Operation;

import java.util.Map;
import java.util.Stack;

/**
 * Reads its operands from the tokens following the symbol: eq variable value.
 * Returns true if variable equals value.
 */
public class Equals extends Operation {

    public Equals() {
        super("eq");
    }

    @Override
    public Equals copy() {
        return new Equals();
    }

    @Override
    public int parse(String[] tokens, int currIdx, Stack<Expression> stack) {
        // Two tokens must follow the symbol: with tokens ["eq","x","5"] and currIdx 0, the check 3
        // <= 2 is false, so parsing proceeds; a two-token array throws.
        if (currIdx < 0 || tokens.length <= currIdx + 2) {
            throw new IllegalArgumentException("Cannot assign value to variable");
        }
        String leftOp = tokens[currIdx + 1];
        this.leftOperand = new Variable(leftOp);
        this.rightOperand = BaseType.getBaseType(tokens[currIdx + 2]);
        stack.push(this);
        // The returned index is the symbol's own position, not the position past its two operand
        // tokens.
        return currIdx;
    }

    @Override
    public boolean interpret(Map<String, Object> inputVariables) {
        String key = ((Variable) this.leftOperand).getName();
        Object leftValue = inputVariables.get(key);
        if (leftValue == null)
            return false;
        BaseType<?> rightValue = (BaseType<?>) this.rightOperand;
        // The classes must match exactly: an Integer 5 in the map against the literal "5.0" (a
        // Float) gives false, and so does a Long 5 against "5". A missing key or a null value also
        // gives false.
        if (!rightValue.getType().equals(leftValue.getClass())) {
            return false;
        }
        return rightValue.getValue().equals(leftValue);
    }
}
