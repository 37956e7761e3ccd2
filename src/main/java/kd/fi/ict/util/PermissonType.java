/*
 * Permission items by code; VIEW maps to the permission item "view".
 */
package kd.fi.ict.util;

public enum PermissonType {
    VIEW("view");

    private final String permItem;

    PermissonType(String permItem) {
        this.permItem = permItem;
    }

    public String getPermItem() {
        return permItem;
    }
}
