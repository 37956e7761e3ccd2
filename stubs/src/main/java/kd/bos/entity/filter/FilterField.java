/* Stand-in for the host platform's FilterField: the field path a filter column filters on. */
package kd.bos.entity.filter;

public class FilterField {
    private final String fieldName;

    public FilterField(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
