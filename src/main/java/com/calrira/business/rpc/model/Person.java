/*
 * Persona settings sent inside UpDataPersonRequestBody; all seven fields are free-form strings,
 * and nothing here limits their values.
 */
package com.calrira.business.rpc.model;

import java.io.Serializable;

/**
 * 设置人格的request
 */
public class Person implements Serializable {

    public String badge;

    public String name;

    public String personality;

    public String speech_style;

    public String theme_color;

    public String user_address_term;

    public String voice;

}
