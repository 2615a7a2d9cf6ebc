/*
 * Declares an empty class with no fields or methods.
 */
package com.pelvaro.pda.utils.control;

public class UnLoadingScanControl {

}
