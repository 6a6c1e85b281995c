/*
 * Holds the access code, user and password for a login. getEncodedPassword passes the password
 * through Utils.encrypt and lets UnsupportedEncodingException reach the caller.
 */
package com.mobile.biosign.data;

import android.content.Context;

import com.mobile.biosign.helpers.Utils;

import java.io.UnsupportedEncodingException;

public class UserData {

    String codigo = "";
    String user="";
    String password="";
    Context activityContext = null;

    public UserData(String codigo, String user, String password) {
        this.codigo = codigo;
        this.user = user;
        this.password = password;
    }

    public String getCodigo() { return codigo; }
    public String getEncodedPassword() throws UnsupportedEncodingException { return Utils.encrypt(password);  }
    public String getPassword() { return password; }
    public String getUser() { return user; }
    public void setCodigo(String codigo) { this.codigo=codigo; }
    public void setPassword(String password) { this.password = password; }
    public void setUser(String user) { this.user = user; }
}
