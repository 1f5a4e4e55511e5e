/*
 * Holds one booking for display: date and time, cancellation time, a state id and name, agenda,
 * subscription description, sede and an int flag ft. Every field has a plain getter and setter.
 * Strings default to empty and ints to 0, and nothing here keeps estado_id and estado_name in
 * step.
 */
package com.weldanor.turnosdroid.Model;

public class Turnos {

    String fyh = "";
    /**
     * The Turnos adapter treats a value starting with "00" as not cancelled, so this empty default
     * counts as cancelled there.
     */
    String fyhcanc = "";
    int ft = 0;
    String estado_name = "";
    String agenda = "";
    int estado_id = 0;
    String abono_desc = "";
    private String[] estados = {"", "Reservado", "Cancelado", "Asistido", "","","",""};
    String sede = "";

    public String getFyh() {
        return fyh;
    }

    public void setFyh(String fyh) {
        this.fyh = fyh;
    }

    public String getFyhcanc() {
        return fyhcanc;
    }

    public void setFyhcanc(String fyhcanc) {
        this.fyhcanc = fyhcanc;
    }

    public int getFt() {
        return ft;
    }

    public void setFt(int ft) {
        this.ft = ft;
    }

    public String getEstado_name() {
        return estado_name;
    }

    public void setEstado_name(String estado_name) {
        this.estado_name = estado_name;
    }

    public String getAgenda() {
        return agenda;
    }

    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    public int getEstado_id() {
        return estado_id;
    }

    public void setEstado_id(int estado_id) {
        this.estado_id = estado_id;
    }

    public String getAbono_desc() {
        return abono_desc;
    }

    public void setAbono_desc(String abono_desc) {
        this.abono_desc = abono_desc;
    }


    public String getSede() {
        return sede;
    }

    public void setSede(String sede) {
        this.sede = sede;
    }
}
