/*
 * Parses a dotted version name into three ints, keeping only the leading digits of each part.
 */
package es.tresgsm.biosign.data;

/**
 * A version name "mayor.menor.micro"; missing or non-numeric parts count as 0.
 */
public class Version {

	private final int[] partes = new int[3];

	public static Version getVersionFromVersionName(String versionName) {
		Version version = new Version();
		String[] trozos = versionName == null ? new String[0] : versionName.split("\\.");
		for (int i = 0; i < 3 && i < trozos.length; i++) {
			// The regex keeps the leading digits, so "2rc1" yields "2", while "beta" yields "",
			// which counts as 0.
			String digitos = trozos[i].replaceAll("^(\\d*).*$", "$1");
			version.partes[i] = digitos.isEmpty() ? 0 : Integer.parseInt(digitos);
		}
		return version;
	}

	public int getMayor() { return partes[0]; }

	public int getMenor() { return partes[1]; }

	public int getMicro() { return partes[2]; }
}
