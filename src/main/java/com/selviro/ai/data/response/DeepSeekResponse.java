/*
 * Holds eight values in a mutable bean: a persona number, model and mode strings, a search count,
 * a zone, a temperature, a history kept as a two-level string array, and a last text. It offers a
 * no-argument constructor and an all-field constructor. Plain getters and setters read and write
 * each field. Its toString labels the output UserConfig rather than the class name, so logs show
 * that label.
 */
package com.selviro.ai.data.response;

import java.util.Arrays;

public class DeepSeekResponse {
    private int persona;
    private String model;
    private String mode;
    private int searchNum;
    private String zone;
    private double temperature;
    private String[][] history;
    private String lastText;

    /**
     * Leaves every field at its default: 0 for the ints, 0.0 for temperature, and null for the
     * strings and history.
     */
    public DeepSeekResponse() {
    }

    public DeepSeekResponse(int persona, String model, String mode, int searchNum, String zone, double temperature, String[][] history, String lastText) {
        this.persona = persona;
        this.model = model;
        this.mode = mode;
        this.searchNum = searchNum;
        this.zone = zone;
        this.temperature = temperature;
        // Stores the caller's array itself, not a copy. Later edits to that array, or to the one
        // getHistory returns, therefore show up in this object.
        this.history = history;
        this.lastText = lastText;
    }

    public int getPersona() {
        return persona;
    }

    public void setPersona(int persona) {
        this.persona = persona;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getSearchNum() {
        return searchNum;
    }

    public void setSearchNum(int searchNum) {
        this.searchNum = searchNum;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public String[][] getHistory() {
        return history;
    }

    public void setHistory(String[][] history) {
        this.history = history;
    }

    public String getLastText() {
        return lastText;
    }

    public void setLastText(String lastText) {
        this.lastText = lastText;
    }

    @Override
    public String toString() {
        // history is printed with Arrays.deepToString, so the inner arrays show their contents and
        // a null history prints as null.
        return "UserConfig{" +
                "persona=" + persona +
                ", model='" + model + '\'' +
                ", mode='" + mode + '\'' +
                ", searchNum=" + searchNum +
                ", zone='" + zone + '\'' +
                ", temperature=" + temperature +
                ", history=" + Arrays.deepToString(history) +
                ", lastText='" + lastText + '\'' +
                '}';
    }
}
