package com.mobile.biosign.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.mobile.biosign.data.Borrador;
import com.mobile.biosign.data.Documento;
import com.mobile.biosign.data.EndPointsEmpresa;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.data.Plantilla;
import com.mobile.biosign.data.Preferencias;
import com.mobile.biosign.errors.GetFileErrors;
import com.mobile.biosign.errors.UserAuthException;
import com.mobile.biosign.ext.Global;
import com.mobile.biosign.helpers.databasehelpers.BorradoresBdHelper;
import com.mobile.biosign.helpers.databasehelpers.DataBaseHelper;
import com.mobile.biosign.helpers.databasehelpers.DocumentsBdHelper;
import com.mobile.biosign.helpers.databasehelpers.EndpointsSyncBdHelper;
import com.mobile.biosign.helpers.databasehelpers.PlantillasBdHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.ClosedChannelException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

public class FilesManager {
	private static final String TAG = FilesManager.class.getSimpleName();
	/** Días que tienen que transcurrir para borrar los ficheros en local. */
	private static final int diasCaducidadFichero = 7;
	private static final String PAGE_DOCUMENTO = "getfile.aspx";
	private static final String PAGE_PLANTILLA = "getplantilla.aspx";
	private static final String CRYPT_KEY = "CHANGEME";
	private static final String EXTENSION_PDF = ".pdf";
	public static String DIR_LOCAL = android.os.Environment.getExternalStorageDirectory() + "/PortafirmasMF/";
	private static final String CARPETA_BORRADORES_SERVIDOR = "Drafts/";
	private static final String CARPETA_BORRADORES_LOCALES = "Pdfs/";
	private static final String CARPETA_PLANTILLAS = "Templates/";
    private static final String CARPETA_TEMPORAL = "Temp/";

	public static boolean stopDownload = false;

	/**
	 * Other status codes go to the default branch of makeDownload.
	 */
	private static final int CODIGO_OK = 200;
	private static final int CODIGO_PETICION_NO_VALIDA = 400;
	private static final int CODIGO_USUARIO_NO_VALIDO = 401;
	private static final int CODIGO_NO_DOCUMENTO = 404;
	private static final int CODIGO_ERROR_TRANSMISION = 406;

	/**
	 * Creates the company folder with its Drafts/, Pdfs/, Templates/ and Temp/ subfolders. mkdirs
	 * makes missing parents, and its results are ignored, so a folder that already exists or could
	 * not be made goes unnoticed.
	 */
	public static void comprobarRutas(GeneralData info) {
		File dirPortafirmas = new File(DIR_LOCAL);
		File dirTemplates = new File(getPathTemplates(info));
		File dirBorradores = new File(getPathBorradores(info));
		File dirPdfs = new File(getPathPdfs(info));
        File dirTemp = new File(getPathTemporales(info));
		dirPortafirmas.mkdirs();
		dirBorradores.mkdirs();
		dirTemplates.mkdirs();
		dirPdfs.mkdirs();
        dirTemp.mkdirs();
	}

