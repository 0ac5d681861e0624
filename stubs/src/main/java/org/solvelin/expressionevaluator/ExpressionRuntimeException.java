/*
 * Stand-in for the host program's ExpressionRuntimeException, which can't be had here.
 */
package org.solvelin.expressionevaluator;

public class ExpressionRuntimeException extends RuntimeException {

    public ExpressionRuntimeException(String message) {
        super(message);
    }
}
