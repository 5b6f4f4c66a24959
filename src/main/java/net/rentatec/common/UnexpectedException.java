package net.rentatec.common;

/**
 * Thrown where a switch meets a value that none of its cases expects.
 */
public class UnexpectedException extends RuntimeException {
}
