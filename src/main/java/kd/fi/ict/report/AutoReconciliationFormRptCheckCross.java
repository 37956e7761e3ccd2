package kd.fi.ict.report;

import kd.bos.report.plugin.AbstractReportFormPlugin;

/** Second plug-in of the auto-reconciliation report form. */
public class AutoReconciliationFormRptCheckCross extends AbstractReportFormPlugin {
}
