/*
 * Holds the three endpoint strings of a company. They are filled directly or copied from the
 * getters of a Response_GetEndPointsEmpresa. Callers can ask faltanEndPoints whether any of them
 * is unusable before relying on them.
 */
package com.mobile.biosign.data;

import com.mobile.biosign.comm.Response_GetEndPointsEmpresa;

public class EndPointsEmpresa {

    private String epSyncDevices;
    private String epFirma;
    private String epFirmaElectronica;



    public EndPointsEmpresa( String epSyncDevices, String epFirma, String epFirmaElectronica) {
        this.epSyncDevices = epSyncDevices;
        this.epFirma = epFirma;
        this.epFirmaElectronica = epFirmaElectronica;
    }


    /**
     * Copies each endpoint one to one without checking it, so null values pass through and are
     * only caught later by faltanEndPoints.
     */
    public EndPointsEmpresa(Response_GetEndPointsEmpresa endPointsEmpresa) {

        setEpFirma(endPointsEmpresa.getEndPointFirma());
        setEpSyncDevices(endPointsEmpresa.getEndPointSyncDevices());
        setEpFirmaElectronica(endPointsEmpresa.getEndPointFirmaElectronica());
    }

    public String getEpFirma() {
        return epFirma;
    }

    public String getEpSyncDevices() {
        return epSyncDevices;
    }

    public void setEpFirmaElectronica(String epFirmaElectronica) {
        this.epFirmaElectronica = epFirmaElectronica;
    }

    public String getEpFirmaElectronica() {
        return epFirmaElectronica;
    }

    public void setEpFirma(String epFirma) { this.epFirma = epFirma; }

    public void setEpSyncDevices(String epSyncDevices) {
        this.epSyncDevices = epSyncDevices;
    }

    /**
     * Returns true as soon as one endpoint is null or empty, so a value made only of spaces still
     * counts as present.
     */
    public boolean faltanEndPoints() {

        if ((epFirma == null) || (epFirma.equals(""))) {
            return true;
        }
        if ((epFirmaElectronica == null) || (epFirmaElectronica.equals(""))) {
            return true;
        }
        if ((epSyncDevices == null) || (epSyncDevices.equals(""))) {
            return true;
        }

        return false;
    }
}
