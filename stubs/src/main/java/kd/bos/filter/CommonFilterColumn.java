/* Stand-in for the host platform's CommonFilterColumn: a common filter column with its choices and default values. */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.entity.filter.FilterField;
import kd.bos.form.field.ComboItem;

public class CommonFilterColumn extends FilterColumn {
    private final FilterField filterField;
    private List<Object> defaultValues = new ArrayList<>();
    private List<ComboItem> comboItems = new ArrayList<>();

    public CommonFilterColumn(String fieldName) {
        filterField = new FilterField(fieldName);
    }

    public FilterField getFilterField() {
        return filterField;
    }

    public String getFilterFieldName() {
        return filterField.getFieldName();
    }

    /** One default value; null clears the defaults. */
    public void setDefaultValue(String value) {
        defaultValues = value == null ? new ArrayList<>() : new ArrayList<>(List.of(value));
    }

    public void setDefaultValues(List<Object> values) {
        defaultValues = new ArrayList<>(values);
    }

    public void setDefaultValues(Object... values) {
        defaultValues = new ArrayList<>(Arrays.asList(values));
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }
}
