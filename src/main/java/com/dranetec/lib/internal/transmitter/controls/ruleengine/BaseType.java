/*
 * Wraps a literal token from rule text together with its runtime class, so operators can check a
 * variable's class before they compare values. getBaseType sorts a string into Boolean, Float or
 * Integer and falls back to String.
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine;

import java.util.Map;

public class BaseType<T> implements Expression {
    public T value;
    public Class<T> type;

    private BaseType(T value, Class<T> type) {
        this.value = value;
        this.type = type;
    }

    public T getValue() {
        return value;
    }

    public Class<T> getType() {
        return type;
    }


    @Override
    public boolean interpret(Map<String, Object> variables) {
        // A bare literal is not a condition, so interpreting one always yields true.
        return true;
    }

    /**
     * Only the exact lowercase "true" or "false" becomes Boolean. Any token containing a dot tries
     * Float ("1.5" becomes Float, "a.b" becomes String). Every other token tries Integer ("42"
     * becomes Integer, while "TRUE", "42x" and "99999999999", which overflows int, become String).
     */
    public static BaseType<?> getBaseType(String input) {
        if (input == null)
            throw new IllegalArgumentException("The provided string must not be null");
        if ("true".equals(input) || "false".equals(input)) {
            return new BaseType<>(Boolean.parseBoolean(input), Boolean.class);
        }
        if (input.contains(".")) {
            try {
                float result = Float.parseFloat(input);
                return new BaseType<>(result, Float.class);
            } catch (Exception err) {
                return new BaseType<>(input, String.class);
            }
        }
        try {
            int result = Integer.parseInt(input);
            return new BaseType<>(result, Integer.class);
        } catch (Exception err) {
            return new BaseType<>(input, String.class);
        }
    }
}
