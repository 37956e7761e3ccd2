/* Stand-in for the host platform's DynamicProperty: one property of a DynamicObjectType. */
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class DynamicProperty implements Serializable {
    private final String name;
    private final String kind;
    private final String target;
    private final DynamicObjectType entryType;

    /** kind: text, long, int, decimal, date, boolean, mulcombo, basedata, mulbasedata or entry. */
    public DynamicProperty(String name, String kind, String target, DynamicObjectType entryType) {
        this.name = name;
        this.kind = kind;
        this.target = target;
        this.entryType = entryType;
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getTarget() {
        return target;
    }

    public DynamicObjectType getEntryType() {
        return entryType;
    }
}
