/*
 * Wraps each custom filter entry of the search-click arguments in a FilterValues, whose values
 * list a caller can edit freely; update then writes each edited list back into its entry's
 * "value", so changes reach the arguments only after update is called.
 */
package kd.fi.ict.listfilter;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The filter panel's values from the search-click args; update() writes changed values back. */
public class FilterContainerValues {
    private final List<FilterValues> customFilterValuesList;

    public FilterContainerValues(Map<String, Object> filterValues) {
        List<Map<String, Object>> customFilter = (List<Map<String, Object>>) filterValues.getOrDefault("customfilter", List.of());
        customFilterValuesList = customFilter.stream().map(FilterValues::new).collect(Collectors.toList());
    }

    public List<FilterValues> getCustomFilterValuesList() {
        return customFilterValuesList;
    }

    public void update() {
        customFilterValuesList.forEach(values -> values.entry.put("value", values.getValues()));
    }
}
