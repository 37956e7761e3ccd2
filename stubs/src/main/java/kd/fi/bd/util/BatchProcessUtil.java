/* Stand-in for the other module's BatchProcessUtil: runs a query over ids in batches of 1000. */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class BatchProcessUtil {
    private BatchProcessUtil() {
    }

    public static DynamicObjectCollection batchQueryDynColl(Collection<?> ids, Function<List<Object>, DynamicObjectCollection> query) {
        List<Object> all = new ArrayList<>(ids);
        DynamicObjectCollection out = new DynamicObjectCollection();
        for (int i = 0; i < all.size(); i += 1000) {
            out.addAll(query.apply(new ArrayList<>(all.subList(i, Math.min(i + 1000, all.size())))));
        }
        return out;
    }
}
