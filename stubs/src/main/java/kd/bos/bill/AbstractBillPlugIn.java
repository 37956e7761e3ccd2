/* Stand-in for the host platform's bill plug-in base: a form plug-in that also sees imported rows. */
package kd.bos.bill;

import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
    public void beforeImportData(BeforeImportDataEventArgs e) {
    }
}
