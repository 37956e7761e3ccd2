/*
 * Presets the list's filter panel and query, mainly for when the list is opened from a report that
 * passes a serialized QFilter in the custom param rptFilter. filterContainerInit fills the org,
 * book type and booked-date defaults from that param. filterColumnSetFilter and
 * filterContainerBeforeF7Select narrow the org and book type choices. setFilter appends the report
 * filter itself to the list query. The default org picked during init is written to the page cache
 * under defaultOrg.
 */
package kd.fi.ict.formplugin;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.fi.ict.accsys.AccSysUtil;
import kd.fi.ict.business.utils.AccountBooksTypes;
import kd.fi.ict.util.ICTUtils;
import kd.fi.ict.util.PermissonType;

/** 业务表单基类 */
public class IctListTemplatePlugin extends AbstractListPlugin {
	
	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		/**
		 * 报表过滤过来的查询条件
		 */
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		Map<String, Object> params = formShowParameter.getCustomParams();
		// Null or blank when the list was not opened from a report, and every report-driven branch
		// below checks this with isNotBlank.
		String filterStr = (String) params.get("rptFilter");

		List<FilterColumn> filterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
		for (FilterColumn filterColumn : filterColumns) {
			// The cast assumes every common filter column is a CommonFilterColumn; any other type
			// throws ClassCastException.
			CommonFilterColumn commFilter = (CommonFilterColumn) filterColumn;
			String fieldName = commFilter.getFilterFieldName();
			switch (fieldName) {
			case "org.id":
			case "curorg.id":
				if (StringUtils.isNotBlank(filterStr)) {
					// From a report, the org default comes from the separate ownOrg param, not
					// from the serialized filter; String.valueOf turns a missing param into the
					// text "null".
					commFilter.setDefaultValue(String.valueOf(params.get("ownOrg")));
				}
				// Runs in both cases, so the cache gets either the report's org or the column's
				// own configured default; only the first default value is kept.
				if (commFilter.getDefaultValues() != null && !commFilter.getDefaultValues().isEmpty()) {
					String defaultOrgId = String.valueOf(commFilter.getDefaultValues().get(0));
					getView().getPageCache().put("defaultOrg",defaultOrgId);
				}
				break;
			case "booktype.id":
				if (StringUtils.isNotBlank(filterStr)) {
					commFilter.setDefaultValue(String.valueOf(params.get("booktype")));
				} else {
					// Without a report, both the combo choices and the default come from the
					// configured account book types.
					List<ComboItem> comboItems = AccountBooksTypes.getComboItemsByConfig();
					commFilter.setComboItems(comboItems);
					ComboItem defaultComboItem = AccountBooksTypes.getDefaultComboItem();
					commFilter.setDefaultValue(defaultComboItem.getValue());
				}
				break;
			case "bookeddate":
				if (StringUtils.isNotBlank(filterStr)) {
					// Slot 0 holds the lower bound (>=) and slot 1 the upper bound (<=), each
					// formatted as yyyy-MM-dd.
					Object[] bookedDateArray = new Object[2];
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					QFilter filter = QFilter.fromSerializedString(filterStr);
					QFilter[] recombine = filter.recombine();
					// Only bookeddate conditions with >= or <= are read; other properties and
					// operators in the recombined filter are ignored.
					for (QFilter condition : recombine) {
						if (condition.getProperty().equals("bookeddate")) {
							if (condition.getCP().equals(">=")) {
								bookedDateArray[0] = format.format(condition.getValue());
							} else if (condition.getCP().equals("<=")) {
								bookedDateArray[1] = format.format(condition.getValue());
							}
						}
					}
					List<Object> bookedDate = Arrays.stream(bookedDateArray).filter(Objects::nonNull)
							.collect(Collectors.toList());
					// Only a full range is applied; a report filter with just a >= bound yields
					// one element, so the default is cleared instead.
					if (bookedDate.size() == 2) {
						commFilter.setDefaultValues(bookedDate);
					} else {
						/**
						 * 传入的过滤条件可能不全
						 */
						commFilter.setDefaultValue(null);
					}
				}
			}
		}
	}
	
	@Override
	public void filterColumnSetFilter(SetFilterEvent args) {
		super.filterColumnSetFilter(args);
		String fieldName = args.getFieldName();
		// A prefix match, so both org.id and other org sub-properties get the accounting-org view
		// permission filter.
		if (fieldName.startsWith("org.")) {
			String entityId = ((ListView) getView()).getListModel().getEntityId();
			// 会计组织权限过滤
			args.addCustomQFilter(AccSysUtil.getAccountingOrgFilter(entityId, false, PermissonType.VIEW));
		}else if(fieldName.startsWith("booktype.")) {
			// This is the same book type restriction as the F7 picker below, so the drop-down and
			// the picker offer the same set.
			QFilter filter =new QFilter("id", "in", ICTUtils.getAcctBooksTypesOrDefaultByConfig());
			args.addCustomQFilter(filter);
		}
	}
	
	@Override
	public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
		super.filterContainerBeforeF7Select(args);
		String fieldName = args.getFieldName();
		if ( fieldName.startsWith("booktype.")) {
			QFilter filter =new QFilter("id", "in", ICTUtils.getAcctBooksTypesOrDefaultByConfig());
			args.addCustomQFilter(filter);
		}
	}
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		/**
		 * 报表过滤过来的查询条件
		 */
		String filterStr = (String) getView().getFormShowParameter().getCustomParams().get("rptFilter");
		// The report filter is appended to the conditions the panel produced and does not replace
		// them.
		if (StringUtils.isNotBlank(filterStr)) {
			QFilter filter = QFilter.fromSerializedString(filterStr);
			List<QFilter> filters = e.getQFilters();
			filters.add(filter);
		}
	}
}
