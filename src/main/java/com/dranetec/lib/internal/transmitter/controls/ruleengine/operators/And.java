/*
 * Combines the two expressions already on the parse stack into one conjunction node, in postfix
 * order.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine.operators;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.Expression;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operation.Operation;

import java.util.Map;
import java.util.Stack;

/**
 * @tree \<expression_1> \<expression_2> <br>
 *                                       And(OperatorPrecedence)
 * @rpn expression_1 expression_2 and Returns true if both expression_1 and expression_2 evaluates true.
 */
public class And extends Operation {

    public And() {
        super("and");
    }

    @Override
    public And copy() {
        return new And();
    }

    @Override
    public int parse(String[] tokens, int currIdx, Stack<Expression> stack) {
        // The top of the stack is popped first, so for "a b and" leftOperand becomes b. An empty
        // or one-item stack throws EmptyStackException.
        Expression leftOp = stack.pop();
        Expression rightOp = stack.pop();
        this.leftOperand = leftOp;
        this.rightOperand = rightOp;
        stack.push(this);
        // No tokens after the symbol are consumed, so the index is returned as given.
        return currIdx;
    }

    @Override
    public boolean interpret(Map<String, Object> inputVariables) {
        // This short-circuits: the right operand is not interpreted when the left one is false.
        return leftOperand.interpret(inputVariables) && rightOperand.interpret(inputVariables);
    }
}
