/*
 * Declares nothing of its own, so it shares CallErrors' static slots.
 */
package com.mobile.biosign.errors;

public class GetDocumentsErrors extends CallErrors
{

}
