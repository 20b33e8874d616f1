package functional;

/**
 * Common base of the function interfaces. It declares no method, so that each function interface
 * keeps a single abstract method and can be written as a lambda.
 */
public interface FunctionBase {
}
