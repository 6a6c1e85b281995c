/*
 * Empty subclass; its calls use the static slots of CallErrors.
 */
package com.mobile.biosign.errors;

public class GetEndPointsEmpresaErrors extends CallErrors
{

}
