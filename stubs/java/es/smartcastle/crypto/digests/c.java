// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.crypto.digests;

import org.spongycastle.crypto.digests.SHA256Digest;

public class c extends SHA256Digest {
}
