/*
 * Robolectric test of a connectivity broadcast, which makes the list send the accesses it has
 * stored. The server records the access it accepts under its local id, and that access is removed
 * locally, while the one the server rejects stays stored.
 */
package com.mobile.biosign.ext;

import static com.mobile.biosign.StandIn.abrirListado;
import static com.mobile.biosign.StandIn.esperar;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.mobile.biosign.StandIn;
import com.mobile.biosign.data.Acceso;
import com.mobile.biosign.helpers.databasehelpers.AccesosBDHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityStateListenerActivityTest {

	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void networkUpSendsStoredAccessesAndKeepsTheOnesTheServerRejects() {
		Activity_Listado listado = abrirListado();
		// Two accesses are stored: the one for 101 is accepted and the one for 999 is rejected by
		// the server as set up.
		AccesosBDHelper.updateData(listado, new Acceso("Acme", "publico", "101"));
		AccesosBDHelper.updateData(listado, new Acceso("Acme", "publico", "999"));
		List<Acceso> guardados = AccesosBDHelper.getAccesosFromBD(listado);

		// A CONNECTIVITY_ACTION broadcast is what starts the sending; the test then waits until
		// one access is left.
		listado.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		esperar(() -> AccesosBDHelper.getAccesosFromBD(listado).size() == 1);

		assertEquals("999", AccesosBDHelper.getAccesosFromBD(listado).get(0).getIdDocumento());
		// The stored order is not fixed, so the local id of the 101 access is taken from whichever
		// position holds it.
		String aceptado = guardados.get(0).getIdDocumento().equals("101") ? guardados.get(0).getId() : guardados.get(1).getId();
		// The server keys what it received by the local access id and keeps the document and
		// company as idDocumentoA and idEmpresaA.
		assertEquals("101", standIn.server.accesos.get(aceptado).get("idDocumentoA"));
		assertEquals("Acme", standIn.server.accesos.get(aceptado).get("idEmpresaA"));
	}
}
