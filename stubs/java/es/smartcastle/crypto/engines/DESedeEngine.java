// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.crypto.engines;

public class DESedeEngine extends org.spongycastle.crypto.engines.DESedeEngine {
}
