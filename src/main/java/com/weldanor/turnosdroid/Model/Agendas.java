package com.weldanor.turnosdroid.Model;

public class Agendas {
    String Id = "";
    String Detalle = "";
    String Idact = "";
    Long Orden;
    public String getId(){
        return Id;
    }
    public String getIdact(){
        return Idact;
    }
    public String getDetalle(){
        return Detalle;
    }
    public Long getOrden(){return Orden;}

/**
 * Long.parseLong throws NumberFormatException on null or non-numeric text, and Orden stays null
 * until then.
 */
public void setOrden(String orden){
    Orden =Long.parseLong(orden);

}
    public void setIdact(String idact){
        this.Idact=idact;
    }
    public void setId(String id){
        this.Id=id;
    }

    public void setDetalle(String detalle){
        this.Detalle=detalle;
    }
}
