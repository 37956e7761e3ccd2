/* Stand-in for the host platform's FieldAp: a field's display settings, turned into control metadata. */
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class FieldAp {
    private final Map<String, Object> config = new LinkedHashMap<>();

    public String getKey() {
        return (String) config.get("key");
    }

    public void setKey(String key) {
        config.put("key", key);
    }

    public void setName(LocaleString name) {
        config.put("name", name);
    }

    public void setLock(String lock) {
        config.put("lock", lock);
    }

    public void setWidth(LocaleString width) {
        config.put("width", width);
    }

    public void setLabelWidth(LocaleString labelWidth) {
        config.put("labelWidth", labelWidth);
    }

    public void setFieldStyle(int fieldStyle) {
        config.put("fieldStyle", fieldStyle);
    }

    public void setTextAlign(String textAlign) {
        config.put("textAlign", textAlign);
    }

    public Map<String, Object> createControl() {
        return new LinkedHashMap<>(config);
    }
}
