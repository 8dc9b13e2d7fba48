/*
 * Pairs an ordered list of expressions with a dispatcher; eval fires the dispatcher as soon as one
 * expression is true, so the list behaves as an OR. Rules are assembled through Builder, which
 * collects expressions in insertion order.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Rule {
    private List<Expression> expressions;
    private ActionDispatcher dispatcher;

    private Rule(List<Expression> expressions, ActionDispatcher dispatcher) {
        this.expressions = expressions;
        this.dispatcher = dispatcher;
    }

    /**
     * Expressions are interpreted in insertion order and evaluation stops at the first true one,
     * so later expressions are not run and the dispatcher fires at most once. The method returns
     * null when no expression matches or the list is empty.
     */
    Object eval(Map<String, Object> objectMap) {
        for (Expression expression : expressions) {
            if (expression.interpret(objectMap)) {
                return dispatcher.fire();
            }
        }
        return null;
    }

    public static class Builder {

        private List<Expression> expressions;
        private ActionDispatcher dispatcher;

        public Builder() {
            this.expressions = new ArrayList<>();
        }

        public Builder withExpression(Expression expression) {
            expressions.add(expression);
            return this;
        }

        public Builder withDispatcher(ActionDispatcher dispatcher) {
            this.dispatcher = dispatcher;
            return this;
        }

        /**
         * The builder's list is handed over without copying, so a later withExpression call on the
         * same builder also changes this Rule. The dispatcher is not checked here.
         */
        public Rule build() {
            return new Rule(expressions, dispatcher);
        }
    }

}
