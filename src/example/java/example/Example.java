/*
 * Seeds the host with example/data.json and logs in before either branch, so both imports and
 * opened views run against that data and user. main branches once. The import path prints one line
 * per row and returns early. The view path builds a show parameter from the form's metadata and
 * its forms.json setup, opens it, and prints what the view ends up holding. text() turns each data
 * entity printed here into one comma-separated line of name=value pairs.
 */
package example;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import host.Host;
import host.Metadata;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportView;
import kd.fi.ict.business.opservice.manualrelverigy.autoclick.ManualRelQueryParam;

/**
 * Does the host's part on the example data: opens the form, list or report given on the command line
 * (with what example/forms.json gives it) and prints what the view shows; "import <form> <file>" gives
 * the rows of a JSON file to that record form's import handler and prints each result.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Host.seed("example/data.json");
        Host.login(1L, 101L);
        if (args.length == 3 && "import".equals(args[0])) {
            // Each array element is cast to JSONObject inside the try, so a non-object element
            // throws ClassCastException, which is caught and printed as rejected like any other
            // failing row.
            for (Object row : JSON.parseArray(Files.readString(Path.of(args[2])))) {
                try {
                    // DisableCircularReferenceDetect makes fastjson write repeated objects in full
                    // instead of as $ref references, so the printout shows every value.
                    System.out.println("imported: " + JSON.toJSONString(Host.importRow(args[1], (JSONObject) row),
                            SerializerFeature.DisableCircularReferenceDetect));
                } catch (RuntimeException e) {
                    // Only RuntimeException is caught, so a bad row is reported and the loop goes
                    // on; a checked exception ends main.
                    System.out.println("rejected: " + e.getMessage());
                }
            }
            // The import path never opens a view.
            return;
        }
        String formId = args.length > 0 ? args[0] : "ict_manual_reconciliation";
        JSONObject setup;
        // The resource has to be on the classpath; a null stream fails at readAllBytes.
        try (InputStream in = Example.class.getResourceAsStream("/example/forms.json")) {
            setup = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(formId);
        }
        // A form missing from forms.json gets an empty setup, so the later params, filter and rows
        // lookups all see null and are skipped.
        setup = setup == null ? new JSONObject() : setup;
        JSONObject metadata = Metadata.form(formId);
        // A form whose metadata has listPlugins opens as a list, and that list also uses the form
        // id as its bill form.
        FormShowParameter parameter = metadata.containsKey("listPlugins") ? new ListShowParameter() : new FormShowParameter();
        parameter.setFormId(formId);
        if (parameter instanceof ListShowParameter list) {
            list.setBillFormId(formId);
        }
        JSONObject params = setup.getJSONObject("params");
        if (params != null) {
            // Every param is copied into the custom params as is, except autoParam: its JSON
            // object is bound to a ManualRelQueryParam and passed as SerializationUtils' Base64
            // form of that bean.
            params.forEach((key, value) -> parameter.getCustomParams().put(key, "autoParam".equals(key)
                    ? SerializationUtils.serializeToBase64(((JSONObject) value).toJavaObject(ManualRelQueryParam.class)) : value));
        }
        FormView view = Host.open(parameter);
        System.out.println("== " + formId + " " + metadata.getString("caption"));
        // Lists print their filter panel values and rows; every other view goes through the field,
        // entry and report path.
        if (view instanceof ListView list) {
            System.out.println("filter panel: " + list.getFilterValues());
            list.getRows().forEach(row -> System.out.println("row: " + text(row)));
        } else {
            JSONObject filter = setup.getJSONObject("filter");
            if (filter != null) {
                // Filter values are set on the model before anything is printed, so the printed
                // fields already carry them.
                filter.forEach((key, value) -> view.getModel().setValue(key, value));
            }
            System.out.println("fields: " + text(view.getModel().getDataEntity()));
            // Each property of kind entry is an entry entity; its rows print one line each,
            // prefixed with the entry's name.
            for (DynamicProperty p : view.getModel().getDataEntity().getDataEntityType().getProperties().values()) {
                if ("entry".equals(p.getKind())) {
                    view.getModel().getEntryEntity(p.getName()).forEach(row -> System.out.println(p.getName() + ": " + text(row)));
                }
            }
            // Report rows are loaded only for a report whose query() returns true and whose setup
            // has rows; the JSON rows become maps handed to the reportlistap control and are then
            // read back through its report model.
            if (view instanceof ReportView report && report.query() && setup.containsKey("rows")) {
                ReportList list = report.getControl("reportlistap");
                list.loadRows(setup.getJSONArray("rows").toJavaList(Map.class).stream().map(m -> (Map<String, Object>) m).toList());
                for (int i = 0; i < list.getReportModel().getRowCount(); i++) {
                    System.out.println("report row: " + text(list.getReportModel().getRowData(i)));
                }
            }
        }
        // Notifications print in the fixed order tip, success, error.
        for (String kind : new String[] {"tip", "success", "error"}) {
            view.getNotifications(kind).forEach(text -> System.out.println(kind + ": " + text));
        }
        // Forms the view opened, such as popups, print with their custom params.
        view.getShownForms().forEach(shown -> System.out.println("opened: " + shown.getFormId() + " " + shown.getCustomParams()));
    }

    /** The row's non-empty values; a base data value by its number. */
    private static String text(DynamicObject row) {
        List<String> values = new ArrayList<>();
        for (DynamicProperty p : row.getDataEntityType().getProperties().values()) {
            Object value = row.get(p.getName());
            // Dates print as yyyy-MM-dd in the default time zone.
            if (value instanceof Date date) {
                value = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } else if (value instanceof DynamicObject object) {
                // A referenced object prints as its number, or as its primary key when it has no
                // number.
                value = object.get("number") == null ? object.getPkValue() : object.get("number");
            } else if (value instanceof DynamicObjectCollection rows) {
                // A collection prints as the number of each element's fbasedataid. An empty
                // collection or an entry entity prints nothing here, because main prints entry
                // rows on their own.
                value = rows.isEmpty() || "entry".equals(p.getKind()) ? null
                        : rows.stream().map(r -> String.valueOf(r.get("fbasedataid.number"))).toList();
            }
            // Nulls, empty strings and false are left out, so blank fields and unset checkboxes
            // don't clutter the line; zero numbers are still printed.
            if (value != null && !"".equals(value) && !Boolean.FALSE.equals(value)) {
                values.add(p.getName() + "=" + value);
            }
        }
        return String.join(", ", values);
    }
}
