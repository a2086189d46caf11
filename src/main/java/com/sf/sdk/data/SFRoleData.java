/*
 * Mutable role and server details, all held as strings, so levels are carried as text; unset
 * fields stay null.
 */
package com.sf.sdk.data;

/**
 * 角色信息
 */
public class SFRoleData {

    private String roleID;
    private String roleName;
    /**
     * Kept as text; for example, level 12 is set as "12".
     */
    private String roleLevel;
    private String serverID;
    private String serverName;
    /**
     * Also text like roleLevel, and null until setVipLevel is called.
     */
    private String vipLevel;

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setRoleID(String val) {
        roleID = val;
    }

    public void setRoleName(String val) {
        roleName = val;
    }

    public void setRoleLevel(String val) {
        roleLevel = val;
    }

    public void setServerID(String val) {
        serverID = val;
    }

    public void setServerName(String val) {
        serverName = val;
    }

    public void setVipLevel(String val) {
        vipLevel = val;
    }
}
