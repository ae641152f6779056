/*
 * Expression exposed only through its source text.
 */
package com.velnenor.agent.egfw.engine;

public interface Expression {

    String getText();

}