	/**
	 * Copia el fichero de una plantilla a la carpeta de PDFs con un nombre único.
	 * @return Ruta de la copia.
	 * @throws Exception
     */
	public static String copyPDF(Plantilla plantilla, GeneralData info) throws Exception {
        //Generar nuevo nombre para el documento
        String nombreFichero = plantilla.getFilename();
        String pathFicheroOriginal = getPathTemplates(info) + nombreFichero;
        String nombreCopia = plantilla.getNombre();
        if (nombreCopia.indexOf(".") > -1){
            String extension = nombreCopia.substring(0, nombreCopia.lastIndexOf("."));
        }
        // The copy's name is a fresh unique id plus .pdf, so the template file is never
        // overwritten and each call makes a new copy.
        String nombreCopiaFinal = Utils.generateUniqueId() + EXTENSION_PDF;
        String pathCopia = getPathPdfs(info) + nombreCopiaFinal;
        try
        {
			InputStream inputStream = null;
			OutputStream outputStream = null;

			inputStream = new FileInputStream(pathFicheroOriginal);
			outputStream = new FileOutputStream(pathCopia);

			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) > 0){
				outputStream.write(buffer, 0, length);
			}
			inputStream.close();
			outputStream.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }

        return pathCopia;
    }

	/**
	 * Elimina un fichero alojado en local.
	 * @param doc Elemento que referencia al fichero.
	 */
	public static boolean delete(Documento doc, GeneralData infoUser) {
		return FilesManager.delete(doc.getFilePath(infoUser));
	}

	/**
	 * Borra un elemento de tipo fichero del sistema. Recibe por parámetro el
	 * elemento a borrar para realizar tal borrado. Este método pasa por cada
	 * elemento del dispositivo de forma que cada proceso pueda llamar con el
	 * fin de borrar todos los elementos para de esta forma limpiar el sistema.
	 * Si se tratara de un directorio, borra los elementos que hubieran dentro.
	 *
	 * @param file Elemento del sistema que se pretende eliminar.
	 */
	public static boolean delete(File file) {
		Boolean deleted = false;
		try{
			if (file.isDirectory()) {
				for (File f : file.listFiles()) {
					// Borra todos los elementos que hubieran dentro si se
					// tratara de un directorio. Se llama de forma recursiva
					// al proceso para cada elemento de este directorio.
					FilesManager.delete(f);
				}
			}
			deleted = file.delete();
		}
		catch (Exception e) {
			deleted = false;
		}
		return deleted;
	}

	public static boolean delete(Plantilla plantilla, GeneralData info) {
		try {
			File filePlantilla = new File(getPathTemplates(info) + plantilla.getFilename());
			// The result of the inner delete is ignored, so true is returned even when no file was
			// there. False is returned only on an exception.
			delete(filePlantilla.getAbsolutePath());
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

	public static boolean delete(String filename) {
		try {
			File file = new File(filename);
			// Returns false when the file does not exist or cannot be removed.
			return file.delete();
		}
		catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Borra los ficheros caducados de la carpeta local de la aplicación: los documentos
	 * descargados, que están en la carpeta de cada empresa. Las subcarpetas de borradores y
	 * plantillas no se recorren.
	 * @param infoUser Datos generales del usuario.
	 */
	public static void deleteFicherosCaducados(GeneralData infoUser) {
		try {
			// Making the folders first keeps dir.listFiles from returning null. Any other error is
			// swallowed by the empty catch.
			comprobarRutas(infoUser);
			String path = DIR_LOCAL;
			File dir = new File(path);

			// Looks one level down: files directly in DIR_LOCAL and the direct children of each
			// folder in it. Subfolders such as Drafts/ or Pdfs/ are directories, so they and their
			// contents are skipped by isFile.
			for (File carpeta : dir.listFiles())
			for (File f : carpeta.isDirectory() ? carpeta.listFiles() : new File[] {carpeta}) {
				Date fecha = new Date(f.lastModified());
				Date ahora = new Date();
				// Whole days come from integer division by 86,400,000 ms. A file 6 days and 23
				// hours old counts as 6 and is kept.
				long dias = (ahora.getTime() - fecha.getTime()) / (1000L * 60 * 60 * 24);
				if (dias >= diasCaducidadFichero && f.isFile()) {
					FilesManager.delete(f.getPath());
				}
			}
		}
		catch (Exception ex) {

		}

	}

	/**
	 * Descarga un documento desde el servidor.
	 * @param document Documento a descargar.
	 * @param downloadBar Barra de progreso donde se mostrará el porcentaje de descarga.
	 * @param user Objeto usuario con todos los datos de interés necesarios para la descarga.
	 */
	public static File downloadDocument(Documento document, ProgressDialog downloadBar, Preferencias user, GeneralData infoUser, Context context) throws Exception {
		String requestURL = getRequestURL(document.getIdInt(), user, context);
        String uuidFichero = Utils.generateUniqueId();
        String pathFichero = getDownloadedPathForDocs(infoUser, uuidFichero);
        // The real name is the same uuid plus .pdf that ends pathFichero, so the name on disk and
        // the one on the document agree.
        document.setFileRealName(uuidFichero + EXTENSION_PDF);
		// endTransaction in the finally commits only if setTransactionSuccessful ran. On a null
		// file or an exception, the work done in this transaction is undone.
		SQLiteDatabase db = DocumentsBdHelper.getTransactionForNewDoc(context, infoUser, document, uuidFichero);
		try{
			File file = makeDownload(downloadBar, infoUser, requestURL, pathFichero);
			// Without a file the document's new record is rolled back.
			if (file != null)
				db.setTransactionSuccessful();
			return file;
		}
		catch (Exception e) {
			throw e;
		}
		finally{
			db.endTransaction();
			DataBaseHelper.tryCloseDb(db);
		}
	}

	/**
	 * Descarga un borrador desde el servidor.
	 * @param draft Borrador a descargar.
	 * @param downloadBar Barra de progreso donde se mostrará el porcentaje de descarga.
	 */
	public static File downloadBorrador(Borrador draft, ProgressDialog downloadBar, GeneralData infoUser,
			Preferencias user, Context context) throws UnsupportedEncodingException {
		String requestURL;
		try {
			requestURL = getRequestURL(draft.getIdInt(), user, context);
		}
		catch (UnsupportedEncodingException e) {
			throw e;
		}
        String uuidFichero = Utils.generateUniqueId();
        String pathFichero = FilesManager.getDownloadedPathForDrafts(infoUser, uuidFichero);
        return makeDownload(downloadBar, infoUser, requestURL, pathFichero);
	}

	/**
	 * Descarga una plantilla desde el servidor.
	 * @param plantilla Objeto plantilla a descargar.
	 * @param downloadBar Barra de progreso donde se mostrará el porcentaje de descarga.
	 */
	public static void downloadPlantilla(Plantilla plantilla, ProgressDialog downloadBar, GeneralData info, Preferencias user, Context context)
            throws Exception {
		String requestURL = getRequestURLPlantilla(plantilla.getId(), user, context);
        String pathFichero = getPathTemplates(info) + plantilla.getFilename();
		File fichero = makeDownload(downloadBar, info, requestURL, pathFichero);
		//Ajustar fecha ultima modificacion plantilla
		if (fichero != null) {
			// The file's date is set to the template's fechaAct. deletePlantillasObsoletas deletes
			// only files strictly older than it, so this file is kept until fechaAct moves on.
			fichero.setLastModified(plantilla.getFechaAct());
		}
	}

	/**
	 * Downloads requestURL into pathFichero and returns the file, or null on any failure or stop.
	 * No exception leaves this method; each cause is stored in GetFileErrors for the caller to
	 * read. The catches below put IOException subclasses before IOException and ConnectException
	 * before SocketException, since Java rejects a catch already covered by an earlier one.
	 */
	private static File makeDownload(ProgressDialog downloadBar, GeneralData infoUser, String requestURL, String pathFichero){
		OkHttpClient client = new OkHttpClient();
		// Indica si hay que borrar el fichero descargado al terminar
		boolean borrarFichero = false;
		InputStream is = null;
		FileOutputStream fos = null;
		File file = null;
		//Descargar archivo
		try
		{
			// Only the part before "&pass=" is logged, which relies on pass being the last query
			// parameter.
			Log.i(TAG, "Iniciando descarga documento en: " + requestURL.split("&pass=")[0]);
			// Every space is removed from the URL, including any inside the user or company
			// values.
			requestURL = requestURL.replace(" ", "");
			// Asking for identity encoding keeps OkHttp from decompressing the body itself, so the
			// Content-Length header stays on the response and matches the bytes read.
			final Call call = client.newCall(new Request.Builder().url(requestURL).addHeader("Accept-Encoding", "identity").get().build());
			Log.i(TAG, "Antes execute");
			Response response = call.execute();
			Log.i(TAG, "Después execute");
			// The company folders are made before the FileOutputStream, which fails if the parent
			// folder is missing.
			FilesManager.comprobarRutas(infoUser);
			Log.i(TAG, "Guardando archivo en: " + pathFichero);
			file = new File(pathFichero);
			//Borrar archivo antes de descargar
			FilesManager.delete(pathFichero);
			fos = new FileOutputStream(file);
			switch(response.code())
			{
				case CODIGO_OK:
					//Valor de tamaño del archivo
					is = response.body().byteStream();
					int length = (int) response.body().contentLength();
					// contentLength is -1 when the length is unknown. The raw header of the
					// network response is tried next; if it is missing or not a number, length
					// stays -1.
					if(length == -1)
					{
						//Leer contentLength de las cabeceras como último recurso
						try
						{
							String contentLength = response.networkResponse().headers().get("Content-Length");
							length = Integer.parseInt(contentLength);
						}
						catch(Exception ex){}
					}
					byte[] buffer = new byte[1024];
					long total = 0;
					int count = 0;
					// Progress is counted in KiB: a body of 3,145,728 bytes gives a maximum of
					// 3072.
					downloadBar.setMax(length/1024);
					// stopDownload is checked after each read, so the chunk read when it turns
					// true is never written. The partial file is then deleted and null is
					// returned.
					while ((count = is.read(buffer)) != -1 && !stopDownload) {
						total += count;
						downloadBar.setProgress((int)(total/1024));
						fos.write(buffer, 0, count);
					}
					if(stopDownload)
					{
						FilesManager.delete(pathFichero);
					}
					else
					{
						Log.i("Descarga correcta", pathFichero);
					}
					Global.downloadingFile = false;
					break;

				case CODIGO_NO_DOCUMENTO:
					GetFileErrors.setNoDocumentException(new Exception());
					borrarFichero = true;
					break;

				case CODIGO_ERROR_TRANSMISION:
					GetFileErrors.setTransmissionException(new Exception());
					borrarFichero = true;
					break;

				case CODIGO_PETICION_NO_VALIDA:
					GetFileErrors.setInvalidRequestException(new Exception());
					borrarFichero = true;
					break;

				case CODIGO_USUARIO_NO_VALIDO:
					GetFileErrors.setInvalidUserException(new Exception());
					borrarFichero = true;
					break;

				default:
					// Any other status code is recorded as an unknown exception by the last catch.
					throw new Exception();
			}
		}
		catch (ConnectException ex) {
			GetFileErrors.setConnectException(ex);
			borrarFichero = true;
		}
		catch (SocketException ex) {
			GetFileErrors.setSocketException(ex);
			borrarFichero = true;
		}
		catch (ClosedChannelException ex) {
			GetFileErrors.setClosedChannelException(ex);
			borrarFichero = true;
		}
		catch (UnknownHostException ex) {
			GetFileErrors.setUnknownHostException(ex);
			borrarFichero = true;
		}
		catch (SoapFault ex) {
			GetFileErrors.setSoapFaultException(ex);
			borrarFichero = true;
		}
		catch (IOException ex) {
			GetFileErrors.setIoException(ex);
			borrarFichero = true;
		}
		catch (XmlPullParserException ex) {
			GetFileErrors.setXmlPullParseException(ex);
			borrarFichero = true;
		}
		catch (UserAuthException ex) {
			GetFileErrors.setUserAuthException(ex);
			borrarFichero = true;
		}
		catch (Exception ex) {
			GetFileErrors.setUnknownException(ex);
			borrarFichero = true;
		}
		finally
		{
			try
			{
				if(borrarFichero && file != null)
				{
					file.delete();
				}
				fos.close();
				is.close();
			}
			catch(Exception e)
			{
				Log.e(TAG, "Error finalización descarga fichero: " + e.getMessage());
			}
		}
		// A file deleted on an error or a stop is not handed back.
		return (borrarFichero || stopDownload) ? null : file;
	}

	/**
	 * Encripta un fichero en sistema con la clave obtenida mediante el modelo de dispositivo y la clave estática del sistema.
	 * @param path Ruta al fichero a encriptar.
	 * @param dispositivo Modelo del dispositivo.
	 */
	public static File encrypt(String path, GeneralData info, int dispositivo) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException{
		//Obtener ficheros de entrada y salida
		File fichSinCifrar = new File(path);
		FileInputStream fichSinCifrarIS = new FileInputStream(fichSinCifrar);
		File fichTemporal = File.createTempFile(Utils.generateUniqueId(), null, new File(getPathTemporales(info)));
		FileOutputStream fichCifradoFOS = new FileOutputStream(fichTemporal);

		//Obtener clave y configurar cipher
		SecretKeySpec skey = new SecretKeySpec(getFullKey(dispositivo).getBytes(), "AES");
		// Must use the same transformation as decrypt. "AES" alone leaves mode and padding to the
		// provider's default.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skey);

		//Crear cipherOS y copiar datos
		CipherOutputStream  cipherOS = new CipherOutputStream(fichCifradoFOS, cipher);
		byte[] b = new byte[1024];
		int i = 0;
		while((i = fichSinCifrarIS.read(b)) != -1) {
			cipherOS.write(b, 0, i);
		}
		cipherOS.flush();
		//Terminar y cerrar fichero
		cipherOS.close();
		fichSinCifrarIS.close();
		// cipherOS.close writes the last padded block, so the original is deleted only after it.
		// renameTo then moves the encrypted temp file onto the original path, and that same path
		// is returned.
		fichSinCifrar.delete();
		fichTemporal.renameTo(fichSinCifrar);
		return fichSinCifrar;
	}

	/**
	 * Desencripta un fichero en sistema con la clave obtenida mediante el modelo de dispositivo y la clave estática del sistema.
	 * @param filePath Ruta al fichero a desencriptar.
	 * @param dispositivo Modelo del dispositivo.
	 */
	public static String decrypt(String filePath, GeneralData info, int dispositivo) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		//Obtener ficheros de entrada y salida
        File file = new File(filePath);
		FileInputStream fichCifradoIS = new FileInputStream(file);
        File fichTemporal = File.createTempFile(Utils.generateUniqueId(), null, new File(getPathTemporales(info)));
        FileOutputStream fichSinCifrarFOS = new FileOutputStream(fichTemporal);
		//Obtener clave y configurar cipher
		SecretKeySpec skey = new SecretKeySpec(getFullKey(dispositivo).getBytes(), "AES");
		// Must match the transformation and key used by encrypt.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skey);

		//Crear cipherOS y copiar datos
		CipherInputStream cipherIS = new CipherInputStream(fichCifradoIS, cipher);
		byte[] b = new byte[1024];
		int i = 0;
		while((i = cipherIS.read(b)) != -1) {
			fichSinCifrarFOS.write(b, 0, i);
		}
		//Terminar y cerrar fichero
		fichSinCifrarFOS.flush();
		fichSinCifrarFOS.close();
		cipherIS.close();
        // The encrypted file stays in place. The plain copy lives in Temp/, whose files
        // deleteUnregisteredFiles always deletes.
        return fichTemporal.getAbsolutePath();
    }

	/**
	 * Indica si existe un fichero con la ruta indicada.
	 * @param path Ruta.
	 */
	public static boolean exists(String path, GeneralData infoUser) {
		// Makes the folders as a side effect before checking.
		comprobarRutas(infoUser);
		if (new File(path).exists()) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * For a company id of 7 and uuid "abc" this gives DIR_LOCAL + "7_dir/abc.pdf".
	 */
	public static String getDownloadedPathForDocs(GeneralData infoUser, String uuidFichero) {
		return DIR_LOCAL + infoUser.getIdEmpresa() + "_dir/" + uuidFichero + EXTENSION_PDF;
	}

	public static String getDownloadedPathByFilenameForDocs(GeneralData infoUser, String filenameFichero) {
		return DIR_LOCAL + infoUser.getIdEmpresa() + "_dir/" + filenameFichero;
	}

	public static String getDownloadedPathForDrafts(GeneralData infoUser, String uuidFichero) {
		return DIR_LOCAL + infoUser.getIdEmpresa() + "_dir/" + CARPETA_BORRADORES_SERVIDOR + uuidFichero + EXTENSION_PDF;
	}

	public static String getDownloadedPathByFilenameForDrafts(GeneralData infoUser, String filenameFichero) {
		return DIR_LOCAL + infoUser.getIdEmpresa() + "_dir/" + CARPETA_BORRADORES_SERVIDOR + filenameFichero;
	}

	public static String getDownloadedPathForBorradoresLocales(GeneralData infoUser, String uuidFichero) {
		return DIR_LOCAL + infoUser.getIdEmpresa() + "_dir/" + CARPETA_BORRADORES_LOCALES + uuidFichero + EXTENSION_PDF;
	}

	public static String getDownloadedPathByFilenameForBorradoresLocales(GeneralData infoUser, String filenameFichero) {
		return DIR_LOCAL + infoUser.getIdEmpresa() + "_dir/" + CARPETA_BORRADORES_LOCALES + filenameFichero;
	}

	/**
	 * Builds the AES key text from the device number, left-padded with zeros to eight digits,
	 * followed by CRYPT_KEY. For 42 it gives "00000042" followed by CRYPT_KEY. A number with eight
	 * or more digits gets no padding. The bytes must have a valid AES key length or init throws
	 * InvalidKeyException. Any change here makes files already encrypted unreadable.
	 */
	private static String getFullKey(long dispositivo){
		String formatedKey = "";
		String id = dispositivo + "";
		for(int i = 0; i < 8-id.length(); i++){
			formatedKey+="0";
		}
		formatedKey += id + CRYPT_KEY;
		return formatedKey;
	}

	/**
	 * Built from Environment directly, not from DIR_LOCAL. A new value assigned to DIR_LOCAL
	 * reaches the getDownloadedPath methods but not these paths.
	 */
	public static String getPathBorradores(GeneralData infoUser) {
		return android.os.Environment.getExternalStorageDirectory() + "/PortafirmasMF/" + infoUser.getIdEmpresa() + "_dir/" + CARPETA_BORRADORES_SERVIDOR;
	}

	public static String getPathPdfs(GeneralData infoUser) {
		return android.os.Environment.getExternalStorageDirectory() + "/PortafirmasMF/" + infoUser.getIdEmpresa() + "_dir/" + CARPETA_BORRADORES_LOCALES;
	}

	public static String getPathTemplates(GeneralData infoUser) {
		return android.os.Environment.getExternalStorageDirectory() + "/PortafirmasMF/" + infoUser.getIdEmpresa() + "_dir/" + CARPETA_PLANTILLAS;
	}

    public static String getPathTemporales(GeneralData infoUser) {
        return android.os.Environment.getExternalStorageDirectory() + "/PortafirmasMF/" + infoUser.getIdEmpresa() + "_dir/" + CARPETA_TEMPORAL;
    }

	/**
	 * listFiles returns null when the folder does not exist, so callers must check for null, as
	 * hayPDFs does. The filter ignores case, so ".PDF" is also accepted.
	 */
	public static File[] getPDFs(GeneralData infoUser) {
		File[] ficheros = new File[] {};
		File path = new File(getPathPdfs(infoUser));
		try {
			ficheros = path.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String filename) { return
						filename.toLowerCase().endsWith(EXTENSION_PDF);
					}
			});
		}
		catch (Exception e) { };
		return ficheros;
	}

	public static File[] getFicherosBorradoresDeServidor(GeneralData infoUser) {
		File[] ficheros = new File[] {};
		File path = new File(FilesManager.getPathBorradores(infoUser));
		try {
			ficheros = path.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String filename)
				{ return filename.toLowerCase().endsWith(EXTENSION_PDF); }
			});
		}
		catch (Exception e) { };
		return ficheros;
	}

	private static String getRequestURL(long idDocument,
	Preferencias user, Context ctx) throws UnsupportedEncodingException {
        EndPointsEmpresa ep = EndpointsSyncBdHelper.getEndPointsEmpresaFromBD(ctx);
        // pass must stay the last parameter so the logging split at "&pass=" leaves it out.
        String url = ep.getEpSyncDevices() + PAGE_DOCUMENTO + "?"
                + "emp=" + user.getCodigo()
                + "&user=" + user.getLogin()
                + "&idDocument=" + idDocument
                + "&pass=" + user.getEncryptedPass();
		Log.i("File_Download", url.split("&pass=")[0]);
		return url;
	}

	private static String getRequestURLPlantilla(String idPlantilla, Preferencias user, Context context)
			throws Exception {
        EndPointsEmpresa ep = EndpointsSyncBdHelper.getEndPointsEmpresaFromBD(context);
		try {
			String url = ep.getEpSyncDevices() + PAGE_PLANTILLA + "?"
					+ "emp=" + user.getCodigo()
					+ "&user=" + user.getLogin()
					+ "&idPlantilla=" + idPlantilla
					+ "&pass=" + user.getEncryptedPass();

			Log.i("File_Download", url.split("&pass=")[0]);
			return url;
		}
		catch (Exception ex) {
			// Any failure while building the URL is replaced by this generic message, and the
			// cause is dropped.
			throw new Exception("No se ha podido recuperar la dirección de descarga");
		}
	}

	public static boolean hayPDFs(GeneralData infoUser) {
		File[] ficherosPdfs = FilesManager.getPDFs(infoUser);
		return ficherosPdfs != null && ficherosPdfs.length > 0;
	}

	/**
	 * On an IOException the trace is printed and null is returned instead of an exception.
	 */
	public static byte[] readFile(File file) throws Exception {
		byte[] buffer = null;
		try {
			InputStream is = new FileInputStream(file);
			try {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				byte[] byteBuffer = new byte[8192];
				int n;
				while ((n = is.read(byteBuffer)) != -1) {
					byteArrayOutputStream.write (byteBuffer, 0, n);
				}
				buffer = byteArrayOutputStream.toByteArray();
			} finally {
				is.close();
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		return buffer;
	}

	/**
	 * A null from the File version is passed on.
	 */
	public static byte[] readFile(String filePath) throws Exception {
		byte[] imageBytes = null;
		try {
			File imgPath = new File(filePath);
			imageBytes = readFile(imgPath);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return imageBytes;
	}

    /**
     * Deletes a template file older than its record's fechaAct so that it is fetched again.
     * Records whose file is missing are skipped.
     */
    public static void deletePlantillasObsoletas(Context ctx, GeneralData infoUser) {
        for (Plantilla plantilla : PlantillasBdHelper.getPlantillasFromBD(ctx)) {
            File filePlantilla = plantilla.getFile(infoUser);
            //Comprobar si la plantilla es más antigua que la ultima actualización
            if (filePlantilla.exists() && filePlantilla.lastModified() < plantilla.getFechaAct()) {
                FilesManager.delete(filePlantilla);
            }
        }
    }

	/**
	 * Borra todos los ficheros que no coincidan con borrador,pdf,plantilla.
	 * @param ctx contexto desde el que se lanza.
	 * @return número de ficheros borrados
	 */
	public static int deleteUnregisteredFiles(Context ctx){
		int totDeletedFiles = 0;
		//get the directories to scan
		GeneralData infoUser = GeneralData.getGeneralDataFromBD(ctx);
		// The folders are made first, so that none of the lists below is missing.
		comprobarRutas(infoUser);
		// An empty file name gives the company folder itself. Its subfolders are listed too but
		// skipped by isFile.
		String dirDocs = FilesManager.getDownloadedPathByFilenameForDocs(infoUser, "");
		String dirBorrador = FilesManager.getPathBorradores(infoUser);
		String dirPdf = FilesManager.getPathPdfs(infoUser);
		String dirTemplates = FilesManager.getPathTemplates(infoUser);
		String dirTemp = FilesManager.getPathTemporales(infoUser);
		//and get the files.
		File doc = new File(dirDocs);
		File bor = new File(dirBorrador);
		File pdf = new File(dirPdf);
		File templates = new File(dirTemplates);
		File temporales = new File(dirTemp);
		//create a list to store all the file
		ArrayList<File> ficherosDocumentos = new ArrayList<File>();
		//put all the files in the list
		Collections.addAll(ficherosDocumentos, doc.listFiles());
		ArrayList<File> ficherosBorradores = new ArrayList<File>();
		Collections.addAll(ficherosBorradores, bor.listFiles());
		// Files in Drafts/ and Pdfs/ are both checked against the draft records.
		Collections.addAll(ficherosBorradores, pdf.listFiles());
		ArrayList<File> ficherosPlantilla = new ArrayList<File>();
		Collections.addAll(ficherosPlantilla, templates.listFiles());
		ArrayList<File> ficherosTemporales = new ArrayList<File>();
		Collections.addAll(ficherosTemporales, temporales.listFiles());
		//for each file, check if it is in the database; if it isn't, delete it.
		for (File f : ficherosDocumentos) {
			if(f.isFile()){
				//check if is on database
				if(DocumentsBdHelper.getDocByFilename(ctx, f.getName()).size() == 0){
					delete(f);
					// The count rises even when delete returns false.
					totDeletedFiles++;
				}
			}
		}
		for (File f : ficherosBorradores) {
			if(f.isFile()){
				//check if is on database
				if(BorradoresBdHelper.getBorradorByFilename(ctx, f.getName()).size() == 0){
					delete(f);
					totDeletedFiles++;
				}
			}
		}
		for (File f : ficherosPlantilla) {
			if(f.isFile()){
				//check if is on database
				if(PlantillasBdHelper.getTemplateByFilename(ctx, f.getName()).size() == 0){
					delete(f);
					totDeletedFiles++;
				}
			}
		}
		// Files in Temp/ are deleted without any check, including plain copies returned by
		// decrypt.
		for (File f : ficherosTemporales) {
			if(f.isFile()){
				delete(f);
				totDeletedFiles++;
			}
		}

		return totDeletedFiles;
	}

    /**
     * dst is overwritten if it exists.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
}
