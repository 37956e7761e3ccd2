package kd.fi.ict.formplugin.manualrelverigy;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Second plug-in of the manual reconciliation form. */
public class EntryOperatorPlugin extends AbstractFormPlugin {
}
