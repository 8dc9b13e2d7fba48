/*
 * Gives a rule's outcome as an Object through fire().
 */
package com.dranetec.lib.internal.transmitter.controls.ruleengine;

public interface ActionDispatcher {
    Object fire();
}
