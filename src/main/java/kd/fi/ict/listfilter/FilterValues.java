package kd.fi.ict.listfilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One entry of the filter panel's custom filter: a field and its values. */
public class FilterValues {
    final Map<String, Object> entry;
    private final List<Object> values;

    FilterValues(Map<String, Object> entry) {
        this.entry = entry;
        this.values = new ArrayList<>((List<?>) entry.getOrDefault("value", List.of()));
    }

    public String getFieldName() {
        return (String) entry.get("fieldName");
    }

    public List<Object> getValues() {
        return values;
    }
}
