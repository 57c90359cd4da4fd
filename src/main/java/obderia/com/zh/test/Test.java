/*
 * Declares an empty public class with no fields or methods.
 */
package obderia.com.zh.test;

public class Test {

}
