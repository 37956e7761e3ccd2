package kd.fi.ict.formplugin.checklog;

import kd.bos.mvc.list.ListDataProvider;

/** The check log list's data provider. */
public class CheckLogListDataProvider extends ListDataProvider {
}
