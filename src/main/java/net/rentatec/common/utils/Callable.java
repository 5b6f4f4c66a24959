/*
 * Generic single-method callback taking one argument and returning one result.
 */
package net.rentatec.common.utils;

public interface Callable<ARG, RESULT> {

	RESULT call(ARG arg);

}
