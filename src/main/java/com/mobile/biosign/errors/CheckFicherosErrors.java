/*
 * Adds nothing; its static error slots are those of CallErrors.
 */
package com.mobile.biosign.errors;

public class CheckFicherosErrors extends CallErrors
{

}
