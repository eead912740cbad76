/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.solberen.test;

public class Test {

}
