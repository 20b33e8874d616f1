/*
 * Declares a function type that takes three arguments and returns one value.
 */
package app.function;

import functional.FunctionBase;

/**
 * 有三个参数的函数接口
 */
public interface TriFunction extends FunctionBase {

    /**
     * Arguments and result are plain Objects, so callers cast them.
     */
    Object apply( Object arg1, Object arg2, Object arg3);
}
