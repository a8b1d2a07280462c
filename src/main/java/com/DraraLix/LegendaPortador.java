/*
 * Pairs a portador id with a user name as two public string fields.
 */
package com.DraraLix;

public class LegendaPortador {

    public LegendaPortador(String portadorid, String usuario)
    {
        this.portadorid = portadorid;
        this.usuario = usuario;
    }

    public String portadorid;
    public String usuario;
}
