/*
 * Empty class that declares no fields, constructors or methods.
 */
package com.mobile.biosign.data;

public class Encryptor {
}
