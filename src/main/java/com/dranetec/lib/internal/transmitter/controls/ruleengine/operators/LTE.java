/*
 * Builds a less-or-equal test on Integers in prefix form: parse takes the variable name and the
 * literal after "lte", and interpret compares the map value with that literal.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine.operators;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.BaseType;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.Expression;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.Variable;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operation.Operation;

import java.util.Map;
import java.util.Stack;

/**
 * Reads its operands from the tokens following the symbol: lte variable value.
 * Returns true if variable <= value.
 */
public class LTE extends Operation {

    public LTE() {
        super("lte");
    }

    @Override
    public LTE copy() {
        return new LTE();
    }

    @Override
    public int parse(String[] tokens, int currIdx, Stack<Expression> stack) {
        // Two tokens must follow the symbol, one for the variable name and one for the literal;
        // otherwise parsing throws IllegalArgumentException.
        if (currIdx < 0 || tokens.length <= currIdx + 2) {
            throw new IllegalArgumentException("Cannot assign value to variable");
        }
        String leftOp = tokens[currIdx + 1];
        this.leftOperand = new Variable(leftOp);
        this.rightOperand = BaseType.getBaseType(tokens[currIdx + 2]);
        stack.push(this);
        return currIdx;
    }

    @Override
    public boolean interpret(Map<String, Object> inputVariables) {
        String key = ((Variable) this.leftOperand).getName();
        // The cast comes before the null check, so a map value that is not an Integer throws
        // ClassCastException instead of returning false.
        Integer leftValue = (Integer) inputVariables.get(key);
        if (leftValue == null) {
            return false;
        }
        BaseType<?> baseType = (BaseType<?>) this.rightOperand;
        Integer rightValue;
        // A literal that parsed as Float, Boolean or String never matches the Integer class, so
        // the result is false.
        if (!baseType.getType().equals(leftValue.getClass())) {
            return false;
        }
        rightValue = (Integer) baseType.getValue();
        // A variable of 10 against the literal 10 gives true, and 11 against 10 gives false.
        return leftValue <= rightValue;
    }
}
