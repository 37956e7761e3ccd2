/*
 * List plugin for check log records that builds the filter panel around one own organization
 * (curorg) and counterpart organizations (oporg). filterContainerInit picks the default own org
 * and uses that org's main book to fill the period drop-down. filterContainerSearchClick and
 * filterContainerBeforeF7Select keep period choices within the main book's period type. setFilter
 * removes every curorg/oporg condition, resolves it to ids through getCurOrgId and
 * getOpOrgFilterValueList, and replaces them with one symmetric filter from getOrgFilter, so a
 * record matches whichever side the own org is on.
 */
package kd.fi.ict.formplugin.checklog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterField;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ict.accsys.AccSysUtil;
import kd.fi.ict.accsys.AccountBookInfo;
import kd.fi.ict.constant.GLField;
import kd.fi.ict.listfilter.FilterContainerValues;
import kd.fi.ict.listfilter.FilterValues;
import kd.fi.ict.util.ICTUtils;
import kd.fi.ict.util.PermissonType;
import kd.fi.ict.util.QFBuilder;
import kd.fi.ict.util.VoucherUtils;

/**
 * 对账记录列表
 *
 */
public class CheckLogList extends AbstractListPlugin {
	/**
	 * Both prefixes are matched with startsWith, so they cover the bare field and sub-properties
	 * such as curorg.id.
	 */
	private static final String CURORG = "curorg";
	private static final String OPORG = "oporg";

	private static final String OP_CANCELCHECK = "cancelcheck";

	private IListView getCurrentListView() {
		return (IListView) getView();
	}

	private String getBillEntityId() {
		return getCurrentListView().getBillFormId();
	}

	/**
	 * Reads the curorg.id value now set in the panel; 0 stands for no selection and is passed on
	 * to getSelectMainBook as is.
	 */
	private long getSelectCurOrgId() {
		Long curOrgId = ICTUtils.getCustomFilterId(getView(), "curorg.id");
		return curOrgId == null ? 0L : curOrgId;
	}

	private AccountBookInfo getSelectMainBook(long curOrgId) {
		// 主账簿的账簿类型ID
		return AccSysUtil.getBookFromAccSys(curOrgId, 237528347981256704L);
	}

	/**
	 * Groups period ids by period type, e.g. periods 11 and 12 of type 5 give {5=["11","12"]};
	 * every value must parse as a long or Long.parseLong throws.
	 */
	private Map<Long, List<String>> getPeriodTypeId(List<Object> periodIdStrs) {
		List<Long> periodIds = periodIdStrs.stream().map(x -> Long.parseLong(x.toString()))
				.collect(Collectors.toList());
		QFBuilder qfBuilder = new QFBuilder();
		qfBuilder.add("id", "in", periodIds);
		Map<Object, DynamicObject> idPeriodMap = BusinessDataServiceHelper.loadFromCache("bd_period", "periodtype",
				qfBuilder.toArray());
		return idPeriodMap.entrySet().stream().collect(Collectors.groupingBy(
				x -> x.getValue().getLong(GLField.id_("periodtype")),
				Collectors.mapping(x -> x.getKey().toString(), Collectors.toList())));
	}

