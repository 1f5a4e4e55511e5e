/*
 * Holds one reservation slot as text fields, plus a numeric id in IdL and the integer values Tipo,
 * disable and cupo. String fields default to empty strings and the ints to 0. Setters store values
 * as given, except setIdL, which parses its text, and setDisable, which takes no argument.
 */
package com.weldanor.turnosdroid.Model;

public class Reservas {

    String Id = "", Idt = "", Dia = "", Clase = "", Clase_id = "", Extra = "", Date = "", Time = "", Order = "";
    /**
     * Stays null until setIdL runs, so unboxing getIdL() before then throws NullPointerException.
     */
    Long IdL;
    int Tipo = 0;
    int disable = 0;
    int cupo = 0;

    public String getOrder() {
        return Order;
    }
    public void setOrder(String order) {
        this.Order = order;
    }

    public int getCupo() {
        return cupo;
    }

    public void setCupo(int cupo) {
        this.cupo = cupo;
    }


    public String getId() {
        return Id;
    }

    public String getIdt() {
        return Idt;
    }

    public String getDate() {
        return Date;
    }

    public String getTime() {
        return Time;
    }

    public String getDia() {
        return Dia;
    }

    public String getClase() {
        return Clase;
    }

    public String getClase_id() {
        return Clase_id;
    }

    public String getExtra() {
        return Extra;
    }

    public int getDisable() {
        return disable;
    }

    public int getTipo() {
        return Tipo;
    }


    public Long getIdL() {
        return IdL;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public void setIdt(String idt) {
        this.Idt = idt;
    }

    public void setTipo(int tipo) {
        this.Tipo = tipo;
    }

    public void setExtra(String ex) {
        this.Extra = ex;
    }

    /**
     * Only sets the flag to 1. Nothing in this class resets it to 0, so a disabled slot stays
     * disabled for the object's lifetime.
     */
    public void setDisable() {
        this.disable = 1;
    }

    public void setDia(String d) {
        this.Dia = d;
    }

    public void setClase(String c) {
        this.Clase = c;
    }

    public void setClase_id(String id) {
        this.Clase_id = id;
    }

    public void setTime(String h) {
        this.Time = h;
    }

    public void setDate(String d) {
        this.Date = d;
    }

    /**
     * Long.parseLong throws NumberFormatException for null, empty or non-numeric text, which
     * leaves IdL unchanged; for example "42" stores 42 but "4a" fails.
     */
    public void setIdL(String idl) {
        IdL = Long.parseLong(idl);

    }


}
