/*
 * Tests the expression parser and the ordered rule list against a fixed map of facts. The six
 * operators are registered once into the shared Operations instance before any test parses.
 * ExpressionParser.fromString builds an expression, and interpret evaluates it against the facts.
 * Rules keeps rules in insertion order, and eval returns what the first matching rule's dispatcher
 * fires, or null.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.operation.Operations;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operators.And;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operators.Equals;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operators.GTE;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operators.LTE;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operators.Not;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operators.OR;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RuleEngineTest {

    @BeforeClass
    public static void registerOperators() {
        // Operations.INSTANCE is shared by every test in the class, so registering once in
        // @BeforeClass covers all the parses below.
        Operations operations = Operations.INSTANCE;
        operations.registerOperation(new And());
        operations.registerOperation(new Equals());
        operations.registerOperation(new GTE());
        operations.registerOperation(new LTE());
        operations.registerOperation(new Not());
        operations.registerOperation(new OR());
    }

    private static Map<String, Object> facts() {
        Map<String, Object> facts = new HashMap<>();
        facts.put("activity.type", "walk");
        // Battery is the Integer 40, so each comparison below sits on that boundary or one step
        // from it.
        facts.put("health.power.battery", 40);
        return facts;
    }

    /**
     * Parses anew on every call and evaluates against a fresh facts map.
     */
    private static boolean eval(String expression) {
        return ExpressionParser.fromString(expression).interpret(facts());
    }

    @Test
    public void eachOperatorComparesTheFactWithItsValue() {
        // A comparison names its operator first, then the fact, then the value.
        assertTrue(eval("eq activity.type walk"));
        assertFalse(eval("eq activity.type drive"));
        assertTrue(eval("gte health.power.battery 40"));
        assertFalse(eval("gte health.power.battery 41"));
        assertTrue(eval("lte health.power.battery 40"));
        assertFalse(eval("lte health.power.battery 39"));
        // "and" follows both operands: walk together with 40 ≥ 20 is true, while 40 ≥ 50 makes the
        // whole false.
        assertTrue(eval("eq activity.type walk gte health.power.battery 20 and"));
        assertFalse(eval("eq activity.type walk gte health.power.battery 50 and"));
        // "not" comes before its operand.
        assertTrue(eval("not eq activity.type drive"));
        // "or" sits between its operands: drive is false, but 40 ≤ 40 is true.
        assertTrue(eval("eq activity.type drive or lte health.power.battery 40"));
        assertFalse(eval("eq activity.type drive or lte health.power.battery 10"));
    }

    @Test
    public void nestedExpressionsCombine() {
        // Either grouping gives true, because walk holds and 40 ≤ 50 holds.
        assertTrue(eval("eq activity.type drive or eq activity.type walk lte health.power.battery 50 and"));
        // Either grouping gives false, because "not" of walk is false and walk together with 40 ≥
        // 10 is true.
        assertFalse(eval("not eq activity.type walk gte health.power.battery 10 and"));
    }

    @Test
    public void aMissingVariableIsFalseAndATypeMismatchToo() {
        // server.state is not among the facts, so eq is false and its negation is true.
        assertFalse(eval("eq server.state consumption"));
        assertFalse(eval("gte speed 1"));
        assertTrue(eval("not eq server.state consumption"));
        // 40.0 parses as a different type from the Integer 40, so gte is false even though the
        // numbers are equal.
        assertFalse(eval("gte health.power.battery 40.0"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anOperatorWithoutItsValueIsRefused() {
        // The missing value is refused while parsing, before any facts are seen.
        ExpressionParser.fromString("lte health.power.battery");
    }

    @Test
    public void rulesFireTheFirstMatchingDispatcherInOrder() {
        Rules rules = new Rules();
        // An empty list fires nothing and answers null.
        assertNull(rules.eval(facts()));
        rules.addRule(rule("eq activity.type drive", "driving"));
        rules.addRule(rule("lte health.power.battery 50", "low battery"));
        rules.addRule(rule("eq activity.type walk", "walking"));
        // Drive fails, then 40 ≤ 50 fires "low battery"; the later walk rule also matches but is
        // never reached.
        assertEquals("low battery", rules.eval(facts()));
        rules.clear();
        assertTrue(rules.isEmpty());
        rules.addRule(rule("eq activity.type stop", "stopped"));
        // After clear only the stop rule remains, and it does not match walk.
        assertNull(rules.eval(facts()));
    }

    /**
     * Pairs an expression with a dispatcher that returns a fixed result, which is what Rules.eval
     * hands back.
     */
    private static Rule rule(String expression, final String result) {
        return new Rule.Builder()
                .withExpression(ExpressionParser.fromString(expression))
                .withDispatcher(new ActionDispatcher() {
                    @Override
                    public Object fire() {
                        return result;
                    }
                }).build();
    }
}
