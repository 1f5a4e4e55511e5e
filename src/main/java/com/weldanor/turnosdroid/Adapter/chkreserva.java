/*
 * Holds one entry shown by the check-list adapter as eight public string fields, each with a plain
 * getter and setter.
 */
package com.weldanor.turnosdroid.Adapter;

public class chkreserva {
    /**
     * Every field starts as an empty string, so getters return "" rather than null until a setter
     * stores something else. Id-like values stay text and are never parsed here.
     */
    public String idt = "", tkn = "", fullname = "", abono = "", c_id = "", nuevo = "", deuda = "", estado_id = "";

    public String getIdt() {
        return idt;
    }

    public void setIdt(String idt) {
        this.idt = idt;
    }

    public String getTkn() {
        return tkn;
    }

    public void setTkn(String tkn) {
        this.tkn = tkn;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getAbono() {
        return abono;
    }

    public void setAbono(String abono) {
        this.abono = abono;
    }

    public String getC_id() {
        return c_id;
    }

    public void setC_id(String c_id) {
        this.c_id = c_id;
    }

    public String getNuevo() {
        return nuevo;
    }

    public void setNuevo(String nuevo) {
        this.nuevo = nuevo;
    }

    public String getDeuda() {
        return deuda;
    }

    public void setDeuda(String deuda) {
        this.deuda = deuda;
    }

    public String getEstado_id() {
        return estado_id;
    }

    public void setEstado_id(String estado_id) {
        this.estado_id = estado_id;
    }
}