	/**
	 * Builds period items for one period type, listing periods whose year is at or after the
	 * current period's year first and earlier years after them; if the current period is not found
	 * the year is 0 and all periods fall in the first group.
	 */
	private List<ComboItem> getPeriodComboItems(long periodTypeId, long curPeriodId) {
		QFBuilder qfBuilder = new QFBuilder();
		qfBuilder.add("periodtype", "=", periodTypeId);
		DynamicObject curPeriod = BusinessDataServiceHelper.loadSingleFromCache("bd_period",
				"periodyear", new QFBuilder("id", "=", curPeriodId).toArray());
		int curPeriodYear = curPeriod == null ? 0 : curPeriod.getInt("periodyear");
		Map<Object, DynamicObject> idPeriodMap = BusinessDataServiceHelper.loadFromCache("bd_period",
				String.join(",", "periodyear", "name"),
				qfBuilder.toArray(), "id");
		Map<Boolean, List<Map.Entry<Object, DynamicObject>>> yearIdPeriodMap = idPeriodMap.entrySet().stream()
				.collect(Collectors
						.groupingBy(x -> x.getValue().getInt("periodyear") >= curPeriodYear));
		// Sorting the Boolean keys in descending order puts the true group (current year onward)
		// before the false group.
		return yearIdPeriodMap.entrySet().stream().sorted((o1, o2) -> o2.getKey().compareTo(o1.getKey()))
				.flatMap(x -> x.getValue().stream()).map(idPeriodEntry -> {
					ComboItem comboItem = new ComboItem();
					comboItem.setCaption(new LocaleString(idPeriodEntry.getValue().getString("name")));
					comboItem.setValue(idPeriodEntry.getKey().toString());
					return comboItem;
				}).collect(Collectors.toList());
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		HyperLinkClickEvent evt = args.getHyperLinkClickEvent();
		String fieldName = evt.getFieldName();
		// Only voucherno is handled; cancelling stops the default hyperlink action for that field.
		if ("voucherno".equals(fieldName)) {
			args.setCancel(true);
			BillList billList = (BillList) evt.getSource();
			String billFormId = billList.getBillFormId();
			// 获取选择的分录行主键值
			Object selectEntryId = billList.getCurrentSelectedRowInfo().getEntryPrimaryKeyValue();
			String voucherIdField = String.join(".", "entryentity", "voucherid");
			String orgField = String.join(".", "entryentity", "org");
			String entryIdField = String.join(".", "entryentity", "id");
			String selectFields = String.join(",", voucherIdField, orgField);
			DynamicObject selectData = QueryServiceHelper.queryOne(billFormId, selectFields,
					new QFilter(entryIdField, "=", selectEntryId).toArray());
			// If the entry no longer exists, the list is refreshed instead of opening anything.
			if (Objects.isNull(selectData)) {
				IListView view = (IListView) getView();
				view.refresh();
				return;
			}
			// 获取参数
			long orgId = selectData.getLong(orgField);
			// Checks that the voucher still exists in gl_voucher, fetching at most one key; if it
			// is gone, nothing opens.
			List<Object> voucherIds = QueryServiceHelper.queryPrimaryKeys("gl_voucher",
					new QFilter("id", "=", selectData.get(voucherIdField)).toArray(), null, 1);
			// 根据主键查询凭证信息，用作超链接打开凭证
			if (!voucherIds.isEmpty()) {
				VoucherUtils.hyperLinkSingleVoucher(orgId, Long.parseLong(voucherIds.get(0).toString()), getView(),
						true);
			}
		}
	}

