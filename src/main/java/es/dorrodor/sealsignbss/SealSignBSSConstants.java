/*
 * Holds the string keys of the Intent extras that the signing screen and the signature pad
 * exchange. Each value is the package name, a dot and the constant's own name, so sender and
 * receiver must both use these constants or spell the key exactly.
 */
package es.dorrodor.sealsignbss;

/**
 * Keys of the extras that the signing screen and the signature pad exchange.
 */
public class SealSignBSSConstants {
	public static final String BIOMETRIC_INSTANCE = "es.dorrodor.sealsignbss.BIOMETRIC_INSTANCE";
	public static final String BIOMETRIC_STATE = "es.dorrodor.sealsignbss.BIOMETRIC_STATE";
	public static final String ETIQUETA_TEXT = "es.dorrodor.sealsignbss.ETIQUETA_TEXT";
	/**
	 * Portrait and landscape sizes travel under separate keys, one for width and one for height
	 * each, four keys in all.
	 */
	public static final String WIDTH_PORT = "es.dorrodor.sealsignbss.WIDTH_PORT";
	public static final String HEIGHT_PORT = "es.dorrodor.sealsignbss.HEIGHT_PORT";
	public static final String WIDTH_LAND = "es.dorrodor.sealsignbss.WIDTH_LAND";
	public static final String HEIGHT_LAND = "es.dorrodor.sealsignbss.HEIGHT_LAND";
	public static final String BUTTON_UPPER_MARGIN = "es.dorrodor.sealsignbss.BUTTON_UPPER_MARGIN";
	public static final String BUTTON_SIDE_MARGIN = "es.dorrodor.sealsignbss.BUTTON_SIDE_MARGIN";
	public static final String BOTTOM_MARGIN = "es.dorrodor.sealsignbss.BOTTOM_MARGIN";
	/**
	 * The texts for the pad's buttons, dialog and date each travel as their own extra.
	 */
	public static final String BUTTON_M_SAVE_TEXT = "es.dorrodor.sealsignbss.BUTTON_M_SAVE_TEXT";
	public static final String BUTTON_M_CLEAR_TEXT = "es.dorrodor.sealsignbss.BUTTON_M_CLEAR_TEXT";
	public static final String DIALOG_TITLE_TEXT = "es.dorrodor.sealsignbss.DIALOG_TITLE_TEXT";
	public static final String DIALOG_MSG_TEXT = "es.dorrodor.sealsignbss.DIALOG_MSG_TEXT";
	public static final String DATE_TEXT = "es.dorrodor.sealsignbss.DATE_TEXT";
	public static final String TRANSPARENT_SIGNATURE = "es.dorrodor.sealsignbss.TRANSPARENT_SIGNATURE";
}
