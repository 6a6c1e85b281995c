// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.operator;

import org.spongycastle.operator.OutputEncryptor;

/** OutputEncryptor. */
public interface j extends OutputEncryptor {
}
