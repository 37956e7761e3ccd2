/* Stand-in for the host platform's form data model interface. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicProperty;

public interface IDataModel {
    /** A header field, or an entry field on its entry's current row; "x_id" gives a basedata's id. */
    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entryName);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    /** The property of a header or entry field, null when the form has none. */
    DynamicProperty getProperty(String key);

    int getEntryCurrentRowIndex(String entryName);

    void setEntryCurrentRowIndex(String entryName, int row);

    void putContextVariable(String key, Object value);
}
