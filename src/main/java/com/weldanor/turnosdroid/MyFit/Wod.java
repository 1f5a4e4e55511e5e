package com.weldanor.turnosdroid.MyFit;

/**
 * A MyFit exercise, or a member's record of one. type: "T" a time, "W" Kg, "R" Rounds, any other
 * Metros.
 */
public class Wod {
    public String id, name, detalle, score, type, unit;

    public Wod(String id, String name, String detalle, String score, String type, String unit) {
        this.id = id;
        this.name = name;
        this.detalle = detalle;
        this.score = score;
        this.type = type;
        this.unit = unit;
    }

    /**
     * WodArrayAdapter shows this text in its row.
     */
    @Override
    public String toString() {
        return name;
    }
}
