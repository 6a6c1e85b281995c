/*
 * No members; reads and writes the static slots inherited from CallErrors.
 */
package com.mobile.biosign.errors;

public class GetGeneralDataErrors extends CallErrors
{

}