	@Override
	public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent e) {
		super.filterContainerBeforeF7Select(e);
		String fieldName = e.getFieldName();
		// Both org pickers show only orgs the user may view for this bill.
		if (fieldName.startsWith(CURORG) || fieldName.startsWith(OPORG)) {
			List<Long> viewPermOrgIdList = AccSysUtil.getAcctOrgPkList(getBillEntityId(), false, PermissonType.VIEW);
			e.addCustomQFilter(new QFilter("id", "in", viewPermOrgIdList));
		} else if (fieldName.startsWith("period")) {
			// The period picker is limited to the period type of the selected own org's main book;
			// with no main book, no restriction is added.
			AccountBookInfo mainBook = getSelectMainBook(getSelectCurOrgId());
			if (null != mainBook) {
				e.addCustomQFilter(
						new QFilter("periodtype", "=", mainBook.getPeriodTypeId()));
			}
		}
	}

	@Override
	public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
		super.filterContainerSearchClick(args);
		FilterContainerValues filterContainerValues = new FilterContainerValues(args.getFilterValues());
		List<FilterValues> customFilterValuesList = filterContainerValues.getCustomFilterValuesList();
		if (null == customFilterValuesList || customFilterValuesList.isEmpty()) {
			return;
		}
		for (FilterValues filterValues : customFilterValuesList) {
			String fieldName = filterValues.getFieldName();
			// Only the first period field is handled, because the loop breaks after it.
			if (fieldName.startsWith("period")) {
				AccountBookInfo mainBook = getSelectMainBook(getSelectCurOrgId());
				if (mainBook != null) {
					List<Object> values = filterValues.getValues();
					// A selection that is a single empty string is left alone. Otherwise the
					// values are replaced by the ones in the main book's period type. If none
					// match, which includes an empty selection, the book's current period is used.
					// E.g. [11, 99] with only 11 in that type becomes [11].
					if (values.isEmpty() || !values.get(0).equals("")) {
						Map<Long, List<String>> typeIdMap = getPeriodTypeId(values);
						List<String> oldValues = typeIdMap.get(mainBook.getPeriodTypeId());
						// The values list is changed in place, and update() at the end writes it
						// back to the panel.
						values.clear();
						if (oldValues == null || oldValues.isEmpty()) {
							values.add(String.valueOf(mainBook.getCurPeriodId()));
						} else {
							values.addAll(oldValues);
						}
					}
				}
				break;
			}
		}
		filterContainerValues.update();
	}

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		// This may be 0 during init; the curorg branch below then fills it from the default, which
		// only helps the period column if curorg comes before it in the column list.
		long curOrgId = getSelectCurOrgId();
		List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
		for (FilterColumn filterColumn : commonFilterColumns) {
			CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
			FilterField filterField = commonFilterColumn.getFilterField();
			String fieldName = filterField.getFieldName();
			if (fieldName.startsWith(CURORG) || fieldName.startsWith(OPORG)) {
				List<ComboItem> orgComboItems = AccSysUtil.getAcctOrgComboItem(getBillEntityId(), false,
						PermissonType.VIEW, Collections.singletonList(curOrgId));
				commonFilterColumn.setComboItems(orgComboItems);
				if (fieldName.startsWith(CURORG) && orgComboItems.size() > 0) {
					commonFilterColumn.setDefaultValues(new Object[] { getDefaultOrgId(orgComboItems) });
					List<Object> defaultValues = commonFilterColumn.getDefaultValues();
					if (defaultValues.size() > 0) {
						Object defaultValue = defaultValues.get(0);
						// The chosen default becomes the org for the period lookup only when the
						// panel had no own org yet.
						if (curOrgId == 0 && StringUtils.isNotBlank(defaultValue)) {
							curOrgId = Long.parseLong(defaultValue.toString());
						}
					}
				}
			} else if (fieldName.startsWith("period")) {
				AccountBookInfo mainBook = getSelectMainBook(curOrgId);
				if (mainBook != null) {
					List<ComboItem> periodComboItems = getPeriodComboItems(mainBook.getPeriodTypeId(),
							mainBook.getCurPeriodId());
					commonFilterColumn.setComboItems(periodComboItems);
					commonFilterColumn.setDefaultValues(new Object[] { String.valueOf(mainBook.getCurPeriodId()) });
				}
			}
		}
	}

	/**
	 * Picks the request's current org if it is among the items, otherwise the first item's value;
	 * blank or null items are skipped in the scan. Callers must pass a non-empty list.
	 */
	private String getDefaultOrgId(List<ComboItem> items) {
		long curOrgId = RequestContext.get().getOrgId();
		for (ComboItem item : items) {
			if (null == item || null == item.getValue() || item.getValue().length() == 0) {
				continue;
			}
			final long nextId = Long.parseLong(item.getValue());
			if (nextId == curOrgId) {
				return Long.toString(curOrgId);
			}
		}

		return items.get(0).getValue();
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		// 0 means no own org was resolved, and the combined filter then matches curorg = 0 or
		// oporg = 0.
		long curOrgId = 0L;
		List<Object> opOrgFilterValueList = new ArrayList<>(10);
		QFilter mainOrgFilter = e.getMainOrgQFilter();
		if (null != mainOrgFilter) {
			String property = mainOrgFilter.getProperty();
			if (property.startsWith(CURORG)) {
				curOrgId = getCurOrgId(curOrgId, mainOrgFilter);
				// The main-org filter is cleared so the combined filter added at the end is the
				// only org condition.
				e.setMainOrgQFilter(null);
			} else if (property.startsWith(OPORG)) {
				getOpOrgFilterValueList(opOrgFilterValueList, mainOrgFilter);
				e.setMainOrgQFilter(null);
			}
		}
		List<QFilter> qFilters = e.getQFilters();
		// An explicit iterator is used so that matching filters can be removed while the list is
		// scanned.
		Iterator<QFilter> iterator = qFilters.iterator();
		while (iterator.hasNext()) {
			QFilter nextFilter = iterator.next();
			String property = nextFilter.getProperty();
			if (property.startsWith(CURORG)) {
				// Each curorg condition overwrites curOrgId, so with several the last one wins.
				curOrgId = getCurOrgId(curOrgId, nextFilter);
				iterator.remove();
			} else if (property.startsWith(OPORG)) {
				getOpOrgFilterValueList(opOrgFilterValueList, nextFilter);
				iterator.remove();
			}
		}

		// Always added, even when no org condition was found.
		qFilters.add(getOrgFilter(curOrgId, opOrgFilterValueList));
	}
	
	/**
	 * Returns the sub-property after the first dot when it is not id, otherwise "":
	 * "curorg.number" gives "number", while "curorg" and "curorg.id" give "".
	 */
	private String getOrgNotIdProperty(String property) {
		String[] split = property.split("\\.");
		if (split.length < 2 || "id".equals(split[1])) {
			return "";
		}
		return property.substring(property.indexOf(".") + 1);
	}

	private long getCurOrgId(long curOrgId, QFilter orgFilter) {
		String property = orgFilter.getProperty();
		String orgProperty = getOrgNotIdProperty(property);
		boolean isNotIdFilter = StringUtils.isNotBlank(orgProperty);
		Object value = orgFilter.getValue();
		// A null value is rejected with the single-selection message for the own org.
		if (Objects.isNull(value)) {
			throw new KDBizException(ResManager.loadKDString("本方组织只能单选。", "CheckLogList_0", "fi-ict-formplugin", new Object[0]));
		}
		// An empty-value condition resolves to 0.
		if (value instanceof QEmptyValue) {
			return 0;
		}
		String qcp = orgFilter.getCP();
		if (value instanceof Collection) {
			List<Object> valueList = new ArrayList<>((Collection<?>) value);
			if (valueList.size() > 0) {
				// A non-id property such as number is looked up in bos_org with the same operator;
				// no match gives 0.
				if (isNotIdFilter) {
					DynamicObject orgDynObj = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "id",
							new QFBuilder(orgProperty, qcp, valueList.get(0)).toArray());
					curOrgId = orgDynObj == null ? 0 : orgDynObj.getLong("id");
				} else {
					curOrgId = Long.parseLong(valueList.get(0).toString());
				}
			}
			// More than one value is rejected after the first is resolved, so the exception
			// discards that result.
			if (valueList.size() > 1) {
				throw new KDBizException(ResManager.loadKDString("本方组织只能单选。", "CheckLogList_0", "fi-ict-formplugin", new Object[0]));
			}
		} else {
			if (isNotIdFilter) {
				DynamicObject orgDynObj = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "id",
						new QFBuilder(orgProperty, qcp, value).toArray());
				curOrgId = orgDynObj == null ? 0 : orgDynObj.getLong("id");
			} else {
				curOrgId = Long.parseLong(value.toString());
			}
		}
		return curOrgId;
	}

	/**
	 * Appends resolved counterpart org ids to the caller's list: an empty value adds 0L, and a
	 * non-id property adds every bos_org id that matches it.
	 */
	private void getOpOrgFilterValueList(List<Object> opOrgFilterValueList, QFilter orgFilter) {
		String property = orgFilter.getProperty();
		String orgProperty = getOrgNotIdProperty(property);
		boolean isNotIdFilter = StringUtils.isNotBlank(orgProperty);
		Object value = orgFilter.getValue();
		if (value instanceof QEmptyValue) {
			opOrgFilterValueList.add(0L);
			return;
		}
		String cp = orgFilter.getCP();
		if (value instanceof Collection) {
			if (isNotIdFilter) {
				QFBuilder qfBuilder = new QFBuilder(orgProperty, cp, value);
				List<Long> orgIds = BusinessDataServiceHelper
						.loadFromCache("bos_org", "id", qfBuilder.toArray()).values().stream().map(x -> x.getLong("id"))
						.collect(Collectors.toList());
				opOrgFilterValueList.addAll(orgIds);
			} else {
				opOrgFilterValueList.addAll((Collection<?>) value);
			}
		} else {
			if (isNotIdFilter) {
				QFBuilder qfBuilder = new QFBuilder(orgProperty, cp, value);
				List<Long> orgIds = BusinessDataServiceHelper
						.loadFromCache("bos_org", "id", qfBuilder.toArray()).values().stream().map(x -> x.getLong("id"))
						.collect(Collectors.toList());
				opOrgFilterValueList.addAll(orgIds);
			} else {
				opOrgFilterValueList.add(value);
			}
		}
	}

	/**
	 * Builds a filter that matches either direction. E.g. own org 1 with counterparts [2,3] gives
	 * (curorg=1 and oporg in [2,3]) or (curorg in [2,3] and oporg=1). With no counterparts it
	 * gives curorg=1 or oporg=1.
	 */
	private QFilter getOrgFilter(long curOrgId, List<Object> opOrgFilterValueList) {
		QFilter curOrgFilter;
		QFilter opOrgFilter;
		if (opOrgFilterValueList.isEmpty()) {
			curOrgFilter = new QFilter(CURORG, "=", curOrgId);
			opOrgFilter = new QFilter(OPORG, "=", curOrgId);
		} else {
			curOrgFilter = new QFilter(CURORG, "=", curOrgId).and(new QFilter(OPORG, "in", opOrgFilterValueList));
			opOrgFilter = new QFilter(CURORG, "in", opOrgFilterValueList).and(new QFilter(OPORG, "=", curOrgId));
		}

		return curOrgFilter.or(opOrgFilter);
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		// After cancelcheck the list is refreshed so rows changed by that operation are reloaded.
		if (OP_CANCELCHECK.equals(args.getOperateKey())) {
			getView().invokeOperation("refresh");
		}
	}

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		// Every list load uses CheckLogListDataProvider instead of the default provider.
		args.setListDataProvider(new CheckLogListDataProvider());
	}
}
