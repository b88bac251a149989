/*
 * A role category with an id, a name and roles kept as raw JsonElement values, so each role's
 * shape is left to whoever reads the list.
 */
package com.selviro.claw.data.response;

import com.google.gson.JsonElement;
import java.util.List;

/**
 * 角色分类及其角色列表。
 */
public class AIRolesCate {
    private long id;
    private String name;
    private List<JsonElement> roles;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public List<JsonElement> getRoles() { return roles; }
    public void setRoles(List<JsonElement> roles) { this.roles = roles; }
}
