package com.galvonex.newappcenter.data;

import java.io.Serializable;
import java.util.List;

/**
 * Who may use an app. Open type 1 is the whole company, 2 to 6 the allowed entries (departments,
 * persons, roles...), anything else administrators only.
 */
public class AppPermissionEntity implements Serializable {

    public static class Allowed implements Serializable {

        private final String id;
        private final String name;

        public Allowed(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    private final int openType;
    private final List<Allowed> allowed;

    public AppPermissionEntity(int openType, List<Allowed> allowed) {
        this.openType = openType;
        this.allowed = allowed;
    }

    public int getOpenType() {
        return openType;
    }

    public List<Allowed> getAllowed() {
        return allowed;
    }
}
