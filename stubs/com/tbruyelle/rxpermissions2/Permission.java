/*
 * Part of a small working replacement for the RxPermissions (rxpermissions2) library, written for
 * this project: the answer for one permission, as emitted by RxPermissions.requestEach.
 */
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted + "}";
    }
}
