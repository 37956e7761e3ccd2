/* Stand-in for the host platform's FilterContainerSearchClickArgs: the panel's values when search is clicked. */
package kd.bos.form.events;

import java.util.Map;

public class FilterContainerSearchClickArgs {
    private final Map<String, Object> filterValues;

    /** filterValues: {"customfilter": [{"fieldName": name, "value": [values]}]}. */
    public FilterContainerSearchClickArgs(Map<String, Object> filterValues) {
        this.filterValues = filterValues;
    }

    public Map<String, Object> getFilterValues() {
        return filterValues;
    }
}
