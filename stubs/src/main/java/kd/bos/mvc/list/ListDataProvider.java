/* Stand-in for the host platform's list data provider: loads the stored rows of an entity that match the filters. */
package kd.bos.mvc.list;

import host.Metadata;
import host.Query;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    public DynamicObjectCollection getData(String entity, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(Metadata.entity(entity));
        rows.addAll(Query.load(entity, filters, null));
        return rows;
    }
}
